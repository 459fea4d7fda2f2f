/*
 * A PopupWindow that inflates a key layout and, once at construction, gives every leaf view that
 * has an id the same click listener, so a subclass only picks a layout and a caller only supplies
 * a listener. The target field lives in mEditText. ResetKeyboard swaps it, and listeners read it
 * at click time through getEditText. showAtLocation and dismiss wrap the popup calls so that the
 * state listener hears of each show and of each real hide, always together with whichever field is
 * bound at that moment.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Popup keyboard shown at the bottom of a page in place of the system IME. Every key of its layout
 * is handed to the caller's click listener, which switches on the key ids and types into the
 * bound EditText; ResetKeyboard binds another field. Showing and dismissing are reported to the
 * StateChangedListener so the page can scroll the field above the keyboard.
 */
public class PbBaseKeyboard extends PopupWindow {

    public interface StateChangedListener {
        void onStateChanged(boolean isShow, EditText editText);
    }

    protected Activity mActivity;
    protected View.OnClickListener mKeyListener;
    protected EditText mEditText;
    protected View mKeyboardView;
    private StateChangedListener mStateListener;

    public PbBaseKeyboard(Activity activity, View.OnClickListener listener, EditText editText, int layoutId) {
        super(activity);
        mActivity = activity;
        mKeyListener = listener;
        mEditText = editText;
        // Inflated with a null parent, so the root's own layout params are dropped. The width and
        // height set just below decide the popup's size instead.
        mKeyboardView = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(mKeyboardView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 gives a fully transparent background, so only the layout's own drawing is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0));
        // Runs after setContentView on the inflated tree. A null listener here leaves every key
        // without click handling.
        bindKeys(mKeyboardView);
    }

    /**
     * Recursive walk: containers never get the listener themselves, even when they have an id;
     * only their descendants are visited. A leaf without an id, such as a spacer, is skipped.
     */
    private void bindKeys(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        } else if (view.getId() != View.NO_ID) {
            view.setOnClickListener(mKeyListener);
        }
    }

    /**
     * Changes only the target field. Keys keep the listener they already have, and that listener
     * finds the new field through getEditText on its next click.
     */
    public void ResetKeyboard(EditText editText) {
        mEditText = editText;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setOnStateChangedListener(StateChangedListener listener) {
        mStateListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (mStateListener != null) {
            // Reported after every call, including a call on a popup that is already showing.
            mStateListener.onStateChanged(true, mEditText);
        }
    }

    @Override
    public void dismiss() {
        // Read before super.dismiss(), because afterwards isShowing() is false. Dismissing an
        // already hidden popup therefore reports nothing.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && mStateListener != null) {
            mStateListener.onStateChanged(false, mEditText);
        }
    }
}
