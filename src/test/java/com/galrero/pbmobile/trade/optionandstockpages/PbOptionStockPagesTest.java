/*
 * Robolectric tests open PbTradeDetailActivity through the shared helpers and follow its bottom
 * fragment as the radio buttons switch it between positions, deals and orders. Orders placed with
 * order() before the page opens must show up in its lists. list reads the ListView of whichever
 * fragment is showing, or null while none has a view, so every wait checks for null first.
 * closeOpened in @After ends the pages between tests. The last test calls
 * PbOptionAutoStrategy.getConfirmString directly, and its text depends on the current trade data
 * of the logged-in account.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.clickDialogButton;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.dialogShows;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoStrategy;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Option positions, deals and orders and the stock orders page inside the trade page, and the auto-exercise text. */
@RunWith(RobolectricTestRunner.class)
public class PbOptionStockPagesTest {

    @After
    public void closePages() {
        closeOpened();
    }


    private static ListView list(PbTradeDetailActivity a) {
        View v = bottomFragmentView(a);
        // Null while the container has no fragment view yet; callers inside waitUntil test for
        // null before reading rows.
        return v == null ? null : (ListView) v.findViewById(R.id.lv_option_stock_content);
    }

    @Test
    public void optionBuyTypedAtTheShownAskFillsWithPositionFloatingGainDealAndOrdersWithCancel() throws Exception {
        // an account and a contract (50ETF沽12月2600) only this test trades with; two sells at the bid take the contract
        // from 0.0210 to 0.0208, so its ask is 0.0209, a price whose double worked out from the tick lies a little above
        // the typed one
        int cid = login("6", "300002");
        // The first two orders take the contract's price down; the third, with 0 in place of 1 at
        // the same price, stays open and is cancelled from the orders list at the end.
        order(cid, "SH", "10007002", 1, "0.0001", 1);
        order(cid, "SH", "10007002", 1, "0.0001", 1);
        final String restingNo = order(cid, "SH", "10007002", 0, "0.0001", 1);

        final PbTradeDetailActivity a = loginThroughForm("6", "300002");
        ((EditText) a.findViewById(R.id.tv_contract_name)).setText("10007002");
        // Waiting for the ask to read exactly 0.0209 means the typed price equals the shown ask
        // before the buy is sent.
        waitUntil("ask after the sells", () -> "0.0209".equals(text(a.getWindow().getDecorView(), R.id.tv_sell_price)));
        ((EditText) a.findViewById(R.id.edit_price)).setText("0.0209");
        // Clearing the toasts means the next order-number toast can only come from this buy.
        ShadowToast.reset();
        a.findViewById(R.id.rl_btn_buy).performClick();
        waitUntil("order number", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        // The order number is whatever follows the prefix, later matched against the deal and
        // order rows.
        final String dealNo = ShadowToast.getTextOfLatestToast().substring("委托编号：".length());

        // After the buy the container shows the options positions fragment, with no tab clicked.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof PbQQTradeChiCangFragment);
        waitUntil("position row", () -> list(a) != null && row(list(a), "50ETF沽12月2600") != null);
        GridView header = (GridView) bottomFragmentView(a).findViewById(R.id.gv_position_header);
        // The header is read only after item 2 is no longer "----" and item 1 parses as a number,
        // so the second assert does not race the update.
        waitUntil("money and floating gain", () -> !((String) header.getAdapter().getItem(2)).equals("----")
                && PbTradeDetailUtils.isNumeric((String) header.getAdapter().getItem(1)));
        assertTrue(PbTradeDetailUtils.isNumeric((String) header.getAdapter().getItem(2)));

        a.findViewById(R.id.rb_newtrade_deal).performClick();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof PbQQTradeChengJiaoFragment);
        waitUntil("deal row", () -> orderRow(list(a), dealNo) != null);

        a.findViewById(R.id.rb_newtrade_entrust).performClick();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof PbQQTradeWTFragment);
        waitUntil("resting order row", () -> orderRow(list(a), restingNo) != null);
        // The filled order's row hides its cancel button, while the resting order's row offers
        // one.
        assertEquals(View.GONE, orderRow(list(a), dealNo).findViewById(R.id.tv_option_stock_cancel).getVisibility());
        orderRow(list(a), restingNo).findViewById(R.id.tv_option_stock_cancel).performClick();
        idle();
        assertTrue(dialogShows("撤单确认"));
        // The cancel dialog must name the resting order's number as well as its title.
        assertTrue(dialogShows(restingNo));
        clickDialogButton("确认");
        waitUntil("cancel reply", () -> "撤单请求已发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled order stays in the list, now showing "已撤单".
        waitUntil("cancelled row", () -> orderRow(list(a), restingNo) != null
                && find(orderRow(list(a), restingNo), "已撤单", true) != null);
    }

