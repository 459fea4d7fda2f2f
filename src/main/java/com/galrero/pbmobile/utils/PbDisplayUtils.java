/*
 * Converts dp to pixels with the display density of the given context.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;

/** dp/px conversion with the screen density. */
public class PbDisplayUtils {

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5px.
        return (int) (dpValue * scale + 0.5f);
    }
}
