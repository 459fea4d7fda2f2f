/*
 * Receives module messages on the page's handler and lets PbHandler's preHandleMessage drop some
 * first. It then unpacks the bundle once and calls each registered listener with the same values.
 * Listeners are added and removed with addOnMsgListeners and removeMsgListeners. Each listener is
 * asked onPreProcessMsg before it gets exactly one routed callback.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;

import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONObject;

/**
 * A page handler that takes each module message apart once (after PbHandler's screening) and
 * hands it to every registered OnHandlerMsgListener, by msg.what.
 */
public class TradeDetailHandler extends PbHandler {

    /**
     * Dispatch iterates a snapshot of this copy-on-write list, so a listener may add or remove
     * listeners inside its callback without disturbing the current message.
     */
    private final CopyOnWriteArrayList<OnHandlerMsgListener> listeners = new CopyOnWriteArrayList<OnHandlerMsgListener>();

    public void addOnMsgListeners(OnHandlerMsgListener... msgListeners) {
        if (msgListeners == null) {
            return;
        }
        for (OnHandlerMsgListener listener : msgListeners) {
            if (listener != null) {
                // addIfAbsent keeps duplicates out, so a listener passed twice still gets each
                // message once.
                listeners.addIfAbsent(listener);
            }
        }
    }

    public void removeMsgListeners(OnHandlerMsgListener... msgListeners) {
        if (msgListeners == null) {
            return;
        }
        for (OnHandlerMsgListener listener : msgListeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (!preHandleMessage(msg)) {
            return;
        }
        Bundle bundle = msg.getData();
        JSONObject jData = null;
        // Anything stored under "jData" that is not a JSONObject, including nothing at all,
        // reaches listeners as null.
        Object data = bundle.getSerializable("jData");
        if (data instanceof JSONObject) {
            jData = (JSONObject) data;
        }
        // A missing int key reads as 0.
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        int owner = bundle.getInt("owner");
        int requestNo = bundle.getInt("requestNO");
        // errorCode is stored as a long and narrowed to int here.
        int errorCode = (int) bundle.getLong("errorCode");

        for (OnHandlerMsgListener listener : listeners) {
            // A false return skips only this listener; later listeners still get the message.
            if (!listener.onPreProcessMsg(jData, moduleId, reservId, functionNo, owner, requestNo, errorCode)) {
                continue;
            }
            // For example, what 1002 goes to onDataPush, while 100011 or any other code goes to
            // onOtherMsgReceived along with the original Message.
            switch (msg.what) {
                case 1000:
                    listener.onDataAllReturn(jData, moduleId, reservId, functionNo, owner, requestNo, errorCode);
                    break;
                case 1001:
                    listener.onDataRepReturn(jData, moduleId, reservId, functionNo, owner, requestNo, errorCode);
                    break;
                case 1002:
                    listener.onDataPush(jData, moduleId, reservId, functionNo, owner, requestNo, errorCode);
                    break;
                case 1003:
                    listener.onDataTimeOut(jData, moduleId, reservId, functionNo, owner, requestNo, errorCode);
                    break;
                case 1004:
                    listener.onModuleCurrentStatus(bundle, jData, moduleId, reservId, functionNo, owner, requestNo, errorCode);
                    break;
                default:
                    listener.onOtherMsgReceived(msg, jData, moduleId, reservId, functionNo, owner, requestNo, errorCode);
                    break;
            }
        }
    }
}
