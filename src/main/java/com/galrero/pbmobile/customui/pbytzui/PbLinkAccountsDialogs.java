/*
 * A Dialog built entirely in its constructor. The title bar is removed, the layout is inflated,
 * and the back key and outside taps are disabled, so only the caller can close it. Each button
 * forwards to the single OnButtonClickedListener together with this dialog, and the dialog never
 * dismisses itself. The caller sets the body text and each button's label and weight before
 * showing it.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Two-button notice shown after a trade login whose reply carries a linked-account (password)
 * hint: left button (取消) and right button (去修改), each reported to the listener.
 */
public class PbLinkAccountsDialogs extends Dialog {

    public interface OnButtonClickedListener {
        void onRightButtonClicked(View v, PbLinkAccountsDialogs dialog);

        void onLeftButtonClicked(View v, PbLinkAccountsDialogs dialog);
    }

    private TextView mContentView;
    private Button mLeftButton;
    private Button mRightButton;
    private OnButtonClickedListener mListener;

    public PbLinkAccountsDialogs(Activity activity) {
        super(activity);
        // Must come before setContentView; the platform refuses a window feature requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.pb_link_accounts_dialog, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mContentView = view.findViewById(R.id.tv_link_accounts_content);
        mLeftButton = view.findViewById(R.id.btn_link_accounts_left);
        mRightButton = view.findViewById(R.id.btn_link_accounts_right);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set does nothing and the dialog stays open.
                if (mListener != null) {
                    mListener.onLeftButtonClicked(v, PbLinkAccountsDialogs.this);
                }
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightButtonClicked(v, PbLinkAccountsDialogs.this);
                }
            }
        });
    }

    /** bold: whether the label is drawn bold. */
    public void setLeftButtonAppearance(String text, boolean bold) {
        mLeftButton.setText(text);
        // A null typeface with a style makes the platform use the default family in that style,
        // replacing any typeface set in the layout.
        mLeftButton.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setRightButtonAppearance(String text, boolean bold) {
        mRightButton.setText(text);
        mRightButton.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener listener) {
        mListener = listener;
    }
}
