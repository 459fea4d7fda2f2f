package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stands in for the Tencent XG push SDK (com.tencent.android.tpush): the app's access id and key,
 * kept in memory for the stand-in registration.
 */
public class XGPushConfig {
    static long accessId;
    static String accessKey;

    public static void setAccessId(Context context, long id) {
        accessId = id;
    }

    public static void setAccessKey(Context context, String key) {
        accessKey = key;
    }

    /**
     * Does nothing here, unlike the SDK's debug-logging switch.
     */
    public static void enableDebug(Context context, boolean debug) {
    }
}
