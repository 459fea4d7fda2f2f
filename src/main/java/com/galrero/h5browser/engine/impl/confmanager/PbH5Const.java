package com.galrero.h5browser.engine.impl.confmanager;

/**
 * Constants of the H5 side.
 */
public class PbH5Const {
    /** At most this many cloud-notice popups are open at once; the oldest is closed first. */
    public static final int PB_MAX_NOTIFICATION_POPUP_WINDOW = 3;
}
