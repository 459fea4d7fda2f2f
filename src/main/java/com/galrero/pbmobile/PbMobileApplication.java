/*
 * Records the Application object in a static field during onCreate, and then starts PbGlobal's
 * setup with it.
 */
package com.galrero.pbmobile;

import android.app.Application;

/**
 * The application (manifest android:name). Keeps the process-wide instance for the screens and
 * managers that need an application context, and starts the app's global setup.
 */
public class PbMobileApplication extends Application {

    private static PbMobileApplication instance;

    public static PbMobileApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before PbGlobal init, so code run by that init can already use getInstance.
        // Before onCreate, getInstance returns null.
        instance = this;
        PbGlobal.getInstance().init(this);
    }
}
