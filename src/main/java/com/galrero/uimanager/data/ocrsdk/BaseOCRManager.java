/*
 * Shared base of the identity managers. Subclasses run their network steps through post on one
 * static worker thread and report to the page through the two send methods, which build the result
 * bundle. Both send methods go through Utils.sendMsg, so a null handler drops the result.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the identity managers that H5 pages start: the page's handler and activity, one worker
 * thread for the network steps, and the result messages to the page (what 1000, functionNO
 * 103003, errorCode, data as "___jsonObject:{...}").
 */
public abstract class BaseOCRManager {
    private static final int MSG_RESULT = 1000;
    /**
     * A single thread serves all managers, so posted tasks run one at a time in the order they
     * were posted, across instances too.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Set once the page has asked for the live test; shared by the managers each call makes. */
    protected static boolean isLiveTestRequested;

    protected final Activity activity;
    protected final Handler handler;

    public BaseOCRManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void startLiveTest();

    public abstract void startAuthProcess();

    protected static void post(Runnable runnable) {
        worker.execute(runnable);
    }

    protected void sendErrorMsgToH5(Handler handler) {
        sendErrorMsgToH5(handler, "身份认证失败");
    }

    /**
     * An error always carries the general error code; only the message varies.
     */
    protected void sendErrorMsgToH5(Handler handler, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.IDOCR_H5_FUNCNO);
        bundle.putString(Const.KEY_ERRORCODE, Const.ERRCODE_GENERAL_ERR);
        bundle.putString(Const.KEY_ERRORMSG, message);
        Utils.sendMsg(handler, MSG_RESULT, bundle);
    }

    /** The identity data (a JSON object) and, when given, the card images in Base64. */
    protected void sendOcrDataToH5(Handler handler, String jsonData, byte[] frontImage, byte[] backImage) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.IDOCR_H5_FUNCNO);
        bundle.putString(Const.KEY_ERRORCODE, Const.ERRCODE_OK);
        // jsonData must be the text of a JSON object: any other value fails the cast, and a null
        // parse result fails on its first use.
        JSONObject data = (JSONObject) JSONValue.parse(jsonData);
        // Each image is added only when it has bytes, so a missing side leaves its key out of the
        // data.
        if (!Utils.isEmpty(frontImage)) {
            data.put(Const.ID_FRONT, Base64.encodeToString(frontImage, Base64.NO_WRAP));
        }
        if (!Utils.isEmpty(backImage)) {
            data.put(Const.ID_BACK, Base64.encodeToString(backImage, Base64.NO_WRAP));
        }
        bundle.putString(Const.KEY_DATA, "___jsonObject:" + data.toJSONString());
        Utils.sendMsg(handler, MSG_RESULT, bundle);
    }
}
