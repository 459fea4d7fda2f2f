/*
 * Uses the application context, so it needs no Activity; every toast uses the short duration.
 */
package com.galrero.pbmobile.customui;

import android.widget.Toast;

import com.galrero.pbmobile.PbMobileApplication;

/**
 * Short toasts from anywhere in the app.
 */
public class ToastUtils {
    public static void showToast(String text) {
        Toast.makeText(PbMobileApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
