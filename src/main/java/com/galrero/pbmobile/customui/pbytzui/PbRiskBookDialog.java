/*
 * Builder-style wrapper around a Dialog. builder() must be called first, because it inflates the
 * views and creates the mDialog that every setter writes to; the setters return this for chaining.
 * startCountDown disables the confirm button, and a CountDownTimer rewrites its label each second
 * until onFinish re-enables it through setPosBtnEnable. dismiss always cancels the timer, so a
 * running count stops touching the button once the dialog closes.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Dialog showing the electronic trading risk book. While unread, the confirm button stays
 * disabled for a countdown ("确认(3)" … "确认"); pressing it runs the caller's listener and closes.
 */
public class PbRiskBookDialog {

    private Activity mActivity;
    private Dialog mDialog;
    private TextView mTitleView;
    private TextView mMsgView;
    private Button mPosButton;
    /**
     * Base label for the countdown, restored when the button is enabled. setPositiveButton does
     * not change it, so after a countdown the label reads 确认 whatever text was set.
     */
    private String mPosText = "确认";
    private CountDownTimer mCounter;

    public PbRiskBookDialog(Activity activity) {
        mActivity = activity;
    }

    public PbRiskBookDialog builder() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_risk_book_dialog, null);
        mTitleView = view.findViewById(R.id.tv_risk_book_title);
        mMsgView = view.findViewById(R.id.tv_risk_book_msg);
        mPosButton = view.findViewById(R.id.btn_risk_book_pos);
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        if (window != null) {
            // Stretches the dialog to full width. The layout's own root size is not used, because
            // it was inflated without a parent.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public PbRiskBookDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public PbRiskBookDialog setMsg(String msg) {
        mMsgView.setText(msg);
        return this;
    }

    public PbRiskBookDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public PbRiskBookDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PbRiskBookDialog setPositiveButton(String text, final View.OnClickListener listener) {
        mPosButton.setText(text);
        mPosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Closes after the listener runs, and also when there is no listener. dismiss
                // stops any countdown first.
                dismiss();
            }
        });
        return this;
    }

    /**
     * Disabling keeps the current label. Enabling resets it to mPosText, dropping any "(n)"
     * suffix.
     */
    public void setPosBtnEnable(boolean enable) {
        mPosButton.setEnabled(enable);
        if (enable) {
            mPosButton.setText(mPosText);
        }
    }

    /** Disables the confirm button for the given seconds, counting down on its label. */
    public void startCountDown(int seconds) {
        // Cancels a previous timer first, so two timers never write the label at once.
        stopCounter();
        mPosButton.setEnabled(false);
        mPosButton.setText(mPosText + "(" + seconds + ")");
        // Runs for seconds × 1000 ms with one tick per second. The long literal keeps the product
        // from overflowing int.
        mCounter = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining milliseconds up to whole seconds: 2400 ms shows (3) and
                // 1001 ms shows (2).
                mPosButton.setText(mPosText + "(" + ((millisUntilFinished + 999) / 1000) + ")");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores the plain label.
                setPosBtnEnable(true);
            }
        };
        mCounter.start();
    }

    public void stopCounter() {
        if (mCounter != null) {
            mCounter.cancel();
            mCounter = null;
        }
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        // False before builder() has run.
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        stopCounter();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
