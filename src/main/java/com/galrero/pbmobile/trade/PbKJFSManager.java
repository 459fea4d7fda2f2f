/*
 * getAutoCancelTime reads the seconds from preferences on every call, so a changed setting applies
 * to the next order. processMsg narrows a message step by step: what 1002, module 90002, function
 * 56005, then a cid whose login type matches this instance. It then walks the pushed orders and
 * asks PbAutoCancelTransactionManager to drop each finished one, keyed by its field "65".
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期货快捷方式（快捷下单）设置：快捷下单的自动撤单秒数（偏好 KJFS_ZDCD_TIME_QH，0 为不撤）。
 * 每条消息先经 PbHandler 交给它：本登录类型的委托推送（56005）报告某笔排队待撤的委托已成交或已撤时，
 * 把它从自动撤单队列里拿掉。
 */
public class PbKJFSManager {
    /**
     * Holds only the futures instance; a subclass keeps its own static instance, so each login
     * type gets its own manager.
     */
    private static PbKJFSManager instance;

    private final String loginType;
    private final String autoCancelKey;

    public static synchronized PbKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbKJFSManager("8", "KJFS_ZDCD_TIME_QH");
        }
        return instance;
    }

    /**
     * Protected so a subclass can supply another login type and preference key; the futures values
     * are fixed inside getInstance.
     */
    protected PbKJFSManager(String loginType, String autoCancelKey) {
        this.loginType = loginType;
        this.autoCancelKey = autoCancelKey;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * 快捷下单后自动撤单的秒数，0 为不自动撤单。
     */
    public int getAutoCancelTime() {
        // Reads the MySettingConfig store under this instance's key with a default of 0, so an
        // unset preference means no auto cancel.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", autoCancelKey, 0);
    }

    public void processMsg(Message msg) {
        if (msg == null || msg.what != 1002) {
            return;
        }
        Bundle data = msg.getData();
        if (data == null || data.getInt("moduleId") != 90002 || data.getInt("functionNO") != 56005) {
            return;
        }
        // reservId carries the cid of the pushing account; pushes for accounts of another login
        // type are ignored by this instance.
        if (!loginType.equals(PbJYDataManager.getInstance().getLoginTypeByCid(data.getInt("reservId")))) {
            return;
        }
        Object jData = data.getSerializable("jData");
        // Anything other than a JSON object whose "data" is an array is ignored rather than cast.
        if (!(jData instanceof JSONObject) || !(((JSONObject) jData).get("data") instanceof JSONArray)) {
            return;
        }
        for (Object o : (JSONArray) ((JSONObject) jData).get("data")) {
            JSONObject order = (JSONObject) o;
            String status = order.getAsString("156");
            // Status field "156" decides: an order leaves the queue once it has traded or can no
            // longer be cancelled, while an order that can still be cancelled stays queued.
            if (PbDataTools.isTradeSucceed(status) || !PbDataTools.isCDStatusEnabled(status)) {
                PbAutoCancelTransactionManager.getInstance().removeFromCancelQueue(order.getAsString("65"));
            }
        }
    }
}
