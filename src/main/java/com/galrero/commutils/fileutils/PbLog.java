/*
 * Forwards debug, info, warning and error messages to android.util.Log, all going through one
 * static switch; the one-argument forms use the tag "PbLog".
 */
package com.galrero.commutils.fileutils;

import android.util.Log;

/**
 * The app's log: android.util.Log under the caller's tag, switched off with setEnabled(false).
 */
public class PbLog {
    /**
     * Shared by all callers and threads; on by default.
     */
    private static boolean sEnabled = true;

    /**
     * Affects every later call under every tag at once.
     */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            // String.valueOf makes a null message print as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d("PbLog", msg);
    }

    public static void i(String msg) {
        i("PbLog", msg);
    }

    public static void e(String msg) {
        e("PbLog", msg);
    }
}
