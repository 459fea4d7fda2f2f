/*
 * Keeps at most one waiting dialog app-wide, in static fields, together with the activity that
 * owns it, so only that activity can take it down. Showing a new waiting dialog always dismisses
 * the old one first. The message dialog is separate and is not tracked.
 */
package com.galrero.pbmobile.qualerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.galrero.pbmobile.R;

/**
 * Dialogs of the video call screen: a waiting dialog (one at a time) and a message dialog with
 * confirm and cancel.
 */
public class PbUITool {

    public interface ConfirmDialogCallback {
        void onOk();

        void onCancel();
    }

    /**
     * Both fields are set and cleared together, and the owner check in hideProcessDialog relies on
     * that pairing.
     */
    private static ProgressDialog sProcessDialog = null;
    private static Activity sProcessOwner = null;

    public static void showProcessDialog(Activity activity, String text) {
        // Passing the stored owner always passes the owner check, so any earlier dialog is
        // dismissed even when a different activity asks for the new one.
        hideProcessDialog(sProcessOwner);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.show();
        sProcessDialog = dialog;
        sProcessOwner = activity;
    }

    /**
     * Hides the waiting dialog if that activity shows it.
     */
    public static void hideProcessDialog(Activity activity) {
        // A call from an activity that does not own the current dialog does nothing, so a page
        // that closes late cannot remove another page's dialog.
        if (sProcessDialog == null || activity == null || activity != sProcessOwner) {
            return;
        }
        if (sProcessDialog.isShowing()) {
            sProcessDialog.dismiss();
        }
        sProcessDialog = null;
        sProcessOwner = null;
    }

    public static void showMessageDialog(Activity activity, String message, final ConfirmDialogCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is not cancelable, so it closes only through one of its two buttons; with a
        // null callback a button just closes it.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.video_ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onOk();
                    }
                })
                .setNegativeButton(R.string.video_cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
