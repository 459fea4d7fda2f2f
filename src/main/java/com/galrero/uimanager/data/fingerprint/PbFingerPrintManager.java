package com.galrero.uimanager.data.fingerprint;

import android.app.Activity;
import android.os.Handler;

/**
 * Fingerprint login. The page in front hands over its handler and activity (null, null when it
 * pauses), so fingerprint results reach the visible page.
 */
public class PbFingerPrintManager {

    private static PbFingerPrintManager instance;

    private Handler mUIHandler;
    private Activity mActivity;

    public static synchronized PbFingerPrintManager getInstance() {
        if (instance == null) {
            instance = new PbFingerPrintManager();
        }
        return instance;
    }

    public void setUIHandler(Handler handler, Activity activity) {
        mUIHandler = handler;
        mActivity = activity;
    }
}
