/*
 * Checks PbActivityUtils.isTopActivity against the task list of Robolectric's ActivityManager
 * shadow: true when the top task's top activity is in the activity's own package, false when it is
 * in another.
 */
package com.galrero.pbmobile.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Whether this app's page is on top of the running tasks. */
@RunWith(RobolectricTestRunner.class)
public class PbActivityUtilsTest {

    private static void topTask(Activity activity, String packageName) {
        // Replaces the shadow's tasks with a single task whose top activity sits in the given
        // package; the class name is built from the package, so the two always agree.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Page");
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void topActivityIsTheAppsOwnOnlyWhileItsPackageIsOnTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        topTask(activity, activity.getPackageName());
        assertTrue(PbActivityUtils.isTopActivity(activity));
        topTask(activity, "com.other.app");
        assertFalse(PbActivityUtils.isTopActivity(activity));
    }
}
