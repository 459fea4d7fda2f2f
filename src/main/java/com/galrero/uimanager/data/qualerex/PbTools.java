/*
 * Formats a call duration given in seconds as a clock string for the video screen.
 */
package com.galrero.uimanager.data.qualerex;

import java.util.Locale;

/**
 * Small helpers of the video screen.
 */
public class PbTools {

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on; e.g. 65 gives "01:05".
     */
    public static String getTimeStr(int seconds) {
        // A negative count is shown as "00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        // For 3725 seconds: 3725 / 3600 gives 1 hour, 3725 % 3600 = 125 and 125 / 60 gives 2
        // minutes, and 3725 % 60 gives 5, so the result is "01:02:05". Hours have no cap, so
        // 360000 seconds prints "100:00:00".
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
