/*
 * Robolectric tests that open the main page's 行情 tab, pick boards through WatchTestSupport
 * helpers, and check each board's rows, quote cells, push redraws, sorting, group switching,
 * long-touch menu and row taps, plus the search page. The market-data and watchlist replies come
 * back asynchronously, so every test waits with await instead of asserting right after an action.
 * The private helpers count data rows from the first row after the list's header views, so row 0
 * always means the first contract and not the header.
 */
package com.galrero.pbmobile.hq;

import static com.galrero.pbmobile.selfstock.WatchTestSupport.await;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.beforeQuotesArrive;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.dataCount;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.hq;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.openMarketTab;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.pickMarket;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.priceCell;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.shownMarket;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.touch;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.LONG_TOUCH;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.cloudtrade.PbCloudBindTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.IntStream;

/**
 * Market boards on the main page's 行情 tab, as the app joins them: My quotes first, the other
 * boards from the title's market picker; rows, quotes, pushes, groups, sorting, the long-touch
 * menu, row tap; search.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMarketBoardsTest {

    /**
     * Returns the board's right-hand contract list; the cast assumes the fragment's layout holds
     * listView_right.
     */
    private static PbTListView list(Fragment f) {
        return (PbTListView) f.getView().findViewById(R.id.listView_right);
    }

    /**
     * Adds the header count so that row is a data index: with one header view, row 0 reads adapter
     * position 1.
     */
    private static PbNameTableItem item(ListView lv, int row) {
        return (PbNameTableItem) lv.getItemAtPosition(row + lv.getHeaderViewsCount());
    }

    /**
     * Collects the contract codes of all data rows in adapter order, using dataCount as the number
     * of data rows, so an order before and after a sort can be compared as plain lists.
     */
    private static ArrayList<String> shownCodes(ListView lv) {
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < dataCount(lv); i++) {
            out.add(item(lv, i).ContractID);
        }
        return out;
    }


    /**
     * Turns the menu buttons into their labels in order, so a whole menu can be compared with one
     * list.
     */
    private static ArrayList<String> texts(ArrayList<TextView> views) {
        ArrayList<String> out = new ArrayList<String>();
        for (TextView v : views) {
            out.add(v.getText().toString());
        }
        return out;
    }

    @Test
    public void longTouchOnARowOpensItsMenuAndATapOpensTheDetail() {
        // With no contracts given the watchlist starts empty, so the first menu entry must read
        // 加自选 rather than 删自选.
        WatchTestSupport.setWatchlist();
        PbFirstMainActivity a = openMarketTab();
        PbQiHuoFragment f = (PbQiHuoFragment) pickMarket(a, "期货");
        PbTListView lv = list(f);
        // Child 0 is the header view, so more than one child means the row of data item 0 is drawn
        // as child 1.
        await("rows drawn", () -> lv.getChildCount() > 1);
        PbNameTableItem item = item(lv, 0);

        // A LONG_TOUCH-long press opens the row's popup menu instead of tapping the row.
        touch(lv.getChildAt(1).findViewById(R.id.hv_item), LONG_TOUCH);
        assertEquals(Arrays.asList("加自选", "快买", "快卖", "预警", "条件单"), texts(menu()));
        // Lifting the finger after a long press must not also count as a tap and open the detail
        // page.
        assertNull("lifting the long touch opens nothing", shadowOf(a).getNextStartedActivity());
        menu().get(0).performClick();
        // The watchlist store answers asynchronously, so the add is only visible after its reply.
        await("added after the store replies", () -> PbSelfStockManager.getInstance().isStockExist(item.ContractID, item.MarketID));
        // A long touch on the name area of the same row opens the menu too, now offering removal
        // because the contract is stored.
        touch(lv.getChildAt(1).findViewById(R.id.nameLayout), LONG_TOUCH);
        assertEquals("删自选", menu().get(0).getText().toString());
        menu().get(0).performClick();
        await("removed after the store replies", () -> !PbSelfStockManager.getInstance().isStockExist(item.ContractID, item.MarketID));

        // A zero-length touch is a plain tap: it starts the detail page with the row's contract
        // code as the "code" extra.
        touch(lv.getChildAt(1).findViewById(R.id.hv_item), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.ContractID, next.getStringExtra("code"));
    }

    @Test
    public void longTouchMenuOffersQuickTradeOnAFuturesOptionRowButNotOnAForeignFuturesRow() {
        PbFirstMainActivity a = openMarketTab();
        // Both boards put 快买 and 快卖 at menu positions 1 and 2; only the enabled state differs.
        for (String market : new String[]{"外盘", "期货期权"}) {
            PbTListView lv = list(pickMarket(a, market));
            await(market + " rows drawn", () -> lv.getChildCount() > 1);
            touch(lv.getChildAt(1).findViewById(R.id.hv_item), LONG_TOUCH);
            ArrayList<TextView> menu = menu();
            assertEquals(Arrays.asList("快买", "快卖"), texts(menu).subList(1, 3));
            // The board name is the failure message; the buttons are expected enabled on every
            // board except 外盘.
            assertEquals(market, !"外盘".equals(market), menu.get(1).isEnabled());
            assertEquals(market, !"外盘".equals(market), menu.get(2).isEnabled());
        }
    }

    @Test
    public void boardPickedAfterMyQuotesRedrawsOnPushSortsAndChangesGroup() {
        // My quotes shows first, with a futures board of the same page (801300) inside it
        PbQiHuoFragment f = (PbQiHuoFragment) pickMarket(openMarketTab(), "期货");
        PbTListView lv = list(f);
        // The 期货 board lists exactly as many data rows as PbGlobalData's getZLHYCodeList holds.
        assertEquals(PbGlobalData.getInstance().getZLHYCodeList().size(), dataCount(lv));
        // A price cell reads PbViewTools.NO_DATA until the subscribed quote arrives, so the wait
        // needs both drawn rows and a real price.
        await("rows and their quotes", () -> lv.getChildCount() > 1 && !PbViewTools.NO_DATA.equals(priceCell(lv, 0)));
        PbNameTableItem first = item(lv, 0);
        String before = priceCell(lv, 0);
        // A trade on the first row's contract changes its quote on the server; the row must redraw
        // from the push without any tap.
        hq().applyTrade(first.MarketID, first.ContractID, hq().getPrices(first.MarketID, first.ContractID)[2], 1, 0);
        await("row redrawn on push", () -> !before.equals(priceCell(lv, 0)));
        PbStockRecord pushed = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(pushed, first.MarketID, first.ContractID, false);
        // The redrawn cell must equal field 5 of the stored record, formatted by the same
        // getStringByFieldID call the row uses.
        assertEquals(PbViewTools.getStringByFieldID(pushed, 5), priceCell(lv, 0));

        // 最新 descending: the rows take the order of the sort reply
        ArrayList<PbNameTableItem> byPrice = new ArrayList<PbNameTableItem>();
        for (int i = 0; i < dataCount(lv); i++) {
            byPrice.add(item(lv, i));
        }
        // Negating the price makes comparingDouble sort descending: prices 3, 7, 5 give keys -3,
        // -7, -5 and the order 7, 5, 3.
        byPrice.sort(Comparator.comparingDouble((PbNameTableItem i) -> -hq().getPrices(i.MarketID, i.ContractID)[0]));
        ArrayList<String> expected = new ArrayList<String>();
        for (PbNameTableItem i : byPrice) {
            expected.add(i.ContractID);
        }
        // If the rows already stood in that order the sort check below would prove nothing, so the
        // test requires a different starting order.
        assertNotEquals(expected, shownCodes(lv));
        // The first click on the item2 header sorts descending, the same first step
        // columnSortCyclesDescAscNone checks through the sort flag.
        f.getView().findViewById(R.id.item2).performClick();
        await("rows sorted", () -> expected.equals(shownCodes(lv)));

        // commodity options (group 6) has sub-groups: one picked in the sliding menu (the header's left button)
        ((PbHorizontalListView) f.getView().findViewById(R.id.hlv_listview)).performItemClick(6);
        // The row count of the whole group 6, taken before a sub-group narrows it.
        int all = dataCount(lv);
        f.getView().findViewById(R.id.tv_public_head_left).performClick();
        ListView menu = (ListView) f.getView().findViewById(R.id.lv_sliding_menu);
        // Position 1 is the sliding menu's second entry; its item is the sub-group name used as
        // the key below.
        String sub = (String) menu.getItemAtPosition(1);
        // Clicks position 1 with id 1 and no view, as a tap on that entry would report it.
        menu.performItemClick(null, 1, 1);
        // After the pick the header's left button shows the sub-group name and the list holds only
        // the items mapped to that name.
        assertEquals(sub, ((TextView) f.getView().findViewById(R.id.tv_public_head_left)).getText().toString());
        assertEquals(f.getHQTableItemMap().get(sub).size(), dataCount(lv));
        assertTrue(dataCount(lv) < all);
    }

    @Test
    public void pullToRefreshAndRefreshButtonResubscribe() {
        PbQiHuoFragment f = (PbQiHuoFragment) pickMarket(openMarketTab(), "期货");
        PbTListView lv = list(f);
        await("rows drawn", () -> lv.getChildCount() > 1);
        // mRequestCode[0] changes with each new subscription, so comparing it before and after
        // tells whether the board subscribed again.
        int before = f.mRequestCode[0];
        // pulled down from the list's top edge and let go
        long t = SystemClock.uptimeMillis();
        // Down at the top edge, a move 300 pixels lower and a release, each 100 ms apart, form one
        // pull-down gesture.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
        await("resubscribed once the pull's second is up", () -> f.mRequestCode[0] != before);
        int pulled = f.mRequestCode[0];
        // The refresh button's new request code is checked right after the click, with no wait.
        f.getView().findViewById(R.id.img_public_head_right_update).performClick();
        assertNotEquals(pulled, f.mRequestCode[0]);
    }

    @Test
    public void columnSortCyclesDescAscNone() {
        // getSortFlag(0) steps 2, 1, 0 on three clicks of item2: descending, ascending, then no
        // sort, back to the start.
        PbHQMarketBoardFragment f = (PbHQMarketBoardFragment) pickMarket(openMarketTab(), "现货");
        TextView head = (TextView) f.getView().findViewById(R.id.item2);
        head.performClick();
        assertEquals(2, f.getSortFlag(0));
        head.performClick();
        assertEquals(1, f.getSortFlag(0));
        head.performClick();
        assertEquals(0, f.getSortFlag(0));
    }

    @Test
    public void eachBoardListsItsMarketShowsItsQuotesOnFirstDisplayAndRedrawsOnPush() {
        PbFirstMainActivity a = openMarketTab();
        for (String market : new String[]{"股票", "股票期权", "贵金属", "现货", "期货期权"}) {
            // beforeQuotesArrive runs the block while quote replies are held back and returns the
            // block's value, here the list.
            PbTListView lv = beforeQuotesArrive(() -> {
                PbTListView shown = list(pickMarket(a, market));
                await(market + " rows drawn", () -> shown.getChildCount() > 1);
                // The first display must show the placeholder, proving that the later prices come
                // from the subscription.
                assertEquals(market, PbViewTools.NO_DATA, priceCell(shown, 0));
                return shown;
            });
            // Once the block ends the held replies arrive and the same rows must fill in without
            // any action.
            await(market + " rows show the subscribed quotes", () -> !PbViewTools.NO_DATA.equals(priceCell(lv, 0)));
            // a deal on the first row's contract is pushed and redraws the row
            PbNameTableItem first = item(lv, 0);
            String before = priceCell(lv, 0);
            hq().applyTrade(first.MarketID, first.ContractID, hq().getPrices(first.MarketID, first.ContractID)[2], 1, 0);
            await(market + " row redrawn on push", () -> !before.equals(priceCell(lv, 0)));
        }
    }

    @Test
    public void myQuotesShowsTabsAndOpensHeaderSetting() {
        PbFirstMainActivity a = openMarketTab();
        // My quotes is the board shown first when the tab opens.
        PbWoDeHangQingFragment f = (PbWoDeHangQingFragment) shownMarket(a);
        // The user's My quotes tabs must be loaded; its current child board is a futures board.
        assertFalse(PbMineHQDataManager.getInstance().getMineHQUserSettingInfos().isEmpty());
        assertTrue(f.mCurrentChildFragment instanceof PbQiHuoFragment);
        // The settings icon in My quotes' title opens the tab setting screen.
        f.getView().findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        assertEquals(PbMyHqHeadSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foreignFuturesBoardOpensFromThePickerAndPage801700WithQuotesAndARowOpensItsDetail() {
        // The app is started and the main activity built directly, so the page is picked with
        // PbTradeTestSupport.tab by its id instead of openMarketTab.
        WatchTestSupport.startApp();
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        PbFirstMainActivity a = main.get();
        PbTradeTestSupport.tab(a, 801000);
        PbTListView lv = list(pickMarket(a, "外盘"));
        await("rows and their quotes", () -> lv.getChildCount() > 1 && !PbViewTools.NO_DATA.equals(priceCell(lv, 0)));
        // A zero-length touch on the first data row opens its detail with that row's contract
        // code.
        touch(lv.getChildAt(1).findViewById(R.id.hv_item), 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(item(lv, 0).ContractID, detail.getStringExtra("code"));

        // back on My quotes, an H5 page's pbNavigator.jumpTo('pageId=801700') reaches the main page
        pickMarket(a, "我的行情");
        // jumpTo starts the main activity with an intent; the next line hands that intent back to
        // the running activity through pause, newIntent and resume, as Android does for an
        // instance already on screen.
        new FunctionNavigator(a).jumpTo("pageId=801700");
        main.pause().newIntent(shadowOf(a).getNextStartedActivity()).resume();
        PbTListView jumped = list(shownMarket(a));
        // After the jump the shown board is the foreign futures board, with its own rows and
        // quotes.
        assertTrue(shownMarket(a) instanceof PbWaiPanFragment);
        await("rows of page 801700 and their quotes", () -> jumped.getChildCount() > 1 && !PbViewTools.NO_DATA.equals(priceCell(jumped, 0)));
    }

    @Test
    public void myQuotesTabAndRefreshIconResubscribeTheShownBoardAndItsRowsShowTheQuotesWithoutAFill() {
        PbWoDeHangQingFragment f = (PbWoDeHangQingFragment) shownMarket(openMarketTab());
        // The board inside My quotes; its request code and list are checked across both tabs.
        PbQiHuoFragment board = (PbQiHuoFragment) f.mCurrentChildFragment;
        PbTListView lv = list(board);
        await("rows drawn", () -> lv.getChildCount() > 1);
        // the 商品期权 tab, its rows drawn before its subscription is answered
        beforeQuotesArrive(() -> {
            ((PbHorizontalListView) f.getView().findViewById(R.id.hlv_listview)).performItemClick(commodityOptionsTab());
            await("商品期权 rows drawn", () -> lv.getChildCount() > 1 && PbViewTools.NO_DATA.equals(priceCell(lv, 0)));
            return null;
        });
        // The first row now belongs to the 商品期权 tab's market rather than to the previous tab's.
        assertEquals(3001, item(lv, 0).MarketID);
        await("商品期权 rows show the subscribed quotes", () -> !PbViewTools.NO_DATA.equals(priceCell(lv, 0)));

        // rows drawn while the quotes are gone, then the title's refresh icon subscribes again
        int before = board.mRequestCode[0];
        beforeQuotesArrive(() -> {
            ((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            await("rows drawn without quotes", () -> PbViewTools.NO_DATA.equals(priceCell(lv, 0)));
            touch(f.getView().findViewById(R.id.img_public_head_right_update), 0);
            return null;
        });
        // Touching the refresh icon issued a new subscription, so the request code changed.
        assertNotEquals(before, board.mRequestCode[0]);
        await("rows show the quotes of the new subscription", () -> !PbViewTools.NO_DATA.equals(priceCell(lv, 0)));
    }

    /** The index of My quotes' 商品期权 tab. */
    private static int commodityOptionsTab() {
        ArrayList<PbMineHQModel> tabs = PbMineHQDataManager.getInstance().getMineHQUserSettingInfos();
        // getAsInt throws if no tab is named 商品期权, failing the test at this point.
        return IntStream.range(0, tabs.size()).filter(i -> "商品期权".equals(tabs.get(i).name)).findFirst().getAsInt();
    }

    @Test
    public void conditionOrderOnACommodityOptionRowOfMyQuotesOpensTheConditionPage() throws Exception {
        // The stub server and a bound futures account are set up before the board opens, since the
        // condition page needs them.
        PbStubServer.start();
        PbCloudBindTest.bindFuturesAccount();
        PbWoDeHangQingFragment f = (PbWoDeHangQingFragment) shownMarket(openMarketTab());
        PbTListView lv = list(f.mCurrentChildFragment);
        await("rows drawn", () -> lv.getChildCount() > 1);
        ((PbHorizontalListView) f.getView().findViewById(R.id.hlv_listview)).performItemClick(commodityOptionsTab());
        await("商品期权 rows and their quotes", () -> lv.getChildCount() > 1 && item(lv, 0).MarketID == 3001
                && !PbViewTools.NO_DATA.equals(priceCell(lv, 0)));
        touch(lv.getChildAt(1).findViewById(R.id.hv_item), LONG_TOUCH);
        // Menu position 4 holds 条件单; clicking it opens the condition page for the row's contract.
        assertEquals("条件单", menu().get(4).getText().toString());
        menu().get(4).performClick();
        Intent page = shadowOf(f.getActivity()).getNextStartedActivity();
        // The page address carries the condition route and the contract code of the long-touched
        // row.
        assertTrue(page.getStringExtra("url").startsWith("web0/modules/condition/index.html#/setCon/3?"));
        assertTrue(page.getStringExtra("url").contains(item(lv, 0).ContractID));
    }

    @Test
    public void searchByCodeByNameAndNoMatch() {
        WatchTestSupport.startApp();
        PbStockSearchActivity a = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get();
        // Searches with the first code of getZLHYCodeList, then with the name of the first result,
        // so both queries are known to match something.
        ArrayList<PbNameTableItem> byCode = PbStockSearchActivity.search(PbGlobalData.getInstance().getZLHYCodeList().get(0));
        assertFalse(byCode.isEmpty());
        ArrayList<PbNameTableItem> byName = PbStockSearchActivity.search(byCode.get(0).ContractName);
        assertFalse(byName.isEmpty());
        // Text that matches no contract makes the empty view visible with the NO_MATCH text.
        a.doSearch("没有这个合约");
        TextView empty = (TextView) a.findViewById(R.id.tv_search_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(PbStockSearchActivity.NO_MATCH, empty.getText().toString());
        assertNotEquals(null, byName.get(0).ContractID);
    }

    @Test
    public void searchRowsPlusAddsToTheWatchlistAndItsMinusOnceStoredRemoves() {
        // The watchlist holds another contract, so cu2501 starts out of it and its row shows +.
        WatchTestSupport.setWatchlist(3100, "m2501");
        PbStockSearchActivity a = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get();
        a.doSearch("cu2501");
        ListView results = (ListView) a.findViewById(R.id.lv_search_result);
        await("a row", () -> results.getChildCount() > 0);
        results.getChildAt(0).findViewById(R.id.tv_search_add).performClick();
        // The button turns to - only after the store has saved the contract.
        await("- once stored", () -> "-".equals(((TextView) results.getChildAt(0).findViewById(R.id.tv_search_add)).getText().toString()));
        assertTrue(PbSelfStockManager.getInstance().isStockExist("cu2501", 3000));
        results.getChildAt(0).findViewById(R.id.tv_search_add).performClick();
        // A second tap removes the contract, and the button goes back to + once the store replies.
        await("+ once removed", () -> "+".equals(((TextView) results.getChildAt(0).findViewById(R.id.tv_search_add)).getText().toString()));
        assertFalse(PbSelfStockManager.getInstance().isStockExist("cu2501", 3000));
    }

    @Test
    public void pickedBoardTakesTheNewThemesColoursWhenTheThemeChanges() {
        // The theme colours are read from the board's root layout and its group bar.
        View board = pickMarket(openMarketTab(), "期货期权").getView();
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_BLACK);
        // Running the main looper lets the work the theme change posted repaint the board.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = ((ColorDrawable) board.findViewById(R.id.ll_hq_qihuo).getBackground()).getColor();
        int groupBar = ((ColorDrawable) board.findViewById(R.id.hlv_listview).getBackground()).getColor();
        int black = PbThemeManager.getInstance().getColorById("c_4_1");
        int blackBar = PbThemeManager.getInstance().getColorById("c_3_1");
        // The white theme is restored before the assertions so a failure does not leave the next
        // test on the black theme.
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
        assertEquals(black, shown);
        assertEquals(blackBar, groupBar);
    }
}
