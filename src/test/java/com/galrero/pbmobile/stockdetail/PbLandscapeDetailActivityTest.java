/*
 * Tests the landscape detail page, opened either through the portrait page's day K-line switch
 * button or from an intent built by hand. Each test clicks a period radio button and then polls
 * the global-data singleton's trend, five-day or K-line arrays until the stub quotes fill them. It
 * then inspects the flipper's current chart view, the chart's history-request flag or the result
 * the page returns on Back.
 */
package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLandScapeTrendLineView;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** Landscape page: trend, five-day and K-line views, history, minute bars, watchlist add, view type returned. */
@RunWith(RobolectricTestRunner.class)
public class PbLandscapeDetailActivityTest {

    /**
     * Idles the main looper, sleeps 50 ms of real time, then idles again, so callbacks posted from
     * background threads during the sleep also run before the test goes on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        SystemClock.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The landscape page the day K-line's switch button opens, from the 行情 tab's futures board. */
    private static PbLandscapeDetailActivity openFromDayKLine() {
        // The day period is picked first so that the chart holds the K-line view whose switch
        // button opens the landscape page.
        PbMarketDetailActivity detail = WatchTestSupport.openDetail("期货", "cu2501");
        View root = detail.getWindow().getDecorView();
        root.findViewById(R.id.rb_detail_day).performClick();
        idle();
        root.findViewById(R.id.kLine_switch_btn).performClick();
        // Robolectric only records the intent the button started, so the landscape activity is
        // built from it by hand and carries the portrait page's extras.
        PbLandscapeDetailActivity a = Robolectric.buildActivity(PbLandscapeDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    @Test
    public void fiveDayTrendShowsTodayAndTheFourTradingDaysBefore() {
        PbLandscapeDetailActivity a = openFromDayKLine();
        a.findViewById(R.id.rb_fiveday).performClick();
        // The list is expected newest first, one entry per trading day, so non-trading days are
        // skipped.
        WatchTestSupport.await("five days", () -> PbGlobalData.getInstance().getTrendDateFive().size() == 5);
        assertEquals(Arrays.asList(20241216, 20241213, 20241212, 20241211, 20241210), PbGlobalData.getInstance().getTrendDateFive());
    }

    @Test
    public void kLineDraggedToTheOldestBarAsksForTheBarsBefore() {
        PbLandscapeDetailActivity a = openFromDayKLine();
        ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.pb_detail_trend_kline_flipper);
        PbLandScapeKLineView k = (PbLandScapeKLineView) flipper.getCurrentView();
        ArrayList<PbKLineRecord> bars = PbGlobalData.getInstance().getLandKLineDataArray();
        WatchTestSupport.await("day K-line", () -> !bars.isEmpty());
        // The count before dragging is kept so the test can show that the history answer added no
        // bars.
        int loaded = bars.size();
        View frame = a.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        // dragged to the right until the first bar, then once more: the bars before it are asked for
        for (int i = 0; i < 30 && !k.mbKLineRequesting; i++) {
            WatchTestSupport.swipe(frame, frame.getWidth() / 10f, frame.getWidth() * 0.9f, frame.getHeight() / 3f);
        }
        assertTrue(k.mbKLineRequesting);
        // The flag returns to false once the history answer has been handled.
        WatchTestSupport.await("history answered", () -> !k.mbKLineRequesting);
        // the stand-in holds no bars before its first: none are added twice
        assertEquals(loaded, bars.size());
    }

    @Test
    public void landscapeViewsWatchlistAndResult() {
        // cu2501 not in the watchlist yet (other classes add it)
        WatchTestSupport.setWatchlist();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PbLandscapeDetailActivity.class);
        // Market 3000 is the futures market these tests use throughout, and viewtype 2 opens the
        // trend view, as the flipper check below confirms.
        i.putExtra("market", (short) 3000);
        i.putExtra("code", "cu2501");
        i.putExtra("viewtype", 2);
        PbLandscapeDetailActivity a = Robolectric.buildActivity(PbLandscapeDetailActivity.class, i).setup().get();
        idle();
        ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.pb_detail_trend_kline_flipper);
        assertTrue(flipper.getCurrentView() instanceof PbLandScapeTrendLineView);
        WatchTestSupport.await("trend", () -> !PbGlobalData.getInstance().getLandTrendDataArray().isEmpty());

        a.findViewById(R.id.rb_fiveday).performClick();
        WatchTestSupport.await("five days", () -> PbGlobalData.getInstance().getTrendDataArrayFive().size() > 1);

        a.findViewById(R.id.rb_ri_kline).performClick();
        idle();
        assertTrue(flipper.getCurrentView() instanceof PbLandScapeKLineView);
        WatchTestSupport.await("day K-line", () -> !PbGlobalData.getInstance().getLandKLineDataArray().isEmpty());

        a.findViewById(R.id.tv_landscape_add_delete_mystock).performClick();
        WatchTestSupport.await("added to the watchlist", () -> PbSelfStockManager.getInstance().isStockExist("cu2501", 3000));

        // Back is sent through onKeyDown. The page answers with result code 1 and viewtype 3 after
        // the day K-line was picked, not the 2 it was opened with.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity sa = shadowOf(a);
        assertEquals(1, sa.getResultCode());
        assertEquals(3, sa.getResultIntent().getIntExtra("viewtype", -1));
    }
}
