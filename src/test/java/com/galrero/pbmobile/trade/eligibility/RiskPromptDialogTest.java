/*
 * One test builds RiskPromptDialog on a bare activity, sets its observable title and content,
 * registers both button callbacks and shows it. Idling the main looper lets the generated binding
 * write those values into the views before they are read. Confirm must start disabled in
 * pb_color47 and, once the checkbox sets isAgreeChecked, turn enabled in pb_color1. A confirm
 * click must call only the positive callback and dismiss the dialog.
 */
package com.galrero.pbmobile.trade.eligibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The risk-prompt dialog of the suitability flow, drawn through its generated binding. */
@RunWith(RobolectricTestRunner.class)
public class RiskPromptDialogTest {

    @Test
    public void confirmIsEnabledOnlyWithTheBoxTickedAndAnswersThePresenter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RiskPromptDialog dialog = new RiskPromptDialog(activity);
        dialog.dialogTitle.set("越级交易风险确认书");
        dialog.dialogContent.set("所选业务风险等级高于您的风险等级");
        final List<String> answers = new ArrayList<String>();
        dialog.setOnNegativeBtnClicked(v -> answers.add("neg")).setOnPositiveBtnClicked(v -> answers.add("pos")).show();
        // Without this idle the pending binding pass may not have run, and the title and content
        // views would not yet hold the set text.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("越级交易风险确认书", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("所选业务风险等级高于您的风险等级", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        TextView confirm = shown.findViewById(R.id.tv_confirm);
        assertFalse(confirm.isEnabled());
        assertEquals(activity.getColor(R.color.pb_color47), confirm.getCurrentTextColor());

        ((CheckBox) shown.findViewById(R.id.cb_risk_confirm)).performClick();
        // The tick updates isAgreeChecked, but the confirm view's enabled state and colour follow
        // only after the binding runs again on the looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAgreeChecked.get());
        assertTrue(confirm.isEnabled());
        assertEquals(activity.getColor(R.color.pb_color1), confirm.getCurrentTextColor());

        confirm.performClick();
        // The list records each callback by name, so exactly ["pos"] shows the negative callback
        // never ran.
        assertEquals(Arrays.asList("pos"), answers);
        assertFalse(shown.isShowing());
    }
}
