package com.galrero.pbmobile.selfstock;

import static com.galrero.pbmobile.selfstock.WatchTestSupport.await;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.codes;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.dataCount;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.hq;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.layout;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.openWatchlist;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.rowOf;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.setWatchlist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.cloudtrade.PbCloudBindTest;
import com.galrero.uimanager.data.tools.PbViewTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The watchlist page (803000) in the main activity, against the market-data and watchlist
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PbSelfStockFragmentTest {

    private static PbTListView list(PbSelfStockFragment f) {
        return (PbTListView) f.getView().findViewById(R.id.lv_pb_mystock_listview);
    }

    /** Index of the last-price column (field 5) in the watchlist header setting. */
    private static int priceColumn() {
        ArrayList<PbMyTitleSetting> titles = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        for (int i = 0; i < titles.size(); i++) {
            if ("5".equals(titles.get(i).id)) {
                return i;
            }
        }
        throw new AssertionError("watchlist header setting has no last-price column");
    }

    private static String price(int market, String code) {
        PbStockRecord rec = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(rec, (short) market, code, false);
        return PbViewTools.getStringByFieldID(rec, 5);
    }

    private static boolean hasQuote(int market, String code) {
        PbStockRecord rec = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(rec, (short) market, code, false);
        return rec.HQRecord != null && rec.HQRecord.nLastPrice != 0;
    }

    private static String priceCell(PbTListView lv, String code) {
        View row = rowOf(lv, code);
        return row == null ? null
                : ((TextView) ((LinearLayout) row.findViewById(R.id.hv_item)).getChildAt(priceColumn())).getText().toString();
    }

    private static ArrayList<String> shownCodes(PbTListView lv) {
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < dataCount(lv); i++) {
            out.add(((PbNameTableItem) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).ContractID);
        }
        return out;
    }

    @Test
    public void rowsShowQuotesAndRedrawOnPushAlsoTheTopRowAfterScrolling() {
        setWatchlist(3000, "cu2501", 3000, "cu2502", 3000, "al2501", 3000, "au2502", 3000, "ag2502",
                3000, "rb2501", 3100, "m2501", 3100, "i2501", 3100, "y2501", 3200, "SR501");
        PbSelfStockFragment f = openWatchlist();
        PbTListView lv = list(f);
        assertEquals(10, dataCount(lv));
        await("quotes", () -> hasQuote(3000, "cu2501") && hasQuote(3000, "cu2502"));
        ((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        layout(lv);
        assertEquals(price(3000, "cu2501"), priceCell(lv, "cu2501"));

        hq().applyTrade((short) 3000, "cu2501", 75120, 1, 0);
        await("cu2501 redrawn on push", () -> price(3000, "cu2501").equals(priceCell(lv, "cu2501")));

        // Scrolled so that cu2502 (data row 1) is the topmost row: it is still subscribed and redrawn.
        layout(lv, 200);
        lv.setSelection(2);
        layout(lv, 200);
        assertEquals(2, lv.getFirstVisiblePosition());
        hq().applyTrade((short) 3000, "cu2502", 75010, 1, 0);
        await("top row redrawn on push", () -> price(3000, "cu2502").equals(priceCell(lv, "cu2502")));
    }

    @Test
    public void emptyWatchlistShowsAddTipAndSearchOpens() {
        setWatchlist();
        PbSelfStockFragment f = openWatchlist();
        View tip = f.getView().findViewById(R.id.tv_pb_mystock_add);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, list(f).getVisibility());
        tip.performClick();
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(PbStockSearchActivity.class.getName(), next.getComponent().getClassName());
        f.getView().findViewById(R.id.img_public_head_right_search).performClick();
        assertEquals(PbStockSearchActivity.class.getName(),
                shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerTapSortsAscDescNoneAndEditButtonCancelsSort() {
        setWatchlist(3000, "cu2501", 3100, "m2501", 3000, "al2501");
        PbSelfStockFragment f = openWatchlist();
        PbTListView lv = list(f);
        await("quotes", () -> hasQuote(3000, "cu2501") && hasQuote(3100, "m2501") && hasQuote(3000, "al2501"));
        TextView edit = (TextView) f.getView().findViewById(R.id.tv_public_head_left);
        View head = f.getView().findViewById(f.getResources().getIdentifier("item" + (priceColumn() + 2), "id",
                f.getActivity().getPackageName()));

        head.performClick();
        assertEquals(Arrays.asList("m2501", "al2501", "cu2501"), shownCodes(lv));
        assertEquals("取消排序", edit.getText().toString());
        head.performClick();
        assertEquals(Arrays.asList("cu2501", "al2501", "m2501"), shownCodes(lv));
        head.performClick();
        assertEquals(Arrays.asList("cu2501", "m2501", "al2501"), shownCodes(lv));
        assertEquals("编辑", edit.getText().toString());

        head.performClick();
        edit.performClick();
        assertEquals(Arrays.asList("cu2501", "m2501", "al2501"), shownCodes(lv));
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void rowTapOpensDetailAndEditButtonOpensEditPage() {
        setWatchlist(3100, "y2501");
        PbSelfStockFragment f = openWatchlist();
        PbTListView lv = list(f);
        layout(lv);
        rowOf(lv, "y2501").findViewById(R.id.nameLayout).performClick();
        Intent detail = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("y2501", detail.getStringExtra("code"));

        f.getView().findViewById(R.id.tv_public_head_left).performClick();
        assertEquals(PbSelfStockEditActivity.class.getName(),
                shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressDeleteRemovesTheRowAfterTheStoreReplies() {
        setWatchlist(3000, "al2501", 3200, "CF501");
        PbSelfStockFragment f = openWatchlist();
        PbTListView lv = list(f);
        await("row shown", () -> {
            layout(lv);
            return rowOf(lv, "al2501") != null;
        });
        f.onItemLongClick(lv, rowOf(lv, "al2501"), 1, 1);
        f.onMenuItemClick(100);
        await("row removed", () -> dataCount(lv) == 1);
        assertEquals(Arrays.asList("CF501"), shownCodes(lv));
        assertEquals(Arrays.asList("3200|CF501"), codes());
    }

    @Test
    public void untriggeredAlertsMarkTheirRows() throws Exception {
        setWatchlist(3000, "cu2501", 3100, "m2501");
        PbStubServer.start();
        PbCloudBindTest.certifyWithTheSavedAccount();
        PbCloudBindTest.addAlert("3000", "cu2501"); // the contract the cloud bind test alerts on too
        PbTListView lv = list(openWatchlist());
        await("alert marked", () -> {
            layout(lv);
            return rowOf(lv, "cu2501").findViewById(R.id.item1_alarm).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, rowOf(lv, "m2501").findViewById(R.id.item1_alarm).getVisibility());
    }

    @Test
    public void longPressQuickBuyReachesTheQuickTradeDialog() {
        setWatchlist(3000, "rb2501");
        PbSelfStockFragment f = openWatchlist();
        PbTListView lv = list(f);
        await("row shown", () -> {
            layout(lv);
            return rowOf(lv, "rb2501") != null;
        });
        f.onItemLongClick(lv, rowOf(lv, "rb2501"), 1, 1);
        f.onMenuItemClick(101);
        await("quick trade dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
