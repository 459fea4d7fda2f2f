/*
 * Wraps a theme listener in a broadcast receiver that calls it only for the theme-change action.
 */
package com.galrero.uimanager.data.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives PbThemeManager.ACTION_CHANGE_THEME and hands it to its listener.
 */
public class PbThemeChangeReceiver extends BroadcastReceiver {
    private final PbOnThemeChangedListener mListener;

    public PbThemeChangeReceiver(PbOnThemeChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, a null intent and a null listener are ignored. The "theme" extra is not
        // read, so the listener has to ask PbThemeManager for the new colours.
        if (intent != null && PbThemeManager.ACTION_CHANGE_THEME.equals(intent.getAction()) && mListener != null) {
            mListener.onThemeChanged();
        }
    }
}
