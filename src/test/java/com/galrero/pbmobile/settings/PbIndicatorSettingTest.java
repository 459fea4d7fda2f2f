/*
 * Drives the indicator add page and the parameter page of one indicator against the shared
 * PbIndexManager singleton, which both pages read and write. Tapping add on a list row moves an
 * unselected main indicator into the selected set. On the parameter page, entering 0 and pressing
 * back keeps the page open and leaves the first MA parameter unchanged. A valid value closes the
 * page and is persisted, so rereading the local store restores it.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Indicator settings: an indicator is added from the add page; parameters are saved only when valid. */
@RunWith(RobolectricTestRunner.class)
public class PbIndicatorSettingTest {

    @Test
    public void addIndicatorAndSaveParams() {
        PbIndexManager m = PbIndexManager.getInstance();
        // The manager has to load its indicator lists before any count is taken, and the add page
        // works on this same instance.
        m.initIndexFromFile(RuntimeEnvironment.getApplication());
        int mainCount = m.getSelectedMainIndexs().size();
        PbIndexBean firstUnselected = m.getUnSelectedMainIndexs().get(0);

        PbIndicatorAddActivity add = Robolectric.buildActivity(PbIndicatorAddActivity.class).setup().get();
        ListView lv = (ListView) add.findViewById(R.id.lv_indicator_add);
        // Rows exist as child views only after the list is laid out; this box is large enough for
        // the first rows to be created.
        lv.layout(0, 0, 1080, 1920);
        // The assertions tie the add button of child 1, not child 0, to the first entry of the
        // unselected list.
        lv.getChildAt(1).findViewById(R.id.btn_indicator_add).performClick();
        assertEquals(mainCount + 1, m.getSelectedMainIndexs().size());
        assertTrue(m.getSelectedMainIndexs().contains(firstUnselected));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), PbIndicatorParamSettingActivity.class);
        i.putExtra("IndicatorId", "MA");
        PbIndicatorParamSettingActivity page = Robolectric.buildActivity(PbIndicatorParamSettingActivity.class, i).setup().get();
        ListView params = (ListView) page.findViewById(R.id.lv_indicator_params);
        params.layout(0, 0, 1080, 1920);
        EditText first = (EditText) params.getChildAt(0).findViewById(R.id.edit_param_value);
        first.setText("0");
        // With 0 entered, back is consumed (returns true) and the page stays open, while the
        // stored first parameter stays 5, so the invalid value is neither saved nor applied.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        assertEquals("5", m.getIndexByID("MA").getUserParams().get(0));

        first.setText("7");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The page finishes through the main looper, so the looper is drained before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Resetting the in-memory parameters to their defaults first proves that the 7 read next
        // comes from the local store, not from the object the page edited.
        m.getIndexByID("MA").setUserParams(m.getIndexByID("MA").getDefaultParams());
        m.readUserIndicatorsFromLocal(RuntimeEnvironment.getApplication());
        assertEquals("7", m.getIndexByID("MA").getUserParams().get(0));
    }
}
