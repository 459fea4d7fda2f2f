/*
 * The constructor reads the status-bar height from the platform's dimen resource. It then creates
 * a hidden, full-width view of that height, pinned to the top, and adds it to the activity's decor
 * view. setStatusBarTintEnabled shows or hides that view. The colour and drawable setters act only
 * while tinting is enabled, so enabling must come before setting the colour.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar of a translucent-status window: a plain view the height of the status bar
 * is laid over the top of the decor view and coloured.
 */
public class PbSystemBarTintManager {

    private final SystemBarConfig mConfig;
    private final View mStatusBarTintView;
    private boolean mStatusBarTintEnabled;
    private boolean mNavBarTintEnabled;

    public PbSystemBarTintManager(Activity activity) {
        ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        mConfig = new SystemBarConfig(activity, false, false);
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Starts hidden, so nothing covers the top of the content until tinting is enabled.
        mStatusBarTintView.setVisibility(View.GONE);
        // Added as the last child of the decor view, so it draws above the window content along
        // the top edge.
        decorViewGroup.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintEnabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        // A colour set while tinting is disabled is dropped, not remembered; enabling later shows
        // whatever background was set before.
        if (mStatusBarTintEnabled) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarTintEnabled) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    /** Sizes of the system bars of this device. */
    public static class SystemBarConfig {
        private final int mStatusBarHeight;

        public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
            // Looked up by name in the android package, so the height follows whatever the device
            // defines.
            mStatusBarHeight = getInternalDimensionSize(activity.getResources(), "status_bar_height");
        }

        private int getInternalDimensionSize(Resources res, String key) {
            int resourceId = res.getIdentifier(key, "dimen", "android");
            // Valid resource ids are positive, so 0 means the name was not found; the height then
            // falls back to 0 and the tint view has no height.
            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
            return 0;
        }

        /**
         * Pixels, already scaled by getDimensionPixelSize.
         */
        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }
    }
}
