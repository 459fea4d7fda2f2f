/*
 * Tests long-press rows on the 行情 tab's boards or on the watchlist, choose 快买 (menu item 1) or 快卖
 * (item 2), check the PbQuickTradeDialog that opens, confirm it and wait for the order number the
 * page shows. price reads a quote field from the cached quote data and held sums long positions
 * from the account's trade data. Quotes are moved directly through hq() and positions are
 * refreshed through Request_HoldStock, so every wait has a known target. The sell test also logs a
 * stock account in after the futures one and checks that a stock sale only closes.
 */
package com.galrero.pbmobile.trade.quick;

import static com.galrero.pbmobile.selfstock.WatchTestSupport.LONG_TOUCH;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.hq;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.menu;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.openMarketTab;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.openWatchlist;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.pickMarket;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.priceCell;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.rowOf;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.setWatchlist;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.touch;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick buy and sell from the rows of the 行情 tab's boards and of the watchlist: the quick-trade dialog, the order, and the order number shown by the page. */
@RunWith(RobolectricTestRunner.class)
public class PbQuickTradeTest {

    private static String price(PbNameTableItem item, int field) {
        PbStockRecord record = new PbStockRecord();
        // A fresh record is filled from the quote data cached for the row's market and contract,
        // then the given field is formatted as text.
        PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, false);
        return PbViewTools.getStringByFieldID(record, field);
    }

    /** The quick-trade dialog opened last, after its title is checked. */
    private static Dialog quickDialog(String title) {
        // Idling first lets the menu click's dialog open, so the latest dialog is the one it
        // opened.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PbQuickTradeDialog);
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_quick_trade_title)).getText().toString());
        return dialog;
    }

    /** Confirms the quick-trade dialog; the page that opened it shows the order number. */
    private static void confirm(Dialog dialog) throws Exception {
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_quick_trade_confirm).performClick();
        // The dialog is closed at once on confirm, before any reply to the order arrives.
        assertFalse(dialog.isShowing());
        waitUntil("order number from the page", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().matches("委托编号：\\d+"));
    }

    /** 快买 of the first row of a board, confirmed; returns the row. */
    private static PbNameTableItem quickBuyFirstRow(Fragment board) throws Exception {
        ListView lv = (ListView) board.getView().findViewById(R.id.listView_right);
        // Row 1 is used both as an adapter item and as a laid-out child, so the wait needs both
        // before reading it.
        waitUntil("first board row", () -> lv.getItemAtPosition(1) instanceof PbNameTableItem && lv.getChildAt(1) != null);
        final PbNameTableItem item = (PbNameTableItem) lv.getItemAtPosition(1);
        // The long press waits until field 73 parses as a number, so the row's quote has arrived
        // before the dialog reads it.
        waitUntil("quote of the row", () -> PbTradeDetailUtils.isNumeric(price(item, 73)));
        touch(lv.getChildAt(1).findViewById(R.id.hv_item), LONG_TOUCH);
        assertEquals("快买", menu().get(1).getText().toString());
        menu().get(1).performClick();
        confirm(quickDialog("快买"));
        return item;
    }

    @Test
    public void quickBuyOnTheFuturesBoardThenOnTheFuturesOptionBoardEachAnswersOnItsBoardWhoseRowsFollowTheNextFill() throws Exception {
        login("8", "800001");
        PbFirstMainActivity main = openMarketTab();
        quickBuyFirstRow(pickMarket(main, "期货"));

        Fragment board = pickMarket(main, "期货期权");
        PbNameTableItem item = quickBuyFirstRow(board);
        ListView lv = (ListView) board.getView().findViewById(R.id.listView_right);
        // the next fill, one tick above the last: the row shows it
        double next = hq().getPrices(item.MarketID, item.ContractID)[2];
        hq().applyTrade(item.MarketID, item.ContractID, next, 1, 0);
        // The cell text is parsed back to a double, so it is compared with the fill price within
        // 1e-6 rather than exactly.
        waitUntil("row redrawn with the fill", () -> PbTradeDetailUtils.isNumeric(priceCell(lv, 0))
                && Math.abs(Double.parseDouble(priceCell(lv, 0)) - next) < 1e-6);
    }

    /** The long position of code in the account's held rows the app keeps, 0 when none. */
    private static int held(int cid, String code) {
        JSONObject hold = PbJYDataManager.getInstance().getCurrentTradeData(cid).GetHoldStock();
        int total = 0;
        // A null hold result counts as an empty list, giving 0.
        for (Object row : hold == null ? new JSONArray() : (JSONArray) hold.get("data")) {
            JSONObject r = (JSONObject) row;
            // Only rows whose field 63 equals the code and whose field 112 is "0" add their field
            // 137, e.g. two such al2501 rows with "1" and "2" give 3.
            if (code.equals(r.getAsString("63")) && "0".equals(r.getAsString("112"))) {
                total += Integer.parseInt(r.getAsString("137"));
            }
        }
        return total;
    }

    @Test
    public void quickSellOfAPositionOpenedTodayClosesTodayWhereTheMarketHasItAndPlainlyElsewhereAndAStockSaleOnlyCloses() throws Exception {
        int cid = login("8", "800001");
        // Both orders are placed before the watchlist opens; Request_HoldStock then refreshes the
        // rows that held reads.
        order(cid, "SHFE", "al2501", 0, "99999", 1);
        order(cid, "DCE", "m2501", 0, "99999", 1);
        PbJYDataManager.getInstance().Request_HoldStock(cid, 0, 0, null, null);
        waitUntil("positions", () -> held(cid, "al2501") > 0 && held(cid, "m2501") > 0);
        // The count is kept so the final wait can require exactly one lot fewer after the two
        // quick sells.
        int before = held(cid, "al2501");
        setWatchlist(3000, "al2501", 3100, "m2501");
        ListView lv = (ListView) openWatchlist().getView().findViewById(R.id.lv_pb_mystock_listview);

        // Each pair holds a code and the prefix its sell dialog must show: 平今 for al2501 on SHFE,
        // 平仓 for m2501 on DCE.
        String[][] expected = {{"al2501", "平今"}, {"m2501", "平仓"}};
        for (String[] e : expected) {
            waitUntil("row of " + e[0], () -> rowOf(lv, e[0]) != null);
            touch(rowOf(lv, e[0]).findViewById(R.id.hv_item), LONG_TOUCH);
            menu().get(2).performClick();
            Dialog dialog = quickDialog("快卖");
            assertTrue(e[0], ((TextView) dialog.findViewById(R.id.tv_quick_trade_offset)).getText().toString().startsWith(e[1] + "（可平 "));
            confirm(dialog);
        }
        // Holdings are queried again so held reads rows updated after the sells.
        PbJYDataManager.getInstance().Request_HoldStock(cid, 0, 0, null, null);
        waitUntil("one lot of al2501 closed", () -> held(cid, "al2501") == before - 1);

        // a stock sale from the 股票 board always closes: with no 601318 held the dialog has nothing to sell and sends nothing
        login("0", "100001");
        ListView stocks = (ListView) pickMarket(openMarketTab(), "股票").getView().findViewById(R.id.listView_right);
        waitUntil("row of 601318", () -> stocks.getChildCount() > 1);
        // Rows from 1 on are searched for 601318; getAsInt throws if no such row is laid out.
        int row = IntStream.range(1, stocks.getChildCount()).filter(i -> stocks.getItemAtPosition(i) instanceof PbNameTableItem
                && "601318".equals(((PbNameTableItem) stocks.getItemAtPosition(i)).ContractID)).findFirst().getAsInt();
        touch(stocks.getChildAt(row).findViewById(R.id.hv_item), LONG_TOUCH);
        menu().get(2).performClick();
        Dialog dialog = quickDialog("快卖");
        // With nothing held the dialog offers to close 0.
        assertEquals("平仓（可平 0）", ((TextView) dialog.findViewById(R.id.tv_quick_trade_offset)).getText().toString());
        dialog.findViewById(R.id.btn_quick_trade_confirm).performClick();
        // Confirming with nothing to close leaves the dialog open and shows this toast, with no
        // order sent.
        assertEquals("请输入委托价格和数量", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_quick_trade_cancel).performClick();
    }
}
