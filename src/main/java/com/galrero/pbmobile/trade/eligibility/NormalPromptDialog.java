/*
 * Wraps an Android Dialog built from the eligibility prompt layout, with a title, a text and two
 * text buttons. The constructor wires both buttons once. The setters only store listeners or pass
 * flags to the Dialog and return this, so they may be called in any order before show. Cancelling
 * with back or an outside touch, where allowed, runs neither listener.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * A prompt of the suitability flow: a text with 取消 and 确认. Each button closes the dialog and
 * then runs its listener. Built in a chain: setContent(..).setCancelable(..)
 * .setOnPositiveBtnClicked(..).show().
 */
public class NormalPromptDialog {

    /**
     * Public so callers and subclasses can set the title directly; no setter here touches it, and
     * PbInadequecyDialog makes it visible.
     */
    public final TextView dialogTitle;
    public final TextView dialogContent;
    protected final TextView negButton;
    protected final TextView posButton;
    private final Dialog dialog;
    private View.OnClickListener posListener;
    private View.OnClickListener negListener;

    public NormalPromptDialog(Context context) {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.pb_eligibility_prompt_dialog, null);
        dialogTitle = (TextView) view.findViewById(R.id.tv_prompt_title);
        dialogContent = (TextView) view.findViewById(R.id.tv_prompt_content);
        negButton = (TextView) view.findViewById(R.id.tv_prompt_neg);
        posButton = (TextView) view.findViewById(R.id.tv_prompt_pos);
        // The dialog is closed before the listener runs, so a listener may open the next dialog of
        // the flow. With no listener set, the button only closes the dialog.
        negButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (negListener != null) {
                negListener.onClick(v);
            }
        });
        posButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (posListener != null) {
                posListener.onClick(v);
            }
        });
        dialog.setContentView(view);
    }

    public NormalPromptDialog setContent(String content) {
        dialogContent.setText(content);
        return this;
    }

    public NormalPromptDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public NormalPromptDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * The listener is stored, not wired: the click handler reads the field at click time, so a
     * listener set after show still takes effect.
     */
    public NormalPromptDialog setOnPositiveBtnClicked(View.OnClickListener listener) {
        posListener = listener;
        return this;
    }

    public NormalPromptDialog setOnNegativeBtnClicked(View.OnClickListener listener) {
        negListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
