/*
 * Wraps an Android Dialog that shows one or more notification beans through a PbDialogViewHolder,
 * sized as a fraction of the screen and not cancelable by default. The configuration methods
 * return the same instance so calls can be chained before show(). show() registers the wrapper in
 * its queue before displaying it, and dismiss() hides it before removing it; both use the shared
 * queue when none was set. Clicks on the holder's two buttons are routed through this object to an
 * OnButtonClickedListener, which receives the dialog so it can dismiss it.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.utils.PbActivityUtils;

import java.util.LinkedHashMap;

public class PbNotificationDialog implements View.OnClickListener {

    public final static int DIALOG_TYPE_SIMPLE = 1;
    public static final int DIALOG_TYPE_MULTI = 2;
    private static final float widthRatio = 0.85f;
    private static final float heightRatio = 0.65f;
    /**
     * Set only when the map holds exactly one entry, to that bean's msgId as a string; with zero
     * or several entries it stays null.
     */
    public String keyTag;
    private final Dialog dialog;
    private PbDialogViewHolder viewHolder;
    private PbDialogViewHolder.OnButtonClickedListener buttonListener;
    private Context context;
    private LinkedHashMap<Long, PbNotificationBean> notificationList;
    /**
     * When this is null, show and dismiss fall back to the shared queue from getInstance(true), so
     * setDialogQueue must be called before show for add and remove to reach the same queue.
     */
    private PbYTZDialogQueue dialogQueue;

    public void setDialogQueue(PbYTZDialogQueue dialogQueue) {
        this.dialogQueue = dialogQueue;
    }

    public LinkedHashMap<Long, PbNotificationBean> getNotificationList() {
        return notificationList;
    }

    /**
     * Updates only the view holder; notificationList still refers to the map passed to the
     * constructor.
     */
    public void setNotificationMap(LinkedHashMap<Long, PbNotificationBean> notificationMap) {
        viewHolder.setNotificationMap(notificationMap);
    }

    public PbNotificationDialog(Context context, LinkedHashMap<Long, PbNotificationBean> dataMap) {
        notificationList = dataMap;
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        initDialog(context, dataMap);
    }

    private void initDialog(Context context, LinkedHashMap<Long, PbNotificationBean> dataMap) {
        this.context = context;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder = new PbDialogViewHolder(context);
        dialog.setContentView(viewHolder.mRootView);
        viewHolder.setNotificationMap(dataMap);
        // A single-message dialog is tagged with that message's id, for example msgId 42 gives
        // keyTag "42".
        if (dataMap != null && dataMap.size() == 1) {
            PbNotificationBean notificationBean = PbYTZUtils.getNotificationBeanFromPosition(dataMap, 0);
            if (notificationBean != null) {
                keyTag = String.valueOf(notificationBean.msgId);
            }
        }
        // Back presses and outside touches are ignored by default, so unless the setters below are
        // called the dialog closes through dismiss(), normally from a button listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // When the holder reports that the pager indicator needs room, the height grows from 0.65
        // to 0.7 of the screen; the width stays at 0.85.
        viewHolder.setAdjustWindowHeightAfterViewPagerIndicatorListener(
                new PbDialogViewHolder.AdjustWindowHeightAfterViewPagerIndicatorIsSet() {
                    @Override
                    public void adjustWindowHeight(boolean needAdjust) {
                        if (needAdjust) {
                            PbActivityUtils.setupWindowSize(PbNotificationDialog.this.context,
                                    PbNotificationDialog.this.dialog.getWindow(), 0.85f, 0.7f);
                        } else {
                            PbActivityUtils.setupWindowSize(PbNotificationDialog.this.context,
                                    PbNotificationDialog.this.dialog.getWindow(), 0.85f, 0.65f);
                        }
                    }
                }
        );
        // Initial size uses the 0.85 by 0.65 ratios; the callback above may resize the window
        // later.
        PbActivityUtils.setupWindowSize(context, dialog.getWindow(), widthRatio, heightRatio);
    }

    public PbNotificationDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public PbNotificationDialog setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        return this;
    }

    public PbNotificationDialog setButtonsShown(boolean showLeft, boolean showRight) {
        viewHolder.setButtonsShown(showLeft, showRight);
        return this;
    }

    public PbNotificationDialog setButtonsAppearance(boolean showLeft, String leftText,
                                                     boolean showRight, String rightText) {
        viewHolder.setButtonsAppearance(showLeft, leftText, showRight, rightText);
        return this;
    }

    /**
     * The dialog joins the queue before it is shown; if the queue is already full, add dismisses
     * the oldest dialog first.
     */
    public void show() {
        if (dialogQueue == null) {
            PbYTZDialogQueue.getInstance(true)
                    .add(this);
        } else {
            dialogQueue.add(this);
        }
        dialog.show();
    }

    /**
     * Removing the last dialog from the queue can finish the management activity, so the window is
     * dismissed before that removal.
     */
    public void dismiss() {
        dialog.dismiss();
        if (dialogQueue == null) {
            PbYTZDialogQueue.getInstance(true)
                    .remove(this);
        } else {
            dialogQueue.remove(this);
        }
    }

    public void updateDialogContent() {
        viewHolder.updateDialogContent();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Without a listener clicks are ignored; the buttons only point at this object once
        // setOnClickListener has run.
        if (buttonListener == null) {
            return;
        }
        if (v == viewHolder.btnLeft) {
            buttonListener.onLeftClicked(v, this);
        } else if (v == viewHolder.btnRight) {
            buttonListener.onRightClicked(v, this);
        }
    }

    /**
     * Registers this object on both buttons, and onClick then dispatches by comparing the clicked
     * view with each button.
     */
    public void setOnClickListener(PbDialogViewHolder.OnButtonClickedListener listener) {
        this.buttonListener = listener;
        viewHolder.btnLeft.setOnClickListener(this);
        viewHolder.btnRight.setOnClickListener(this);
    }

}
