/*
 * Callback that a themed view implements so it can repaint when PbThemeChangeReceiver gets a theme
 * change.
 */
package com.galrero.uimanager.data.theme;

/**
 * Implemented by every themed view: repaint with the current theme's colours.
 */
public interface PbOnThemeChangedListener {
    void onThemeChanged();
}
