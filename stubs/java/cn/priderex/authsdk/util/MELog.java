package cn.priderex.authsdk.util;

import android.util.Log;

/**
 * Stands in for the Priderex auth SDK's logger.
 */
public class MELog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
