/*
 * Shows messages in one reusable Toast with a rounded, theme-coloured TextView, with all state
 * held in static fields. makeText does not use its context argument; the instance takes its
 * context from PbGlobalData. If a toast is still flagged as showing, makeText cancels it and
 * builds a new one, so messages replace each other instead of queueing. show() starts a Timer that
 * clears that flag after 3.5 s for a duration of 1 and 2 s for any other value.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Timer;
import java.util.TimerTask;

public class PbSingleToast {

    //文字显示时间
    private final static long LONG_DURATION_MS = 3500;
    private final static long SHORT_DURATION_MS = 2000;

    private static Context mContext;
    private static Toast mToast;
    private static boolean isShowing = false;

    private static PbSingleToast mInstance = null;
    private static TextView mTextView = null;
    private static GradientDrawable mBackground = null;
    private static Timer mTimer = null;
    private static long duration = 0;

    public static PbSingleToast makeText(Context context, CharSequence message, int duration) {
        getInstance();
        setDurationInternal(duration);
        setMessageText(message);

        return mInstance;
    }

    private static PbSingleToast getInstance() {
        if (mInstance == null) {
            mInstance = new PbSingleToast();
        }
        return mInstance;
    }

    private PbSingleToast() {
        mContext = PbGlobalData.getInstance().getContext();
        mToast = new Toast(mContext);
        mTextView = new TextView(mContext);
    }

    private static void setDurationInternal(int toastDuration) {
        if (isShowing) {
            mToast.cancel();
            isShowing = false;
            if(mTimer != null){
                mTimer.cancel();
            }
            mToast = new Toast(mContext);
        }
        mToast.setDuration(toastDuration);
        // Duration 1 maps to 3500 ms, and 0 or any other value maps to 2000 ms. Only the showing
        // flag's lifetime depends on this.
        duration = toastDuration == 1 ? LONG_DURATION_MS : SHORT_DURATION_MS;
    }

    private static void setMessageText(CharSequence message) {
        mTextView.setText(message);
        // Theme colours are looked up on every message, so a theme change applies to the next
        // toast.
        mTextView.setBackground(createBackground(PbThemeManager.getInstance().getColorById("c_8_1")));
        mTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));
        int paddingVertical = 10;
        int padding = 20;
        mTextView.setPadding(padding, paddingVertical, padding, paddingVertical);
    }

    private static Drawable createBackground(int color) {
        if (mBackground == null) {
            // One drawable is shared, so setBackgroundColor recolours the same object that later
            // toasts use.
            mBackground = new GradientDrawable();
        }
        mBackground.setColor(color);
        mBackground.setCornerRadius(15);
        mBackground.setStroke(0, color);
        return mBackground;
    }

    public void setBackgroundColor(int colorId) {
        mTextView.setBackground(createBackground(colorId));
    }

    public void setTextColor(int colorId){
        mTextView.setTextColor(colorId);
    }

    public void show() {
        // The view is attached at show time because setDurationInternal may have swapped in a new
        // Toast.
        mToast.setView(mTextView);
        mToast.show();
        isShowing = true;
        scheduleHide();
    }

    private void scheduleHide(){
        if(mTimer != null){
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread and only clears the flag. The toast itself disappears
                // on its own duration.
                isShowing = false;
            }
        },duration);
    }

    public void showInCenter(){
        // The gravity stays on the current Toast until makeText replaces it.
        mToast.setGravity(Gravity.CENTER,0,0);
        show();
    }
}
