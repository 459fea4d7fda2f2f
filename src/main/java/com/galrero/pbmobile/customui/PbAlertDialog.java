/*
 * Wraps an Android Dialog inflated from a layout, with an optional title, message, notice text,
 * label/value rows, checkbox and up to two buttons. builder() must run before any setter, because
 * it inflates the views they touch; every part starts hidden and each setter reveals its own part.
 * Button visibility is decided only in show(), from the flags the button setters raise. A dismiss
 * listener may be given before or after builder().
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * The app's prompt dialog, built in a chain: new PbAlertDialog(ctx).builder().setTitle(..)
 * .setMsg(..).setPositiveButton(text, listener).show(). A button runs its listener and closes the
 * dialog (the negative one stays open after setNegBtnKeepDialog(true)).
 */
public class PbAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView txtTzxxMsg;
    private LinearLayout llSelfDefined;
    private CheckBox checkBox;
    private Button btnPos;
    private Button btnNeg;
    private View lineBtn;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean negBtnKeepDialog = false;
    private DialogInterface.OnDismissListener dismissListener;

    public PbAlertDialog(Context context) {
        this.context = context;
    }

    public PbAlertDialog builder() {
        // Inflated with no parent; setContentView then makes the dialog the view's only owner.
        View view = LayoutInflater.from(context).inflate(R.layout.pb_alert_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.tv_alert_title);
        txtMsg = (TextView) view.findViewById(R.id.tv_alert_msg);
        txtTzxxMsg = (TextView) view.findViewById(R.id.tv_alert_tzxx_msg);
        llSelfDefined = (LinearLayout) view.findViewById(R.id.ll_alert_self_defined);
        checkBox = (CheckBox) view.findViewById(R.id.cb_alert_check);
        btnPos = (Button) view.findViewById(R.id.btn_alert_pos);
        btnNeg = (Button) view.findViewById(R.id.btn_alert_neg);
        lineBtn = view.findViewById(R.id.line_alert_btn);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Hands over a listener that setOnDismissListener stored before builder ran.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        // Starts with every part hidden; calling builder again makes a new dialog and new views,
        // so earlier setter calls no longer apply.
        clear();
        return this;
    }

    /** Hides every part, so a kept dialog can be filled again. */
    public void clear() {
        txtTitle.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);
        txtTzxxMsg.setVisibility(View.GONE);
        llSelfDefined.setVisibility(View.GONE);
        llSelfDefined.removeAllViews();
        checkBox.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        lineBtn.setVisibility(View.GONE);
        // Clearing the flags means the next show() displays only buttons set after this clear;
        // negBtnKeepDialog and the click listeners are left as they were.
        showPosBtn = false;
        showNegBtn = false;
    }

    public PbAlertDialog setTitle(String title) {
        txtTitle.setVisibility(View.VISIBLE);
        // A null or empty title shows a default label rather than hiding the title.
        txtTitle.setText(TextUtils.isEmpty(title) ? "提示" : title);
        return this;
    }

    public PbAlertDialog setMsg(String msg) {
        txtMsg.setVisibility(View.VISIBLE);
        txtMsg.setText(msg == null ? "" : msg);
        return this;
    }

    /** A long notice text (trade notices), shown scrollable. */
    public PbAlertDialog setTzxxMsg(String msg) {
        txtTzxxMsg.setVisibility(View.VISIBLE);
        txtTzxxMsg.setText(msg == null ? "" : msg);
        return this;
    }

    /** Label/value pairs (e.g. the order being cancelled), one row per pair. */
    public PbAlertDialog setSelfDefinedTenTxt(ArrayList<String> texts) {
        llSelfDefined.removeAllViews();
        llSelfDefined.setVisibility(View.VISIBLE);
        if (texts != null) {
            // Steps by two: the even entry is the label and the odd entry is the value, joined
            // with no separator. For example, ["Code:", "IF", "Qty:"] gives the rows "Code:IF" and
            // "Qty:".
            for (int i = 0; i < texts.size(); i += 2) {
                TextView row = new TextView(context);
                String label = texts.get(i);
                String value = i + 1 < texts.size() ? texts.get(i + 1) : "";
                row.setText((label == null ? "" : label) + (value == null ? "" : value));
                llSelfDefined.addView(row);
            }
        }
        return this;
    }

    public void reSetSelfDefinedTenTxt() {
        llSelfDefined.removeAllViews();
        llSelfDefined.setVisibility(View.GONE);
    }

    public PbAlertDialog setCheckBox(boolean checked, String text) {
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(checked);
        checkBox.setText(text);
        return this;
    }

    public boolean getCheckBoxChecked() {
        // Reads as checked only while the checkbox is visible, so a check state left from earlier
        // use counts as false once the box is hidden.
        return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
    }

    public PbAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PbAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * The flag is read at click time, so it can still be changed after setNegativeButton.
     */
    public PbAlertDialog setNegBtnKeepDialog(boolean keep) {
        negBtnKeepDialog = keep;
        return this;
    }

    public PbAlertDialog setButtonColor(int color) {
        btnPos.setTextColor(color);
        btnNeg.setTextColor(color);
        return this;
    }

    public PbAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btnPos.setText(TextUtils.isEmpty(text) ? "确定" : text);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, while the dialog is still showing.
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public PbAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btnNeg.setText(TextUtils.isEmpty(text) ? "取消" : text);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // When keep is set, the dialog stays open and the caller must dismiss it.
                if (!negBtnKeepDialog) {
                    dismiss();
                }
            }
        });
        return this;
    }

    /** May be set before builder(); it is handed to the dialog when that is built. */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void show() {
        // Guarantees at least one button that closes the dialog.
        if (!showPosBtn && !showNegBtn) {
            setPositiveButton("确定", null);
        }
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider between the buttons appears only when both buttons are shown.
        lineBtn.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before builder or when the dialog is already closed; both button handlers
        // rely on this.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
