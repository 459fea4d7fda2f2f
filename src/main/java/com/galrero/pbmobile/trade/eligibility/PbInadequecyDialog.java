/*
 * Turns NormalPromptDialog into a one-button notice: the title is shown and the negative button
 * hidden. The only button left is 我已知晓, which closes the dialog and runs the positive listener.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.content.Context;
import android.view.View;

/**
 * The investor's inadequacy report (不适当性报告, function 20010): a title, the report text and a
 * single 我已知晓 button that acknowledges it.
 */
public class PbInadequecyDialog extends NormalPromptDialog {

    public PbInadequecyDialog(Context context) {
        super(context);
        dialogTitle.setVisibility(View.VISIBLE);
        negButton.setVisibility(View.GONE);
        posButton.setText("我已知晓");
    }
}
