/*
 * Defines the callbacks through which TradeDetailHandler hands each message to parts of the page.
 * Every callback has a default, so an implementer overrides only what it needs. For each message
 * the handler first asks onPreProcessMsg and then calls exactly one routed callback, chosen by
 * msg.what. A false from one listener's pre-check skips only that listener; the others still get
 * the message.
 */
package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import net.minidev.json.JSONObject;

/**
 * Receives the module messages that TradeDetailHandler takes apart. Every callback gets the
 * message's "jData" and then, in this order: moduleId, reservId (the trade cid for module
 * 90002), functionNO, owner, requestNO, errorCode.
 */
public interface OnHandlerMsgListener {

    /**
     * Called first for every message; returning false stops that message for this listener.
     * The callbacks a listener does not override let every message through and do nothing.
     */
    default boolean onPreProcessMsg(@Nullable JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // Because the default is true, a listener that overrides only data callbacks receives
        // every module. To filter, override this method, for example returning moduleId == 90002
        // to keep only that module's messages.
        return true;
    }

    /** msg.what 1000 */
    default void onDataAllReturn(JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
    }

    /** msg.what 1001 */
    default void onDataRepReturn(JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
    }

    /** msg.what 1002 */
    default void onDataPush(JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
    }

    /** msg.what 1003 */
    default void onDataTimeOut(@Nullable JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
    }

    /** msg.what 1004; the bundle also holds "status". */
    default void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
    }

    /** Any other msg.what (local messages such as 100011 or a timeout). */
    default void onOtherMsgReceived(Message msg, JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
    }
}
