/*
 * Tests the gesture-lock setup screen by sending synthetic touches to PbLockPatternView. A first
 * drawing is asked for, then a matching second one, and the activity finishes with RESULT_SETLOCK
 * and an ISLOCKEd extra. Before each test the saved "gesture_lock" string is emptied, so no
 * earlier pattern carries over. The cases covered are a saved pattern, too-short and mismatched
 * drawings, and the two ways of leaving without a lock.
 */
package com.galrero.pbmobile.gesturelock;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbLockSetupActivityTest {

    private PbLockSetupActivity activity;
    private PbLockPatternView view;

    @Before
    public void open() {
        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "gesture_lock", "");
        activity = Robolectric.buildActivity(PbLockSetupActivity.class).setup().get();
        // Runs the messages posted during setup before the pattern view is looked up and drawn on.
        shadowOf(Looper.getMainLooper()).idle();
        view = (PbLockPatternView) activity.findViewById(R.id.lock_pattern);
    }

    /** Draws through the given cells (row * 3 + column) with one finger. */
    private void draw(int... cells) {
        // Sends cells.length + 1 events: a DOWN on the first cell, a MOVE for each later cell, and
        // an UP repeated on the last. For cells 0, 1, 2 that gives DOWN(0), MOVE(1), MOVE(2),
        // UP(2). Cell 5 is row 1, column 2, so it is touched at (2.5w, 1.5h). At least one cell
        // must be given.
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (cell % 3) * w + w / 2, (cell / 3) * h + h / 2, 0));
        }
    }

    private String savedLock() {
        return PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "gesture_lock", "");
    }

    private void assertResult(boolean locked) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(PbLockSetupActivity.RESULT_SETLOCK, shadow.getResultCode());
        // The default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertEquals(locked, shadow.getResultIntent().getBooleanExtra("ISLOCKEd", !locked));
    }

    @Test
    public void twoMatchingDrawingsSaveThePattern() {
        // The first drawing only changes the title to the confirmation prompt. The matching second
        // one finishes with a lock and saves the cells as digits in drawing order, giving "01258".
        draw(0, 1, 2, 5, 8);
        assertEquals(activity.getString(R.string.IDS_QueRenShouShi), ((TextView) activity.findViewById(R.id.tv_lock_title)).getText().toString());
        assertFalse(activity.isFinishing());
        draw(0, 1, 2, 5, 8);
        assertResult(true);
        assertEquals("01258", savedLock());
    }

    @Test
    public void tooShortAndMismatchedDrawingsSaySo() {
        // Three cells are refused with a toast and the screen stays open. Four cells are then
        // taken as the first drawing, and the five-cell mismatch ends the setup with nothing
        // saved.
        draw(0, 1, 2);
        assertEquals(activity.getString(R.string.IDS_Lock_Recording_Incorrect_Too_Short), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        draw(0, 3, 6, 7);
        draw(0, 3, 6, 7, 8);
        assertEquals(activity.getString(R.string.IDS_Lock_Error), ShadowToast.getTextOfLatestToast());
        assertResult(false);
        assertEquals("", savedLock());
    }

    @Test
    public void skipAndHeaderBackLeaveWithoutLock() {
        activity.findViewById(R.id.tv_avoid).performClick();
        assertResult(false);
        // open() empties the saved pattern again and builds a new activity for the header-back
        // case.
        open();
        activity.findViewById(R.id.img_public_head_left_back).performClick();
        assertResult(false);
    }
}
