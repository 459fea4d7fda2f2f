/*
 * Exercises the portrait contract detail activity against stub quote data. The open helper seeds
 * the global current-stock list that prev/next paging walks. It then builds the activity from an
 * intent with market, code, group flag and index, and keeps the controller so that
 * throughTradePage can later pause the page, run the order page and resume it. Views are looked up
 * inside whichever fragment is not hidden, and waits poll the global-data singleton until the stub
 * answers fill it. The theme test restores the white theme in a finally block because the theme
 * manager is process-wide.
 */
package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.Pb_Ctrl_Trend_RightPanel;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Contract detail through PbMarketDetailActivity: futures page with quote and trend, prev/next,
 * fragment per market, K-line cycles with market data, indicator tap and long-press cross line.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMarketDetailActivityTest {

    /**
     * Two idles with a real 50 ms sleep between them, so callbacks posted from other threads
     * during the sleep also run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        SystemClock.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds the controller of the page last opened. throughTradePage reads it, so open, or an
     * assignment as in the theme test, must come first.
     */
    private ActivityController<PbMarketDetailActivity> controller;

    private PbMarketDetailActivity open(int market, String code, String... list) {
        WatchTestSupport.startApp();
        // Cleared so that contracts listed by earlier tests don't join the paging list. With
        // "cu2501","cu2502", the right arrow moves from index 0 to index 1.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        for (String c : list) {
            PbGlobalData.getInstance().mCurrentStockArray.add(PbHQDataManager.getInstance().getNameTableItem((short) market, c));
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        i.putExtra("code", code);
        i.putExtra("market", (short) market);
        i.putExtra("groupflag", PbHQDataManager.getInstance().getNameTableItem((short) market, code).GroupFlag);
        // Index 0 assumes the opened code comes first in the list, as every caller here passes it.
        i.putExtra("stockindex", 0);
        // setup drives the activity through create, start, resume and visible in one call.
        ActivityController<PbMarketDetailActivity> c = Robolectric.buildActivity(PbMarketDetailActivity.class, i).setup();
        controller = c;
        idle();
        return c.get();
    }

    /**
     * Returns the first fragment that is not hidden, or null if all are hidden; callers then fail
     * on getView.
     */
    private static Fragment shown(PbMarketDetailActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    /**
     * Depth-first search in child order that returns the first right panel found, or null when the
     * tree holds none.
     */
    private static Pb_Ctrl_Trend_RightPanel findPanel(View v) {
        if (v instanceof Pb_Ctrl_Trend_RightPanel) {
            return (Pb_Ctrl_Trend_RightPanel) v;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, so only
        // ViewGroups are walked.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Pb_Ctrl_Trend_RightPanel found = findPanel(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void futuresPageShowsQuoteTrendDealTimesOpensLandscapeAndPagesThroughList() {
        // Both contracts are in the list so that the title's arrows can page between them.
        PbMarketDetailActivity a = open(3000, "cu2501", "cu2501", "cu2502");
        assertTrue(shown(a) instanceof PbQiHuoDetailFragment);
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_llayout_middle_up).contains("沪铜2501"));
        View root = shown(a).getView();
        assertFalse(text(root, R.id.tv_detail_now_price).isEmpty());
        assertFalse(text(root, R.id.tv_detail_zd).isEmpty());
        FrameLayout chart = (FrameLayout) root.findViewById(R.id.fl_detail_chart);
        assertTrue(chart.getChildAt(0) instanceof PbTrendLineView);
        WatchTestSupport.await("trend", () -> !PbGlobalData.getInstance().getTrendDataArray().isEmpty());
        // the deals list gives each deal's time of day (HH:MM of its HHMMSS)
        WatchTestSupport.await("deals", () -> !PbGlobalData.getInstance().getDealDataArray().isEmpty());
        idle();
        ArrayList<PbDealRecord> deals = PbGlobalData.getInstance().getDealDataArray();
        // Child 1 of the right panel holds the deal rows, and each row's child 0 is its time text.
        // The last row is compared with the last deal in the array.
        ViewGroup dealRows = (ViewGroup) findPanel(chart).getChildAt(1);
        assertEquals(PbSTD.getTimeSringhhmm(deals.get(deals.size() - 1).time / 100),
                ((TextView) ((ViewGroup) dealRows.getChildAt(dealRows.getChildCount() - 1)).getChildAt(0)).getText().toString());
        // the chart's 横屏 button opens the landscape page on its trend
        chart.findViewById(R.id.trend_switch_btn).performClick();
        Intent landscape = shadowOf(a).getNextStartedActivity();
        assertEquals(PbLandscapeDetailActivity.class.getName(), landscape.getComponent().getClassName());
        assertEquals(2, landscape.getIntExtra("viewtype", 0));

        // The right arrow moves to the next entry of mCurrentStockArray, and the left arrow moves
        // back to the first one.
        a.findViewById(R.id.img_llayout_middle_up_right).performClick();
        idle();
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_llayout_middle_up).contains("沪铜2502"));
        a.findViewById(R.id.img_llayout_middle_up_left).performClick();
        idle();
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_llayout_middle_up).contains("沪铜2501"));
    }

    /** 交易 on the detail page last opened, then what the order page does, then Back to the detail page */
    private void throughTradePage(Consumer<PbTradeDetailActivity> onTradePage) {
        // Robolectric starts no activity for real, so the order page is built from the intent the
        // trade button recorded.
        ActivityController<PbMarketDetailActivity> detail = controller;
        PbMarketDetailActivity a = detail.get();
        shown(a).getView().findViewById(R.id.btn_detail_trade).performClick();
        Intent tradePage = shadowOf(a).getNextStartedActivity();
        assertEquals(PbTradeDetailActivity.class.getName(), tradePage.getComponent().getClassName());
        // The detail page is paused and stopped as it would be under a new activity, so the resume
        // afterwards runs its restart path.
        detail.pause().stop();
        ActivityController<PbTradeDetailActivity> trade = Robolectric.buildActivity(PbTradeDetailActivity.class, tradePage).setup();
        // The order page's option data is set once its quote arrives. Only after that does the
        // test's callback run.
        WatchTestSupport.await("the order page's quote", () -> trade.get().getOrderManager().mOptionData != null);
        onTradePage.accept(trade.get());
        // The order page is destroyed before the detail page restarts, in the same order as
        // leaving it with Back.
        trade.pause().stop().destroy();
        detail.restart().start().resume();
    }

    @Test
    public void trendIsAskedForAgainWhenThePageComesBackFromItsTradePage() throws Exception {
        PbTradePagesTestSupport.login("8", "800001");
        open(3000, "cu2501", "cu2501");
        // The list is taken once, and the wait after the round trip reads this same object.
        ArrayList<PbTrendRecord> trend = PbGlobalData.getInstance().getTrendDataArray();
        WatchTestSupport.await("trend", () -> !trend.isEmpty());
        throughTradePage(trade -> { });
        WatchTestSupport.await("trend shown again", () -> !trend.isEmpty());
    }

    /** the colour drawn behind a view: its own background or its nearest ancestor's */
    private static int backgroundBehind(View v) {
        // Walks up the parents until one has a plain-colour background. If none has one up to the
        // root, the loop ends in an exception instead of returning.
        while (!(v.getBackground() instanceof ColorDrawable)) {
            v = (View) v.getParent();
        }
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** the quote block's figures and the five levels' and deals' texts read at 3:1 or better on what is behind them */
    private static void assertReadable(View root) {
        // Collects six quote-block texts plus the first three columns of every row in both parts
        // of the panel.
        ArrayList<TextView> texts = new ArrayList<TextView>();
        for (int id : new int[]{R.id.tv_detail_now_price, R.id.tv_detail_open, R.id.tv_detail_high, R.id.tv_detail_volume, R.id.tv_detail_label_tv_detail_open, R.id.tv_detail_last_name}) {
            texts.add((TextView) root.findViewById(id));
        }
        Pb_Ctrl_Trend_RightPanel panel = findPanel(root);
        for (int part = 0; part < 2; part++) {
            ViewGroup rows = (ViewGroup) panel.getChildAt(part);
            for (int r = 0; r < rows.getChildCount(); r++) {
                for (int c = 0; c < 3; c++) {
                    texts.add((TextView) ((ViewGroup) rows.getChildAt(r)).getChildAt(c));
                }
            }
        }
        // Guards against an empty panel passing trivially. Six fixed views plus three per row
        // exceed 10 only with at least two rows.
        assertTrue(texts.size() > 10);
        for (TextView tv : texts) {
            // calculateContrast returns a ratio from 1 to 21 (black on white gives 21) and throws
            // if the background colour is not opaque.
            assertTrue(tv.getText() + " readable", ColorUtils.calculateContrast(tv.getCurrentTextColor(), backgroundBehind(tv)) >= 3);
        }
    }

    /** waits until the page behind its quote is in the given colour and its deals and 分时 curve are back, then checks it reads */
    private static void assertRedrawnReadable(View root, int background) {
        // All three must hold in the same poll: the price's background in the new colour, at least
        // one deal row, and non-empty trend data.
        WatchTestSupport.await("page recoloured, deals and curve drawn again", () -> backgroundBehind(root.findViewById(R.id.tv_detail_now_price)) == background
                && ((ViewGroup) findPanel(root).getChildAt(1)).getChildCount() > 0 && !PbGlobalData.getInstance().getTrendDataArray().isEmpty());
        assertReadable(root);
    }

    @Test
    public void themePickedOnTheTradePageRecoloursTheDetailPageBelowIt() throws Exception {
        PbTradePagesTestSupport.login("8", "800001");
        // openDetailPage hands back the controller itself, which is stored for throughTradePage.
        controller = WatchTestSupport.openDetailPage("期货", "cu2501");
        View root = shown(controller.get()).getView();
        // The colour under the price before any switch is the white theme's reference.
        int white = backgroundBehind(root.findViewById(R.id.tv_detail_now_price));
        WatchTestSupport.await("deals", () -> !PbGlobalData.getInstance().getDealDataArray().isEmpty());
        try {
            throughTradePage(trade -> trade.findViewById(R.id.pb_newtrade_menu_view).findViewById(R.id.rb_black_theme).performClick());
            // The black colour is read after the switch, so it comes from the theme now active.
            int black = PbThemeManager.getInstance().getColorById("c_4_1");
            assertNotEquals(white, black);
            assertRedrawnReadable(root, black);
            // a detail page opened in the black theme looks the same; 白色 picked the same way from it brings white back
            View next = shown(open(3000, "cu2502", "cu2502")).getView();
            assertEquals(black, backgroundBehind(next.findViewById(R.id.tv_detail_now_price)));
            throughTradePage(trade -> trade.findViewById(R.id.pb_newtrade_menu_view).findViewById(R.id.rb_white_theme).performClick());
            assertRedrawnReadable(next, white);
        } finally {
            // Resets the singleton theme even when an assert fails, so later tests start in white.
            PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
        }
    }

    @Test
    public void addSelfButtonFollowsTheWatchlistStoresAnswer() {
        // The watchlist holds only another contract, so cu2501 starts out absent and the button
        // reads 加自选.
        WatchTestSupport.setWatchlist(3100, "m2501");
        TextView button = (TextView) shown(WatchTestSupport.openDetail("期货", "cu2501")).getView().findViewById(R.id.btn_detail_add_self);
        assertEquals("加自选", button.getText().toString());
        button.performClick();
        // The label changes only when the store's answer arrives, so the test waits for it instead
        // of checking at once.
        WatchTestSupport.await("删自选 once stored", () -> "删自选".equals(button.getText().toString()));
        button.performClick();
        WatchTestSupport.await("加自选 once removed", () -> "加自选".equals(button.getText().toString()));
    }

    @Test
    public void eachMarketGetsItsFragment() {
        // Market 1000 holds both 600000 and 000001, yet they get different fragments, so the
        // choice depends on the contract and not on the market alone.
        assertTrue(shown(open(3001, "cu2501C75000")) instanceof PbQHQiQuanDetailFragment);
        assertTrue(shown(open(1000, "600000")) instanceof PbGeGuDetailFragment);
        assertTrue(shown(open(1000, "000001")) instanceof PbZhiShuDetailFragment);
    }

    @Test
    public void stockOptionTrendGetsItsUnderlyingsTrendToDrawUnderIt() {
        PbGlobalData g = PbGlobalData.getInstance();
        // Cleared first so the wait cannot pass on an underlying trend left behind by an earlier
        // test.
        g.getTrendStockDataArray().clear();
        WatchTestSupport.openDetail("股票期权", "10007001");
        WatchTestSupport.await("the underlying's trend", () -> !g.getTrendStockDataArray().isEmpty() && !g.getTrendDataArray().isEmpty());
        // 50ETF at about 2.7, the option at about 0.13
        assertTrue(g.getTrendStockDataArray().get(0).now > 10 * g.getTrendDataArray().get(0).now);
    }

    @Test
    public void uncachedContractShowsItsQuoteAsSoonAsSubscribed() {
        // The lambda runs before quotes arrive, so its check expects NO_DATA. The page it returns
        // is then watched until its quote fills in.
        PbMarketDetailActivity a = WatchTestSupport.beforeQuotesArrive(() -> {
            PbMarketDetailActivity opened = WatchTestSupport.openDetail("期货", "cu2501");
            assertEquals(PbViewTools.NO_DATA, text(shown(opened).getView(), R.id.tv_detail_now_price));
            return opened;
        });
        View root = shown(a).getView();
        WatchTestSupport.await("quote shown", () -> !PbViewTools.NO_DATA.equals(text(root, R.id.tv_detail_now_price)));
        assertNotEquals(PbViewTools.NO_DATA, text(root, R.id.tv_detail_high));
        // Once data has arrived, the subtitle must not show a zeroed 00-00 value.
        assertFalse(text(a.getWindow().getDecorView(), R.id.tv_llayout_middle_down).contains("00-00"));
    }

    @Test
    public void stockShowsItsAmountAndFuturesTheirOpenInterestInTwoDecimalsAndTheirSessions() {
        View stock = shown(WatchTestSupport.openDetail("股票", "600000")).getView();
        WatchTestSupport.await("stock quote", () -> !PbViewTools.NO_DATA.equals(text(stock, R.id.tv_detail_now_price)));
        PbStockRecord rec = new PbStockRecord();
        // The record is read from the quote cache for the same market and code. Field 14 formatted
        // by PbViewTools is what the label must show.
        PbHQDataManager.getInstance().getHQData(rec, (short) 1000, "600000", false);
        assertEquals(PbViewTools.getStringByFieldID(rec, 14), text(stock, R.id.tv_detail_last));
        assertNotEquals(PbViewTools.NO_DATA, text(stock, R.id.tv_detail_last));

        PbBaseDetailFragment futuresPage = (PbBaseDetailFragment) shown(WatchTestSupport.openDetail("期货", "cu2501"));
        View futures = futuresPage.getView();
        WatchTestSupport.await("futures quote", () -> !PbViewTools.NO_DATA.equals(text(futures, R.id.tv_detail_now_price)));
        // opened from the board with its quote cached, its chart still gets the trading sessions of its group
        assertTrue(futuresPage.stockRecord.TradeFields > 0);
        // Digits, a point, exactly two decimals, then 万: "12.34万" matches, while "12.3万" and
        // "1234" do not.
        assertTrue(text(futures, R.id.tv_detail_last), text(futures, R.id.tv_detail_last).matches("[0-9]+\\.[0-9]{2}万"));
    }

    @Test
    public void kLineDragScrollsBackToTheOldestBar() {
        View root = shown(WatchTestSupport.openDetail("期货", "cu2501")).getView();
        root.findViewById(R.id.rb_detail_day).performClick();
        PbKLineView k = (PbKLineView) ((FrameLayout) root.findViewById(R.id.fl_detail_chart)).getChildAt(0);
        WatchTestSupport.await("day K-line", () -> !k.getKLineData().isEmpty());
        // The chart is measured and laid out by hand at 1080 by 1200, so that the swipe
        // coordinates below fall inside a view that has a size.
        k.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        k.layout(0, 0, 1080, 1200);
        // dragged to the right, again and again: older bars come into view until the first
        for (int i = 0; i < 30 && !k.mbKLineDataOver; i++) {
            // Each swipe drags 900 px to the right at y=300. The loop stops once mbKLineDataOver
            // is set, or after 30 tries.
            WatchTestSupport.swipe(k, 100, 1000, 300);
        }
        assertTrue(k.mbKLineDataOver);
    }

    @Test
    public void kLineCyclesIndicatorTapAndCrossLine() {
        PbMarketDetailActivity a = open(3000, "cu2501", "cu2501");
        View root = shown(a).getView();
        int[] buttons = {R.id.rb_detail_day, R.id.rb_detail_week, R.id.rb_detail_month, R.id.rb_detail_minute};
        // The cycle numbers the view reports for the day, week, month and minute buttons, matched
        // by index.
        int[] cycles = {1, 2, 3, 8};
        PbKLineView k = null;
        for (int n = 0; n < buttons.length; n++) {
            root.findViewById(buttons[n]).performClick();
            // The chart's child is read again after each click, since a cycle switch may put
            // another view there. A final copy is needed for the lambda.
            final PbKLineView shownK = (PbKLineView) ((FrameLayout) root.findViewById(R.id.fl_detail_chart)).getChildAt(0);
            WatchTestSupport.await("K-line " + cycles[n], () -> !shownK.getKLineData().isEmpty());
            k = shownK;
            assertEquals(cycles[n], k.GetCycle());
            assertFalse(k.getKLineData().isEmpty());
        }
        // the minute bars shown last: each one's open and close lie within its low and high
        for (PbKLineRecord bar : k.getKLineData()) {
            assertTrue(bar.low <= Math.min(bar.open, bar.close) && Math.max(bar.open, bar.close) <= bar.high);
        }
        // The day cycle is shown again before the tap and long press.
        root.findViewById(R.id.rb_detail_day).performClick();
        idle();
        k.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        k.layout(0, 0, 1080, 1200);

        // the chart area is as wide as the screen
        float x = k.getResources().getDisplayMetrics().widthPixels / 2f;
        String before = com.galrero.pbmobile.customui.indexgraph.PbIndexManager.getInstance().getPreviousMainIndicatorId();
        // An ACTION_UP in the middle of the chart is expected to switch the main indicator, which
        // shows as a changed previous-indicator id.
        k.onTouchLine(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 300, 0));
        assertNotEquals(before, com.galrero.pbmobile.customui.indexgraph.PbIndexManager.getInstance().getPreviousMainIndicatorId());

        // A long press at the same point must select a bar index within the data and put the price
        // popup into the window.
        k.onLongPressLine(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
        int sel = k.getCurrentSelectIndex();
        assertTrue(sel >= 0 && sel < k.getKLineData().size());
        View pop = a.getWindow().getDecorView().findViewById(R.id.pop_kline_price_final);
        assertNotNull(pop);
        assertFalse(((TextView) pop).getText().toString().isEmpty());
    }
}
