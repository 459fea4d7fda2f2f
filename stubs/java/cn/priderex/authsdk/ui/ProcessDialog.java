package cn.priderex.authsdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for the Priderex auth SDK's progress dialog: a spinner with a label.
 */
public class ProcessDialog extends Dialog {
    private final TextView label;

    public ProcessDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        label = new TextView(context);
        label.setPadding(30, 0, 0, 0);
        layout.addView(label);
        setContentView(layout);
        setCancelable(false);
    }

    public ProcessDialog setLabel(String text) {
        label.setText(text);
        return this;
    }

    public CharSequence getLabel() {
        return label.getText();
    }
}
