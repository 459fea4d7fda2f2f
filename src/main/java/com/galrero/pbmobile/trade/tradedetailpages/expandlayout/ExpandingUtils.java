/*
 * Walks a context's wrapper chain to find the expanding parent layout. It runs a list refresh at
 * once unless that layout is animating; during an animation the refresh is not run here.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 找到承载列表的可展开父布局（由页面 Activity 实现 IExpandingListLayout），并在它没有动画时才刷新列表。
 */
public class ExpandingUtils {

    public static IExpandingListLayout getParentDelegate(Context context) {
        while (context != null) {
            if (context instanceof IExpandingListLayout) {
                return (IExpandingListLayout) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            // Unwraps one level, for example a ContextThemeWrapper around the Activity. A wrapper
            // whose base is itself ends the search instead of looping forever.
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    /**
     * 没有可展开父布局或它不在动画中时立即执行 notify；动画中则交给动画结束的监听。
     */
    public static void notifyDataChangedIfNotExpanding(Context context, Runnable notify) {
        IExpandingListLayout layout = getParentDelegate(context);
        if (layout == null || !layout.isExpanding()) {
            notify.run();
        }
    }
}
