package cn.priderex.authsdk.util;

import android.content.Context;

/**
 * Stands in for the vendor auth SDK's display util (Priderex auth SDK): dp to pixels.
 */
public class DisplayUtil {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
