/*
 * Drives the futures order page end to end under Robolectric. Before each test, setup resets two
 * order preferences, logs account 800001 in through the login form and keeps the order page that
 * the login opens. Tests type a contract code and wait for its quote, then click price, quantity,
 * order, position, order-list, keyboard and drawer views. They check the texts, preferences,
 * toasts, dialogs and started intents that follow. Quotes and trade replies arrive from other
 * threads and show only once the main looper runs, so every wait goes through waitUntil.
 * closePages destroys every page a test opened.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.clickDialogButton;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.dialogShows;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The futures order screen (page 802301) a futures login through the form opens, against the market-data and trade stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeDetailActivityTest {

    /**
     * Runs after each test, also after a failing one, so extra pages are destroyed too: the second
     * page of the stock-account test and the one the drawer test opens.
     */
    @After
    public void closePages() {
        closeOpened();
    }

    /**
     * The page under test; the stock-account test replaces it after logging in another account.
     */
    private PbTradeDetailActivity a;
    /**
     * Decor view of the page, the root that text() searches; it must be taken again whenever a is
     * replaced.
     */
    private View root;

    /**
     * Preferences outlive a test, and the three-key test stores 1 in QHOrderUiStyle, so both order
     * settings are put back to 0 here before the page is built.
     */
    @Before
    public void setUp() throws Exception {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", 0);
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        // Returns the order page the form login opened, already taken through setup by the support
        // class.
        a = loginThroughForm("8", "800001");
        root = a.getWindow().getDecorView();
    }

    /**
     * Types the code into the contract field and waits until the order manager holds a record and
     * the ask field reads as a number, since the price tests parse that text with BigDecimal.
     */
    private void chooseContract(String code) throws Exception {
        ((EditText) a.findViewById(R.id.tv_contract_name)).setText(code);
        waitUntil("quote of " + code, () -> a.getOrderManager().mOptionData != null
                && PbTradeDetailUtilsNumeric(text(root, R.id.tv_sell_price)));
    }

    /**
     * Wraps the page utility's numeric check, so a field without a number keeps waitUntil polling
     * instead of throwing inside new BigDecimal.
     */
    private static boolean PbTradeDetailUtilsNumeric(String s) {
        return com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils.isNumeric(s);
    }

    /**
     * Position list of the page; row() lays it out before reading its children.
     */
    private ListView positions() {
        return (ListView) a.findViewById(R.id.lv_qh_cc);
    }

    @Test
    public void accountBarAndTheQuoteOfATypedContract() throws Exception {
        // The money fields fill in some time after login, so the test waits for a number before it
        // checks the tags and the account name.
        waitUntil("money", () -> PbTradeDetailUtilsNumeric(text(root, R.id.tv_avaliable)));
        assertEquals("可用:", text(root, R.id.tv_avaliable_tag));
        assertEquals("权益:", text(root, R.id.tv_equity_tag));
        assertEquals("800001", text(root, R.id.tv_pb_trade_account_name));

        chooseContract("m2501");
        PbStockRecord record = a.getOrderManager().mOptionData;
        // Once the quote is in, the contract field shows the display name instead of the typed
        // code.
        assertEquals("豆粕2501", ((EditText) a.findViewById(R.id.tv_contract_name)).getText().toString());
        // Field 73 of the record feeds both the ask field and the buy button's price, and field 72
        // feeds the bid field.
        assertEquals(PbViewTools.getStringByFieldID(record, 73), text(root, R.id.tv_sell_price));
        assertEquals(PbViewTools.getStringByFieldID(record, 72), text(root, R.id.tv_buy_price));
        assertEquals(PbViewTools.getStringByFieldID(record, 73), text(root, R.id.tv_btn_buy_price));
        // The price field starts with the 对手价 label rather than a number, and the quantity starts
        // at 1.
        assertEquals("对手价", text(root, R.id.edit_price));
        assertEquals("1", text(root, R.id.edit_quantity));
    }

    @Test
    public void priceAndQuantityStepByOneTickAndOneLot() throws Exception {
        chooseContract("m2501");
        // The test expects a one-unit step for m2501: with an ask of 3000, one add gives 3001 and
        // two reduces from there give 2999.
        BigDecimal ask = new BigDecimal(text(root, R.id.tv_sell_price));
        a.findViewById(R.id.iv_add_price).performClick();
        assertEquals(ask.add(BigDecimal.ONE).toPlainString(), text(root, R.id.edit_price));
        // Once the field holds a number, the buy button shows that number instead of the quote.
        assertEquals(text(root, R.id.edit_price), text(root, R.id.tv_btn_buy_price));
        a.findViewById(R.id.iv_reduce_price).performClick();
        a.findViewById(R.id.iv_reduce_price).performClick();
        assertEquals(ask.subtract(BigDecimal.ONE).toPlainString(), text(root, R.id.edit_price));

        a.findViewById(R.id.iv_add_quantity).performClick();
        assertEquals("2", text(root, R.id.edit_quantity));
        // Two reduces from 2 end at 1, not 0, so the quantity stops at one lot.
        a.findViewById(R.id.iv_reduce_quantity).performClick();
        a.findViewById(R.id.iv_reduce_quantity).performClick();
        assertEquals("1", text(root, R.id.edit_quantity));
    }

    @Test
    public void overPriceMovesTheButtonPricesOneTickPastTheQuote() throws Exception {
        chooseContract("m2501");
        BigDecimal ask = new BigDecimal(text(root, R.id.tv_sell_price));
        BigDecimal bid = new BigDecimal(text(root, R.id.tv_buy_price));
        // The btn_kb_cyj key lives in the price keyboard popup. It sets the buy button one unit
        // above the ask and the sell button one unit below the bid: with bid 2999 and ask 3000
        // they read 3001 and 2998.
        getPriceKeyboardView().findViewById(R.id.btn_kb_cyj).performClick();
        assertEquals(ask.add(BigDecimal.ONE).toPlainString(), text(root, R.id.tv_btn_buy_price));
        assertEquals(bid.subtract(BigDecimal.ONE).toPlainString(), text(root, R.id.tv_btn_sell_price));
    }

    @Test
    public void buyOpenTradesSellCloseClosesAndClosableAmountsFollow() throws Exception {
        // 豆油 is traded by this test only, so its position starts empty.
        chooseContract("y2501");
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("2");
        a.findViewById(R.id.rl_btn_buy).performClick();
        // The order reply shows as a toast starting with 委托编号：, and the position row can appear
        // later, so the two are waited for separately.
        waitUntil("order number", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        waitUntil("position of 2 lots", () -> row(positions(), "豆油2501") != null
                && "2".equals(text(row(positions(), "豆油2501"), R.id.tv_cc_item_available)));
        assertEquals("多", text(row(positions(), "豆油2501"), R.id.tv_cc_item_direction));

        View row = row(positions(), "豆油2501");
        // Clicking the position row selects it. The manager's m2Key3CheckModule becomes 202, and
        // the sellable tag and amount switch to 可卖平 and the 2 lots held; idle() runs the posted
        // updates first.
        positions().performItemClick(row, positions().getPositionForView(row), 0);
        idle();
        assertEquals(202, a.getOrderManager().m2Key3CheckModule);
        assertEquals("可卖平", text(root, R.id.tv_avaliable_amount_to_sell_tag));
        assertEquals("2", text(root, R.id.tv_avaliable_amount_to_sell));

        ((EditText) a.findViewById(R.id.edit_quantity)).setText("1");
        // Selling 1 lot with the row selected closes it, so the sellable amount goes from 2 to 1
        // and the row's amount follows.
        a.findViewById(R.id.rl_btn_sell).performClick();
        waitUntil("one lot closed", () -> "1".equals(text(root, R.id.tv_avaliable_amount_to_sell)));
        assertEquals("1", text(row(positions(), "豆油2501"), R.id.tv_cc_item_amount));
    }

    @Test
    public void stockAccountSellsOnlyWhatItHoldsWhichItShowsAsSellable() throws Exception {
        // 600519 is traded by this test only, so the stock account starts holding none
        closeOpened();
        // Logs in account 100001 with type 0 instead; the futures page is closed first and root is
        // taken again from the new page.
        a = loginThroughForm("0", "100001");
        root = a.getWindow().getDecorView();
        chooseContract("600519");
        // Nothing is held yet, so the sellable amount is 0 and a sale of 100 is refused with a
        // dialog that must be confirmed before the next order.
        assertEquals("0", text(root, R.id.tv_avaliable_amount_to_sell));
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("100");
        a.findViewById(R.id.rl_btn_sell).performClick();
        waitUntil("the unheld sale refused", () -> dialogShows("可平仓数量不足"));
        clickDialogButton("确认");

        ((EditText) a.findViewById(R.id.edit_quantity)).setText("100");
        // The quantity is typed again before each press so that every order is for exactly 100.
        orderNumberAfter(R.id.rl_btn_buy);
        waitUntil("100 held, 100 sellable", () -> "可卖平".equals(text(root, R.id.tv_avaliable_amount_to_sell_tag))
                && "100".equals(text(root, R.id.tv_avaliable_amount_to_sell)));
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("100");
        orderNumberAfter(R.id.rl_btn_sell);
        // Selling the whole holding removes its row from the position list instead of leaving a
        // row of zero.
        waitUntil("the holding sold", () -> row(positions(), "贵州茅台") == null);
    }

    /** Presses an order button and returns the number of the order from the page's toast. */
    private String orderNumberAfter(int button) throws Exception {
        // Clears earlier toasts so that the wait cannot match an order-number toast left by a
        // previous order.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitUntil("order number", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        // Removes the prefix; for example, a toast reading 委托编号：12 gives "12".
        return ShadowToast.getTextOfLatestToast().substring("委托编号：".length());
    }

    private ListView orders() {
        // Returns null until the bottom fragment exists and has a view; orderRow accepts null, so
        // waits keep polling.
        return bottomFragmentView(a) == null ? null : (ListView) bottomFragmentView(a).findViewById(R.id.lv_option_stock_content);
    }

    @Test
    public void clearedPriceIsRefusedBeforeTheConfirm() throws Exception {
        // Turns the confirm dialog back on (every login turns it off), so the test can show that
        // the empty-price check comes before that dialog.
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
        chooseContract("m2501");
        ((EditText) a.findViewById(R.id.edit_price)).setText("2900");
        ((EditText) a.findViewById(R.id.edit_price)).setText("");
        // A price was typed and then cleared, so the field is empty rather than holding the 对手价
        // label.
        a.findViewById(R.id.rl_btn_sell).performClick();
        // The refusal comes as a toast, and no 委托确认 dialog is shown.
        assertEquals("请输入委托价格", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShows("委托确认"));
    }

    @Test
    public void cancellableListsOnlyTheRestingOrderWhichIsCancelled() throws Exception {
        chooseContract("m2501");
        // The first buy, at the quoted price, fills; the second, typed at 100, stays open, so only
        // the second should be listed as cancellable.
        final String filledNo = orderNumberAfter(R.id.rl_btn_buy);
        ((EditText) a.findViewById(R.id.edit_price)).setText("100");
        // A typed price leaves mSellWTPriceMode at -1, so the next buy goes out at 100 and not at
        // the quote.
        assertEquals(-1, a.getOrderManager().mSellWTPriceMode);
        final String orderNo = orderNumberAfter(R.id.rl_btn_buy);

        a.findViewById(R.id.rb_newtrade_entrust).performClick();
        // Under the 委托 tab both orders are listed; under the cancellable tab only the open one may
        // be.
        waitUntil("filled order under 委托", () -> orderRow(orders(), filledNo) != null && orderRow(orders(), orderNo) != null);
        a.findViewById(R.id.rb_newtrade_cancellable).performClick();
        waitUntil("resting order row", () -> orderRow(orders(), orderNo) != null);
        assertNull(orderRow(orders(), filledNo));
        View row = orderRow(orders(), orderNo);
        // The row must contain 已报 as the exact text of a visible TextView.
        assertNotNull(find(row, "已报", true));
        View cancel = row.findViewById(R.id.tv_option_stock_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        idle();
        assertTrue(dialogShows("撤单确认"));
        // The confirm dialog names the order number it cancels.
        assertTrue(dialogShows(orderNo));
        clickDialogButton("确认");
        // The toast only says that the request was sent. The test then polls the current account's
        // GetDRWT data until the entry whose field 65 equals the order number has field 156 equal
        // to "3"; if no such entry exists yet, it keeps polling.
        waitUntil("cancel reply", () -> "撤单请求已发送成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("order cancelled", () -> {
            for (Object o : (net.minidev.json.JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data")) {
                if (orderNo.equals(((net.minidev.json.JSONObject) o).getAsString("65"))) {
                    return "3".equals(((net.minidev.json.JSONObject) o).getAsString("156"));
                }
            }
            return false;
        });
    }

    @Test
    public void threeKeyLabelsTradeStyleThemeAndFakFokMarker() throws Exception {
        chooseContract("m2501");
        // Opens a position first, so the page has a position row before the style changes.
        a.findViewById(R.id.rl_btn_buy).performClick();
        waitUntil("position row", () -> row(positions(), "豆粕2501") != null);

        View menu = a.findViewById(R.id.pb_newtrade_menu_view);
        // The three_key_style item stores QHOrderUiStyle 1 and relabels the page: a close button
        // appears, buy and sell become 加多 and 锁仓, and the transaction type row is hidden.
        menu.findViewById(R.id.three_key_style).performClick();
        idle();
        assertEquals(1, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_btn_close).getVisibility());
        assertEquals("加多", text(root, R.id.tv_trade_method_buy));
        assertEquals("锁仓", text(root, R.id.tv_trade_method_sell));
        assertEquals(View.GONE, a.findViewById(R.id.rl_transaction_type).getVisibility());

        menu.findViewById(R.id.rb_black_theme).performClick();
        idle();
        assertTrue(PbThemeManager.getInstance().isBlackTheme());
        // the page and its account bar take the black theme's own colours, their text readable on them
        assertTrue(ColorUtils.calculateContrast(((TextView) a.findViewById(R.id.tv_contract_name)).getCurrentTextColor(),
                ((ColorDrawable) a.findViewById(R.id.rl_newtrade_parent).getBackground()).getColor()) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(((TextView) a.findViewById(R.id.tv_equity_tag)).getCurrentTextColor(),
                ((ColorDrawable) a.findViewById(R.id.rl_account_status).getBackground()).getColor()) >= 3);
        menu.findViewById(R.id.rb_white_theme).performClick();
        idle();
        // The white theme is back before the FAK and FOK checks.
        assertFalse(PbThemeManager.getInstance().isBlackTheme());

        View marker = a.findViewById(R.id.iv_fok_fak_container);
        // The marker is hidden while neither FAK nor FOK is chosen. FAK shows it and selects FAK,
        // FOK switches the choice (FAK unselected, marker still shown), and pressing FOK again
        // turns the choice off and hides the marker.
        assertEquals(View.GONE, marker.getVisibility());
        View keyboard = getPriceKeyboardView();
        keyboard.findViewById(R.id.btn_kb_fak).performClick();
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertTrue(keyboard.findViewById(R.id.btn_kb_fak).isSelected());
        keyboard.findViewById(R.id.btn_kb_fok).performClick();
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertFalse(keyboard.findViewById(R.id.btn_kb_fak).isSelected());
        keyboard.findViewById(R.id.btn_kb_fok).performClick();
        assertEquals(View.GONE, marker.getVisibility());
    }

    private View getPriceKeyboardView() throws Exception {
        // Reads the private priceKeyboard PopupWindow by reflection and returns its content view;
        // renaming that field breaks these tests at run time, not at compile time.
        java.lang.reflect.Field f = PbTradeDetailActivity.class.getDeclaredField("priceKeyboard");
        f.setAccessible(true);
        return ((android.widget.PopupWindow) f.get(a)).getContentView();
    }

    @Test
    public void drawerItemsOpenTheirPagesAndLogoutAsksThenLogsOut() throws Exception {
        View menu = a.findViewById(R.id.pb_newtrade_menu_view);
        // Each pair is a drawer item and the page id whose registered activity the item must
        // start.
        int[][] items = {{R.id.trademenu_funddetail, 902307}, {R.id.trademenu_settlement, 802309},
                {R.id.trademenu_password, 802004}, {R.id.trademenu_exercise, 802310}, {R.id.trademenu_autohedge, 802311},
                {R.id.trademenu_banktransfer, 902308}, {R.id.trademenu_tradesetting, 805006}, {R.id.trademenu_homepage, 902000}};
        for (int[] item : items) {
            menu.findViewById(item[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent of its own click.
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(PbUIManager.getInstance().getUIListener(item[1]).mActivityClass.getName(),
                    started.getComponent().getClassName());
            // The intent also carries the page id itself.
            assertEquals(item[1], started.getIntExtra("pageId", 0));
        }
        // After the clicks the page is finishing.
        assertTrue(a.isFinishing());
        // The stop-loss and condition items are visible only when cloud trade is reported as
        // supported for the arguments -1, -1.
        boolean cloud = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
        assertEquals(cloud ? View.VISIBLE : View.GONE, menu.findViewById(R.id.trademenu_stoploss).getVisibility());
        assertEquals(cloud ? View.VISIBLE : View.GONE, menu.findViewById(R.id.trademenu_conditionsheet).getVisibility());

        // A new page is opened because a is already finishing.
        PbTradeDetailActivity b = open(802301);
        b.findViewById(R.id.pb_newtrade_menu_view).findViewById(R.id.trademenu_exitaccount).performClick();
        idle();
        assertTrue(dialogShows("确认退出该账号吗？"));
        // Confirming clears the current user, starts page 802002 and finishes the page.
        clickDialogButton("确定");
        assertNull(PbJYDataManager.getInstance().getCurrentUser());
        Intent login = shadowOf(b).getNextStartedActivity();
        assertEquals(802002, login.getIntExtra("pageId", 0));
        assertTrue(b.isFinishing());
    }
}
