/*
 * Keeps the list of open notification dialogs, either one shared instance or a fresh one for each
 * caller that asks, and caps how many may be open at once. Every list change is made while holding
 * PbYTZUtils.dialogManagementLock. Adding past the cap dismisses the oldest dialog, and removing
 * the last dialog finishes the top activity when it is the dialog management activity.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.app.Activity;

import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;

import java.util.LinkedList;
import java.util.List;

public class PbYTZDialogQueue   {
    private static volatile PbYTZDialogQueue instance;
    private final LinkedList<PbNotificationDialog> dialogs;

    private PbYTZDialogQueue() {
        dialogs = new LinkedList<>();
    }

    /**
     * With needShare false every call returns a new, unshared queue; with true the singleton is
     * created lazily using double-checked locking on the volatile field.
     */
    public static PbYTZDialogQueue getInstance(boolean needShare) {
        if (!needShare) {
            return new PbYTZDialogQueue();
        }
        PbYTZDialogQueue localInstance = instance;
        if (localInstance == null) {
            synchronized (PbYTZDialogQueue.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new PbYTZDialogQueue();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    public void add(PbNotificationDialog dialog) {
        synchronized (PbYTZUtils.dialogManagementLock) {
            if (dialogs.size() >= PbH5Const.PB_MAX_NOTIFICATION_POPUP_WINDOW) {
                PbNotificationDialog local = dialogs.getFirst();
                if (local == null) {
                    return;
                }
                // Dismissing the oldest dialog calls remove on that dialog's queue; synchronized
                // is reentrant, so this nested call on the same thread does not block.
                local.dismiss();
            }
            dialogs.add(dialog);
        }
    }

    public void remove(PbNotificationDialog dialog) {
        synchronized (PbYTZUtils.dialogManagementLock) {
            dialogs.remove(dialog);
            // Once the list is empty, the activity on top of the stack is finished only if it is
            // the dialog management activity.
            if (dialogs.size() == 0) {
                Activity localActivity = PbActivityStack.getInstance().currentActivity();
                if (localActivity instanceof PbYTZDialogManagementActivity) {
                    localActivity.finish();
                }
            }
        }
    }

    public List<PbNotificationDialog> getDialogQueue() {
        return dialogs;
    }
}
