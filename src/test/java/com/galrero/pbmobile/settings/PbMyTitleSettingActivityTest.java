/*
 * Exercises the header-column editor opened on PbSelfTitleSetting.xml as page 803003. Its
 * drag-sort adapter keeps the selected columns before index mSepIndex, a separator row at
 * mSepIndex, and addable columns after it. The test deletes down to three columns and sees the
 * next delete refused, adds the first offered column, and drags a selected column below the
 * separator. It then pauses the activity and waits for the background save to write the same
 * selected ids into PbGlobalData. The global column list is captured first and written back in a
 * finally block, so later tests see the original setting.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The header-column editor as the watchlist header setting page (803003): at least three columns
 * stay, add/delete and dragging move items across the separator, leaving the page saves.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMyTitleSettingActivityTest {

    /**
     * Every relayout goes through the shared helper with the same argument; the row lookups by
     * child index below depend on the list being laid out again after each change.
     */
    private static void layout(View v) {
        WatchTestSupport.layout(v, 4000);
    }

    @Test
    public void keepsThreeColumnsMovesItemsAcrossTheSeparatorAndSaves() throws Exception {
        // The page overwrites this shared global list, and keeping it lets the finally block
        // restore it even when an assertion fails.
        ArrayList<PbMyTitleSetting> before = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        try {
            editAndSave();
        } finally {
            PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbSelfTitleSetting.xml", before);
        }
    }

    private void editAndSave() throws Exception {
        Intent intent = new Intent().putExtra(PbMyTitleSettingFragment.KEY_TITLE_FILE, "PbSelfTitleSetting.xml");
        ActivityController<PbMyTitleSettingActivity> c = Robolectric.buildActivity(PbMyTitleSettingActivity.class, intent).setup();
        PbMyTitleSettingFragment f = null;
        // The fragment is found by type among the activity's fragments; if several match, the last
        // one wins.
        for (Fragment fr : c.get().getSupportFragmentManager().getFragments()) {
            if (fr instanceof PbMyTitleSettingFragment) {
                f = (PbMyTitleSettingFragment) fr;
            }
        }
        assertNotNull(f);
        // The fragment's handler must be the one registered for 803003, so messages for that page
        // reach this fragment.
        assertSame(f.mBaseHandler, PbUIManager.getInstance().getUIListener(803003).getHandler());

        PbDragSortListView lv = (PbDragSortListView) c.get().findViewById(R.id.dslvList);
        PbBaseTitleSettingFragment.DragAdapter adapter = (PbBaseTitleSettingFragment.DragAdapter) lv.getAdapter();
        // More than mSepIndex + 1 items means at least one addable column sits after the separator
        // row.
        assertTrue("some columns can be added", adapter.getCount() > adapter.mSepIndex + 1);

        // Delete down to three; the fourth-last delete is refused.
        layout(lv);
        // Each delete removes the first selected row and lowers mSepIndex by one; the relayout
        // makes child 0 a current row again.
        while (adapter.mSepIndex > 3) {
            lv.getChildAt(0).findViewById(R.id.click_delete).performClick();
            layout(lv);
        }
        // At three selected columns the delete is refused, so mSepIndex stays 3 and a toast
        // explains why.
        lv.getChildAt(0).findViewById(R.id.click_delete).performClick();
        assertEquals(3, adapter.mSepIndex);
        assertEquals("请至少保留三个抬头！", ShadowToast.getTextOfLatestToast());

        // Add the first offered column: it ends the selected part.
        layout(lv);
        // Index mSepIndex + 1 is the first offered column. Adding it moves it to index 3, the end
        // of the selected part, and marks it checked, so mSepIndex goes from 3 to 4.
        PbMyTitleSetting added = (PbMyTitleSetting) adapter.getItem(adapter.mSepIndex + 1);
        lv.getChildAt(adapter.mSepIndex + 1).findViewById(R.id.click_add).performClick();
        assertEquals(4, adapter.mSepIndex);
        assertSame(added, adapter.getItem(3));
        assertTrue(added.isChecked);

        // Drag the first selected column below the separator: it becomes unselected.
        layout(lv);
        PbMyTitleSetting dragged = (PbMyTitleSetting) adapter.getItem(0);
        // Dropping item 0 at mSepIndex + 1 puts it past the separator, so the selected count goes
        // from 4 back to 3 and the item is unchecked.
        WatchTestSupport.drag(lv, 0, adapter.mSepIndex + 1);
        assertEquals(3, adapter.mSepIndex);
        assertFalse(dragged.isChecked);

        // The expected save is the ids of the selected part, in on-screen order.
        ArrayList<String> expected = new ArrayList<String>();
        for (int i = 0; i < adapter.mSepIndex; i++) {
            expected.add(((PbMyTitleSetting) adapter.getItem(i)).id);
        }
        // Pausing triggers the save, which runs off the main thread. The loop polls up to 200
        // times, each round advancing the looper clock and sleeping 10 ms, about two seconds in
        // all.
        c.pause();
        for (int i = 0; i < 200 && !savedIds().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(expected, savedIds());
    }

    /** The saved columns, read under the lock of the save (it runs on its own thread and refills the list). */
    private static ArrayList<String> savedIds() {
        synchronized (PbGlobalData.getInstance()) {
            return ids(PbGlobalData.getInstance().getSELFTitleSettingArray_DZ());
        }
    }

    /**
     * Fixed columns are left out, so only columns the editor can move are compared.
     */
    private static ArrayList<String> ids(ArrayList<PbMyTitleSetting> settings) {
        ArrayList<String> out = new ArrayList<String>();
        for (PbMyTitleSetting s : settings) {
            if (!s.isFixed) {
                out.add(s.id);
            }
        }
        return out;
    }
}
