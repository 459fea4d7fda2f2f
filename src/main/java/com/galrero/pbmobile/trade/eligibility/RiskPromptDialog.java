/*
 * Binds this object to the layout as both content and presenter. The layout reads the three
 * observable fields and calls onPosBtnClicked and onNegBtnClicked. Callers fill dialogTitle and
 * dialogContent with set, before or after show, and the bound views follow the new values.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Dialog;
import android.content.Context;
import android.databinding.ObservableField;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding;

/**
 * The risk confirmation (越级交易风险确认书) of the suitability flow. Its view is the data-bound
 * layout pb_eligibility_risk_prompt_dialog, for which this object is both the content (title, text,
 * the agree box) and the presenter (the two buttons). 确认 is enabled only while the box is ticked.
 * Each button closes the dialog and then runs its listener.
 */
public class RiskPromptDialog {

    /**
     * Holds the tick of the agree box and starts false, so 确认 is disabled when the dialog first
     * shows. Nothing here resets it, so a reused instance keeps the last tick.
     */
    public final ObservableField<Boolean> isAgreeChecked = new ObservableField<Boolean>(false);
    public final ObservableField<CharSequence> dialogContent = new ObservableField<CharSequence>();
    public final ObservableField<String> dialogTitle = new ObservableField<String>();

    private final Dialog dialog;
    private View.OnClickListener posListener;
    private View.OnClickListener negListener;

    public RiskPromptDialog(Context context) {
        PbEligibilityRiskPromptDialogBinding binding = PbEligibilityRiskPromptDialogBinding.inflate(LayoutInflater.from(context));
        binding.setContent(this);
        binding.setPresenter(this);
        // Applies the bindings now, so the views hold the initial values before the dialog is
        // shown.
        binding.executePendingBindings();
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(binding.getRoot());
        // The flow waits for one of the two answers.
        dialog.setCancelable(false);
    }

    public RiskPromptDialog setOnPositiveBtnClicked(View.OnClickListener listener) {
        posListener = listener;
        return this;
    }

    public RiskPromptDialog setOnNegativeBtnClicked(View.OnClickListener listener) {
        negListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Called from the layout's click binding. It closes the dialog first and then runs the
     * listener, in the same order as NormalPromptDialog.
     */
    public void onPosBtnClicked(View v) {
        dialog.dismiss();
        if (posListener != null) {
            posListener.onClick(v);
        }
    }

    public void onNegBtnClicked(View v) {
        dialog.dismiss();
        if (negListener != null) {
            negListener.onClick(v);
        }
    }
}
