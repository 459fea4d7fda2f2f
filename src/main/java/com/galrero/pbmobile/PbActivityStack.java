/*
 * A lazily created singleton list of activities, with every access synchronized. Activities are
 * pushed when added and dropped on finish or destroy. Look-ups scan from the newest entry. AppExit
 * finishes everything, then disconnects the HQ module, and can then kill the process.
 */
package com.galrero.pbmobile;

import android.app.Activity;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.platform.PbPlatMainController;

import java.util.Stack;

/**
 * The app's own record of its open activities, newest on top: dialogs are built on the top one,
 * the main tab host is found in it, and the whole app is closed through it.
 */
public class PbActivityStack {

    private static PbActivityStack instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized PbActivityStack getInstance() {
        if (instance == null) {
            instance = new PbActivityStack();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Duplicates are ignored, so an activity that is added twice still takes a single slot.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /** Called from finish(): the activity leaves the stack at once. */
    public synchronized void remove(Activity activity) {
        activityStack.remove(activity);
    }

    /** Called from onDestroy(). */
    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** The top activity, or null when none is open. */
    public synchronized Activity currentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        // The last element is the most recently added activity.
        return activityStack.lastElement();
    }

    /** The newest main tab host (PbBaseMainActivity) still open, or null. */
    public synchronized Activity getMainActivity() {
        // Scans from the newest entry down, so with two main hosts open the newer one is returned.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity instanceof PbBaseMainActivity) {
                return activity;
            }
        }
        return null;
    }

    public synchronized void finishAllActivity() {
        // The stack is copied and cleared before the loop. If finish() leads back into remove on
        // this same thread, the reentrant lock lets that call through, and the loop still runs
        // over the copy.
        Object[] activities = activityStack.toArray();
        activityStack.clear();
        for (Object o : activities) {
            Activity activity = (Activity) o;
            // Activities already finishing are skipped, so none of them gets finish() called a
            // second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Closes the market-data connection of the HQ module. */
    public void closeHQConnection() {
        PbModuleObject moduleObject = new PbModuleObject();
        // Looks up the module the same way as PbH5Utils.queryModule. When the module is absent,
        // nothing is disconnected.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        if (moduleObject.mModuleObj != null) {
            ((PbHQService) moduleObject.mModuleObj).HQDisconnect(-1);
        }
    }

    /**
     * Leaves the app: every page is closed and the market-data link dropped. With bKillProcess the
     * process is ended too.
     */
    public void AppExit(boolean bKillProcess) {
        // Pages are closed before the disconnect. killProcess then ends everything at once, so any
        // later step would never run.
        finishAllActivity();
        closeHQConnection();
        if (bKillProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
