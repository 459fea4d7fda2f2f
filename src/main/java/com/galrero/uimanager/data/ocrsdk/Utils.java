/*
 * Helpers for the OCR code: emptiness checks that accept null, a handler message helper that drops
 * messages when there is no handler, and httpPost, which sends a JSON POST through PbHttpUtils
 * with the signing headers.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;

import cn.priderex.authsdk.PriderexAuthSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers of the OCR managers: emptiness checks, handler messages, and the signed POST of
 * the identity-check service.
 */
public class Utils {
    private static final String TAG = "ocrsdk.Utils";

    /**
     * Each overload treats null and empty alike.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /** Sends what with the bundle to handler; nothing without a handler. */
    public static void sendMsg(Handler handler, int what, Bundle bundle) {
        if (handler == null) {
            return;
        }
        // obtainMessage takes a Message from the pool that already targets this handler, and
        // setData attaches the bundle.
        Message msg = handler.obtainMessage(what);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * POSTs the JSON body with the HMAC headers of the identity-check service (request time,
     * signature and app id). Returns the reply body, or null when there is none.
     */
    public static String httpPost(String url, String body, long time, String signature) {
        // The caller supplies time and signature, and this method only places them in headers,
        // with time sent as decimal text.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("x-hmac-auth-date", String.valueOf(time));
        headers.put("x-hmac-auth-signature", signature);
        headers.put("x-hmac-auth-appid", PriderexAuthSDK.getAppId());
        BaseHttpBuilder builder = PbHttpUtils.getHttpConn(url, headers);
        // A null builder, from an empty url or a failed build, is logged and gives null, the same
        // result as an empty reply.
        if (builder == null) {
            PbLog.e(TAG, "httpPost: no connection to " + url);
            return null;
        }
        return builder.post(body, "string", null);
    }
}
