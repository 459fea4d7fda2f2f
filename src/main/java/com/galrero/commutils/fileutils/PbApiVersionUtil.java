/*
 * Tells whether the device runs API level 19 (KitKat) or later.
 */
package com.galrero.commutils.fileutils;

import android.os.Build;

/**
 * Platform level tests.
 */
public class PbApiVersionUtil {
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
