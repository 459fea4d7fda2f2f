/*
 * Checks the multi-column watchlist page and its adapter under Robolectric. The first test stores
 * five contracts, runs the startup quote query and waits for the last quote. It then opens
 * MultiColumnSelfStockActivity and polls with await until the two-span grid shows all five cells,
 * each with an intraday chart, before checking the first cell's text and tapping it. The second
 * test binds one view holder to two cells on a bare adapter to check that the chart keeps no data
 * from the earlier cell. Private adapter and chart fields are read through reflection.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import static com.galrero.pbmobile.selfstock.WatchTestSupport.await;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.layout;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.setWatchlist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.TrendDataBean;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnItemViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.view.TrendLineViewForMultiColumn;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnAdapter;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The multi-column watchlist (803002) against the market-data and watchlist stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MultiColumnSelfStockActivityTest {

    @SuppressWarnings("unchecked")
    private static boolean everyCellHasTrend(MultiColumnAdapter adapter, int count) {
        try {
            Field f = MultiColumnAdapter.class.getDeclaredField("trendDataList");
            f.setAccessible(true);
            List<TrendDataBean> trends = (List<TrendDataBean>) f.get(adapter);
            if (trends == null || trends.size() != count) {
                return false;
            }
            for (TrendDataBean t : trends) {
                if (t.trend == null || t.trend.isEmpty()) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test outright, instead of looking like data
            // that has not loaded yet.
            throw new AssertionError(e);
        }
    }

    @Test
    public void gridShowsTwoColumnsWithQuotesAndTrendAndACellTapOpensDetail() {
        // Pairs of a market number and a contract code: five contracts, the first cu2501 and the
        // last ag2502.
        setWatchlist(3000, "cu2501", 3100, "m2501", 3200, "SR501", 3000, "au2502", 3000, "ag2502");
        // As at start: the startup page queries the stored watchlist's quotes before the main page.
        PbStartupDataQuery.getInstance().startDataQuery(800000);
        // Waits until the quote store holds a record for ag2502, the last contract stored.
        await("watchlist quotes", () -> PbHQDataManager.getInstance().getHQData(new PbStockRecord(), (short) 3000, "ag2502", false));
        MultiColumnSelfStockActivity a = Robolectric.buildActivity(MultiColumnSelfStockActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_multicolumn);
        await("grid filled", () -> {
            // Each poll lays out the window so the RecyclerView creates its child views; the wait
            // needs all 5 items and more than one child on screen.
            layout(a.getWindow().getDecorView());
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5 && rv.getChildCount() > 1;
        });
        assertEquals(2, ((StaggeredGridLayoutManager) rv.getLayoutManager()).getSpanCount());
        MultiColumnAdapter adapter = (MultiColumnAdapter) rv.getAdapter();
        // Charts arrive after the quotes, so this waits separately for a trend on all 5 cells.
        await("intraday chart per contract", () -> everyCellHasTrend(adapter, 5));

        View first = rv.getChildAt(0);
        MultiColumnItemViewHolder holder = (MultiColumnItemViewHolder) rv.getChildViewHolder(first);
        assertEquals("沪铜2501", holder.contractNameLine01.getText().toString());
        // The price must differ from the placeholder and the percentage must be non-empty, showing
        // that the quote reached the cell.
        assertNotEquals("----.--", holder.currentPrice.getText().toString());
        assertNotEquals("", holder.incrementPercentage.getText().toString());

        // A tap at the centre of the first cell: down and up at the same point 50 ms apart, so the
        // list sees a click rather than a scroll.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // getNextStartedActivity removes what it returns, so an intent found in one poll is kept
        // in the array.
        Intent[] started = new Intent[1];
        await("detail opened", () -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                started[0] = next;
            }
            return started[0] != null;
        });
        assertEquals(PbMarketDetailActivity.class.getName(), started[0].getComponent().getClassName());
        // The detail page receives the first contract's code.
        assertEquals("cu2501", started[0].getStringExtra("code"));
    }

    private static Object chartField(MultiColumnItemViewHolder holder, String name) throws ReflectiveOperationException {
        // Reads a private field of the chart view that the holder shows.
        Field f = TrendLineViewForMultiColumn.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(holder.trendLineView);
    }

    @Test
    public void aCellReusedForAContractWithoutTrendDropsTheLastContractsChart() throws Exception {
        MultiColumnAdapter adapter = new MultiColumnAdapter();
        List<BasicInfoBean> cells = new ArrayList<>();
        // Two cells with empty contract records; only the first gets a trend list.
        for (int i = 0; i < 2; i++) {
            BasicInfoBean cell = new BasicInfoBean();
            cell.contractInfo = new PbStockRecord();
            cells.add(cell);
        }
        TrendDataBean trend = new TrendDataBean();
        trend.trend = new ArrayList<>(Collections.singletonList(new PbTrendRecord()));
        adapter.setBasicData(cells);
        adapter.setTrendData(Collections.singletonList(trend), 0);
        MultiColumnItemViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()), 0);

        adapter.onBindViewHolder(holder, 0);
        // Bound to cell 0, the chart holds the trend list itself, the same reference.
        assertSame(trend.trend, chartField(holder, "trendRecords"));
        // Rebinding the same holder to cell 1, which has no trend, must clear the chart's records
        // and point it at cell 1's contract.
        adapter.onBindViewHolder(holder, 1);
        assertNull(chartField(holder, "trendRecords"));
        assertSame(cells.get(1).contractInfo, chartField(holder, "stockRecord"));
    }
}