    @Test
    public void stockOrdersCancelAfterConfirmation() throws Exception {
        int cid = login("0", "100001");
        final String orderNo = order(cid, "SH", "600000", 0, "1.00", 100);

        // Page 802101 opens for the account logged in just above, with the order already placed.
        final PbTradeDetailActivity a = open(802101);
        a.findViewById(R.id.rb_newtrade_entrust).performClick();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof PbZQTradeWTFragment);
        // the row's button shows once its status check answers on the main thread; a row laid out
        // anew (other orders of the account above it) starts without it, so the same row is checked
        final View[] row = new View[1];
        // Each poll fetches the row again, sleeps 50 ms and idles so replies from other threads
        // reach the main thread; the array lets the lambda hand the found row to the code after
        // the wait.
        waitUntil("cancel button of the order", () -> {
            row[0] = orderRow(list(a), orderNo);
            Thread.sleep(50);
            idle();
            return row[0] != null && row[0].findViewById(R.id.tv_option_stock_cancel).getVisibility() == View.VISIBLE;
        });
        assertNotNull(find(row[0], "浦发银行", false));
        assertNotNull(find(row[0], "买入", true));
        row[0].findViewById(R.id.tv_option_stock_cancel).performClick();
        idle();
        assertTrue(dialogShows("撤单确认"));
        assertTrue(dialogShows(orderNo));
        assertTrue(dialogShows("撤单数量:"));
        clickDialogButton("确认");
        waitUntil("cancel reply", () -> "撤单请求已发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stockDealShowsTheContractDecimalsTheCostTheClockTimeAndTakesPriceTimesShares() throws Exception {
        // a credit account (a stock account) only this test trades with, so its lists start empty
        final PbTradeDetailActivity a = loginThroughForm("5", "200001");
        final View root = a.getWindow().getDecorView();
        ((EditText) a.findViewById(R.id.tv_contract_name)).setText("510050");
        // Both the ask and the available money must parse as numbers before they are kept as the
        // baseline.
        waitUntil("quote and money", () -> PbTradeDetailUtils.isNumeric(text(root, R.id.tv_sell_price))
                && PbTradeDetailUtils.isNumeric(text(root, R.id.tv_avaliable)));
        final String available = text(root, R.id.tv_avaliable);
        String ask = text(root, R.id.tv_sell_price);
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("100");
        Date ordered = new Date();
        a.findViewById(R.id.rl_btn_buy).performClick();
        final ListView positions = (ListView) a.findViewById(R.id.lv_qh_cc);
        // Waiting until the available money changes makes sure the figure read next already
        // includes this buy.
        waitUntil("position and money", () -> row(positions, "50ETF") != null && !available.equals(text(root, R.id.tv_avaliable)));
        assertEquals(ask, text(row(positions, "50ETF"), R.id.tv_cc_item_cost));
        // Expected money is available minus ask × 100 at scale 2, e.g. 100000.00 − 2.500 × 100 =
        // 99750.000, giving "99750.00"; setScale(2) without a rounding mode throws if the result
        // would need rounding.
        assertEquals(new BigDecimal(available).subtract(new BigDecimal(ask).multiply(new BigDecimal(100))).setScale(2).toPlainString(),
                text(root, R.id.tv_avaliable));

        a.findViewById(R.id.rb_newtrade_deal).performClick();
        waitUntil("deal row", () -> list(a) != null && row(list(a), "50ETF") != null);
        View deal = row(list(a), "50ETF");
        // The deal row must show the same ask text that the position row showed as its cost.
        assertNotNull(find(deal, ask, true));
        boolean clockTime = false;
        // Every second from one second before the order to one second after now is formatted as
        // HHmmss, since the fill time may fall in any of them; one match is enough.
        for (long t = ordered.getTime() - 1000; t < new Date().getTime() + 1000; t += 1000) {
            clockTime |= find(deal, new SimpleDateFormat("HHmmss", Locale.US).format(new Date(t)), true) != null;
        }
        assertTrue(clockTime);
    }

    @Test
    public void autoExerciseConfirmTextFollowsScopeAndCounterType() throws Exception {
        login("6", "300001");
        // priority "4" gives the per-contract text; the newline at the end of optionName does not
        // appear in the expected contract line.
        PbOptionAutoStrategy s = new PbOptionAutoStrategy();
        s.isOption = true;
        s.strategyPriority = "4";
        s.optionName = "50ETF购12月2600\n";
        s.hqCode = "10007001";
        s.strategyName = "实值行权";
        s.strategyType = "2";
        s.strategyValue = "5";
        s.optionExerciseAmount = "10";
        assertEquals("行权范围:按合约\n合约代码:50ETF购12月2600(10007001)\n策略:实值行权\n实值比例大于等于 5 %即行权\n行权数量: 10 \n",
                s.getConfirmString());

        // This changes the shared trade data of the logged-in account; with mJYGT "2" the
        // per-contract text leaves out the amount line.
        PbJYDataManager.getInstance().getCurrentTradeData().mJYGT = "2";
        assertFalse(s.getConfirmString().contains("行权数量"));
        // With priority "1" the text switches to the contract-type scope with market and type
        // lines, and the amount line shows again even though mJYGT is still "2".
        s.strategyPriority = "1";
        s.tradeMarket = "SHQQ-A";
        s.optionType = "C";
        assertTrue(s.getConfirmString().startsWith("行权范围:按合约类型\n市场: 上海股票期权 \n合约类型: 认购 \n"));
        assertTrue(s.getConfirmString().endsWith("行权数量: 10 \n"));
    }
}
