/*
 * Provides a guard that every network call runs first to reject the Android main thread.
 */
package com.galrero.uimanager.sdk.pbcloudcertify;

import android.os.Looper;

public class utils {

    private utils() {
    }

    public static void checkThread(){
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Network request in main thread");
        }
    }
}
