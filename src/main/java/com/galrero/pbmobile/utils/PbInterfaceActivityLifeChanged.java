/*
 * Callback for activity resume and stop events, each passed the activity concerned.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

/** Told by PbLifecycleFragment when its activity resumes or stops. */
public interface PbInterfaceActivityLifeChanged {
    void onActivityResume(Activity activity);

    void onActivityStop(Activity activity);
}
