/*
 * Tests the watchlist page in the main activity: setWatchlist seeds the store with market and code
 * pairs, openWatchlist shows the page, and the helpers compare the price a row shows with field 5
 * of the stored market-data record. Quotes, pushes and store replies arrive asynchronously, so
 * tests wait with await and force layouts before reading rows. The alert and condition order tests
 * go further through the long-touch menu into H5 pages, where the pbE and pbHQ bridges send the
 * same cloud requests the page's script would and the pbWS callback carries the server's answers.
 */
package com.galrero.pbmobile.selfstock;

import static com.galrero.pbmobile.selfstock.WatchTestSupport.await;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.codes;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.dataCount;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.hq;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.layout;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.LONG_TOUCH;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.menu;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.openWatchlist;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.rowOf;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.setWatchlist;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.h5browser.PbPageScript;
import com.galrero.h5browser.PbTestWait;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbCloudBindTest;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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
            // The header setting ids are strings; the first column whose id is "5" is returned.
            if ("5".equals(titles.get(i).id)) {
                return i;
            }
        }
        // An AssertionError with this message fails the test plainly when the setting lacks the
        // column.
        throw new AssertionError("watchlist header setting has no last-price column");
    }

    private static String price(int market, String code) {
        PbStockRecord rec = new PbStockRecord();
        // getHQData takes the market as a short, hence the cast; the value is formatted by the
        // same call the row uses, so it compares directly with the cell text.
        PbHQDataManager.getInstance().getHQData(rec, (short) market, code, false);
        return PbViewTools.getStringByFieldID(rec, 5);
    }

    private static boolean hasQuote(int market, String code) {
        PbStockRecord rec = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(rec, (short) market, code, false);
        // A quote counts as arrived only when a record exists and its last price is not zero.
        return rec.HQRecord != null && rec.HQRecord.nLastPrice != 0;
    }

    private static String priceCell(PbTListView lv, String code) {
        View row = rowOf(lv, code);
        // Returns null when the contract's row is not among the drawn children; otherwise
        // hv_item's children are the columns and priceColumn picks the price cell.
        return row == null ? null
                : ((TextView) ((LinearLayout) row.findViewById(R.id.hv_item)).getChildAt(priceColumn())).getText().toString();
    }

    private static ArrayList<String> shownCodes(PbTListView lv) {
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < dataCount(lv); i++) {
            // The header count is added so index 0 reads the first contract row, not the header.
            out.add(((PbNameTableItem) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).ContractID);
        }
        return out;
    }

    @Test
    public void rowsShowQuotesAndRedrawOnPushAlsoTheTopRowAfterScrolling() {
        // Ten contracts make the list long enough to scroll so that a later row becomes the top
        // row.
        setWatchlist(3000, "cu2501", 3000, "cu2502", 3000, "al2501", 3000, "au2502", 3000, "ag2502",
                3000, "rb2501", 3100, "m2501", 3100, "i2501", 3100, "y2501", 3200, "SR501");
        PbSelfStockFragment f = openWatchlist();
        PbTListView lv = list(f);
        assertEquals(10, dataCount(lv));
        await("quotes", () -> hasQuote(3000, "cu2501") && hasQuote(3000, "cu2502"));
        ((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        layout(lv);
        assertEquals(price(3000, "cu2501"), priceCell(lv, "cu2501"));

        // A trade at 75120 changes cu2501's last price, and the pushed change must reach its row.
        hq().applyTrade((short) 3000, "cu2501", 75120, 1, 0);
        await("cu2501 redrawn on push", () -> price(3000, "cu2501").equals(priceCell(lv, "cu2501")));

        // Scrolled so that cu2502 (data row 1) is the topmost row: it is still subscribed and redrawn.
        layout(lv, 200);
        // Position 2 is data row 1, cu2502, behind the header, and the layouts around the
        // selection apply it before the first visible position is checked.
        lv.setSelection(2);
        layout(lv, 200);
        assertEquals(2, lv.getFirstVisiblePosition());
        hq().applyTrade((short) 3000, "cu2502", 75010, 1, 0);
        await("top row redrawn on push", () -> price(3000, "cu2502").equals(priceCell(lv, "cu2502")));
    }

    @Test
    public void emptyWatchlistShowsAddTipAndSearchOpens() {
        // With no contracts the page shows the add tip and hides the list; both the tip and the
        // search icon open the search page.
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
        // The header cell's id is found by name at runtime: a price column at index 0 gives item2.
        View head = f.getView().findViewById(f.getResources().getIdentifier("item" + (priceColumn() + 2), "id",
                f.getActivity().getPackageName()));

        // Three taps on the price header give two sorted orders and then the store order again;
        // while sorted, the left title button reads 取消排序 instead of 编辑.
        head.performClick();
        assertEquals(Arrays.asList("m2501", "al2501", "cu2501"), shownCodes(lv));
        assertEquals("取消排序", edit.getText().toString());
        head.performClick();
        assertEquals(Arrays.asList("cu2501", "al2501", "m2501"), shownCodes(lv));
        head.performClick();
        assertEquals(Arrays.asList("cu2501", "m2501", "al2501"), shownCodes(lv));
        assertEquals("编辑", edit.getText().toString());

        // Tapping the left button while sorted cancels the sort and restores the store order
        // instead of opening the edit page.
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
        // A tap on the row's name area opens the detail page for y2501.
        rowOf(lv, "y2501").findViewById(R.id.nameLayout).performClick();
        Intent detail = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("y2501", detail.getStringExtra("code"));

        // With no sort active the left title button opens the edit page.
        f.getView().findViewById(R.id.tv_public_head_left).performClick();
        assertEquals(PbSelfStockEditActivity.class.getName(),
                shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the watchlist and long-touches the row of code: its menu opens, and lifting opens no detail. */
    private static PbSelfStockFragment longPressFirstRow(String code) {
        PbSelfStockFragment f = openWatchlist();
        PbTListView lv = list(f);
        // The row must be drawn before it can be touched, since rowOf returns null otherwise.
        await("row shown", () -> rowOf(lv, code) != null);
        touch(rowOf(lv, code).findViewById(R.id.hv_item), LONG_TOUCH);
        assertNull("lifting the long touch opens nothing", shadowOf(f.getActivity()).getNextStartedActivity());
        return f;
    }

    @Test
    public void longPressDeleteRemovesTheRowAfterTheStoreReplies() {
        setWatchlist(3000, "al2501", 3200, "CF501");
        PbSelfStockFragment f = longPressFirstRow("al2501");
        PbTListView lv = list(f);
        // The menu of a stored row offers 删自选 first; the row disappears only once the store
        // replies, leaving CF501 on screen and in the store.
        assertEquals("删自选", menu().get(0).getText().toString());
        menu().get(0).performClick();
        await("row removed", () -> dataCount(lv) == 1);
        assertEquals(Arrays.asList("CF501"), shownCodes(lv));
        assertEquals(Arrays.asList("3200|CF501"), codes());
    }

    /** Long-presses the row of code and picks a menu item; returns the page the app starts. */
    private static Intent longPressMenu(PbSelfStockFragment f, PbTListView lv, String code, int item) {
        // hasQuote is asked with market 3000, so callers pass contracts of that market; the wait
        // ensures the menu opens on a quoted row.
        await("row and quote of " + code, () -> rowOf(lv, code) != null && hasQuote(3000, code));
        touch(rowOf(lv, code).findViewById(R.id.hv_item), LONG_TOUCH);
        // The menu item is chosen through onMenuItemClick with its id rather than a click on the
        // popup button.
        f.onMenuItemClick(item);
        return shadowOf(f.getActivity()).getNextStartedActivity();
    }

    /** The parameters of an H5 page's address (after its route's "?"), as the page reads them. */
    private static Map<String, String> pageParams(Intent page) {
        Map<String, String> params = new HashMap<>();
        String url = page.getStringExtra("url");
        // Splits the text after the first "?" at each "&" and each pair at its first "=":
        // "hqMarket=3000&hqCode=al2501" gives two entries; values are not decoded, and a pair
        // without "=" throws.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return params;
    }

    @Test
    public void alertSetOnThePageOfItsMenuMarksTheRowAndIsPushedAndDoneWhenThePriceReachesItAndAnEmptyPriceIsRefused() throws Exception {
        setWatchlist(3000, "al2501", 3100, "m2501");
        PbStubServer.start();
        // The stub server runs and the saved account is certified before the page opens, since the
        // alert page sends its requests through them.
        PbCloudBindTest.certifyWithTheSavedAccount();
        PbSelfStockFragment f = openWatchlist();
        Intent alertPage = longPressMenu(f, list(f), "al2501", 103); // 预警
        assertTrue(alertPage.getStringExtra("url").startsWith("web0/modules/alerted/index.html#/alert/3?"));
        PbHybridBaseActivity page = PbTestWait.openPage(alertPage);
        // 设置预警 with the price left empty: the page's script refuses it with a message
        PbPageScript.call(page.getPbWebView(), PbPageScript.run(shadowOf(page.getPbWebView()).getLastLoadedUrl(), "setAlert()"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入预警价格", ShadowToast.getTextOfLatestToast());

        // 设置预警, as the page's script sends it: the contract from its address
        Map<String, String> contract = pageParams(alertPage);
        // The request nests JSON as strings: Stock is serialized into conditionValue, which is
        // serialized into the alert, matching what the page's script sends.
        JSONObject stock = new JSONObject();
        stock.put("MarketID", contract.get("hqMarket"));
        stock.put("PBCode", contract.get("hqCode"));
        JSONObject value = new JSONObject();
        value.put("Stock", stock.toJSONString());
        value.put("Price", "20600");
        JSONObject alert = new JSONObject();
        alert.put("type", "3");
        alert.put("conditionValue", value.toJSONString());
        PbEngine pbE = PbTestWait.bridge(page.getPbWebView(), "pbE");
        pbE.cloudTradeRequest("condition/detail", "post", alert.toJSONString());
        // Waits for the pbWS callback matching these strings, the reply that the alert was
        // created.
        assertNotNull(PbTestWait.callbackWith(page.getPbWebView(), "pbWS", "3001", "condId"));

        // back on the watchlist, only the alerted row is marked
        PbTListView lv = list(openWatchlist());
        // Layout runs inside each poll so the row is redrawn with the mark before its visibility
        // is read.
        await("alert marked", () -> {
            layout(lv);
            return rowOf(lv, "al2501").findViewById(R.id.item1_alarm).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, rowOf(lv, "m2501").findViewById(R.id.item1_alarm).getVisibility());

        // the price reaches it: the cloud server pushes the alert (the notice screen opens) and it is no longer undone
        hq().applyTrade((short) 3000, "al2501", 20650, 1, 0);
        // getNextStartedActivity removes each intent it returns, so the array keeps the notice
        // intent once a poll has seen it.
        Intent[] notice = {null};
        await("alert notice", () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(PbYTZDialogManagementActivity.class.getName())) {
                notice[0] = started;
            }
            return notice[0] != null;
        });
        // The notice activity is built from the pushed intent so its dialog text can be checked.
        Robolectric.buildActivity(PbYTZDialogManagementActivity.class, notice[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("沪铝2501 最新价 20650 已触发预警",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ytz_content)).getText().toString());
        pbE.cloudTradeRequest("condition/undonelist?start=1&size=-1&type=3", "get", "");
        // The backslashes match a quote escaped inside a nested JSON string; total 0 means no
        // undone alert remains after the trigger.
        assertNotNull(PbTestWait.callbackWith(page.getPbWebView(), "pbWS", "3001", "total\\\\\\\":0"));
    }

    @Test
    public void conditionOrderSetOnThePageOfItsMenuIsSeenByTheTradeManagerAndListedFromTheTradeDrawerAndAnEmptyTriggerOrPriceIsRefused() throws Exception {
        setWatchlist(3000, "cu2501");
        PbStubServer.start();
        PbCloudBindTest.bindFuturesAccount();
        PbSelfStockFragment f = openWatchlist();
        // Menu id 104 opens the condition page for cu2501 with the route and contract in its
        // address.
        Intent conditionPage = longPressMenu(f, list(f), "cu2501", 104); // 条件单
        assertTrue(conditionPage.getStringExtra("url").startsWith("web0/modules/condition/index.html#/setCon/3?"));
        PbHybridBaseActivity page = PbTestWait.openPage(conditionPage);
        WebView web = page.getPbWebView();
        // 提交条件单 with the trigger price left empty: the page's script refuses it with a message
        PbPageScript.call(web, PbPageScript.run(shadowOf(web).getLastLoadedUrl(), "setCondition()"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入触发价格", ShadowToast.getTextOfLatestToast());
        // with the trigger price typed and 委托价格 left empty: refused as well
        PbPageScript.call(web, PbPageScript.run(shadowOf(web).getLastLoadedUrl(),
                "document.getElementById('trigger').value = '74600'; setCondition()"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入委托价格", ShadowToast.getTextOfLatestToast());
        PbEngine pbE = PbTestWait.bridge(web, "pbE");
        PbHQandTrade pbHQ = PbTestWait.bridge(web, "pbHQ");

        // as the page's script does: the binding of the current trade login, then the order on the
        // contract of its address (the exchange from the contract's detail)
        Map<String, String> contract = pageParams(conditionPage);
        // The current trade login gives the login type used to ask for the bindings, and the bound
        // id from PbBindAccountManager must be among them.
        JSONObject login = (JSONObject) JSONValue.parse(pbHQ.getTradeCurrentConnectionCID());
        pbE.cloudTradeRequest("binding/list?loginType=" + login.getAsString("TradeKey_Login_Type"), "get", "");
        String bindings = PbTestWait.callbackWith(web, "pbWS", "3001", "bindID");
        String bindID = PbBindAccountManager.getInstance().getUserId();
        assertTrue(bindings, bindings.contains(bindID));
        // The exchange code comes from the contract's market detail, as the page takes it, and
        // fills the leg's contract.
        JSONObject detail = (JSONObject) JSONValue.parse(pbHQ.getHQDetail(contract.get("hqMarket"), contract.get("hqCode")));
        assertEquals("SHFE", detail.getAsString("extCode"));
        // One leg of one lot at 74500; its contract part is filled after parsing because it
        // depends on the detail and the address.
        JSONObject leg = (JSONObject) JSONValue.parse("{\"LegID\":0,\"Direction\":\"1\",\"TodayFlag\":\"0\",\"Qty\":1,"
                + "\"Price\":74500,\"PriceType\":\"0\",\"Contract\":{}}");
        ((JSONObject) leg.get("Contract")).put("ExchangeCode", detail.getAsString("extCode"));
        ((JSONObject) leg.get("Contract")).put("ContractCode", contract.get("hqCode"));
        JSONArray legs = new JSONArray();
        legs.add(leg);
        JSONObject value = new JSONObject();
        value.put("TriggerPrice", 74600);
        value.put("AttachObject", legs);
        JSONObject order = new JSONObject();
        order.put("type", "1");
        order.put("bindID", bindID);
        order.put("conditionValue", value.toJSONString());
        // The order is sent with type 1, the bound id and a trigger of 74600, and the pbWS reply
        // must carry a condition id.
        pbE.cloudTradeRequest("condition/detail", "post", order.toJSONString());
        assertNotNull(PbTestWait.callbackWith(web, "pbWS", "3001", "condId"));

        PbYunJYManager yun = PbYunJYManager.getInstance(null);
        // After the query the trade manager must hold exactly one condition order for cu2501 on
        // SHFE with these direction and flag values.
        yun.queryYunConditions(1);
        await("condition order of the page", () -> yun.getYunTradeZSZYJArrayWithCC("SHFE", "cu2501", "1", "0").size() == 1);

        // the trade drawer's condition and stop order lists ask the service for them
        try {
            View menu = PbTradePagesTestSupport.open(802301).findViewById(R.id.pb_newtrade_menu_view);
            menu.findViewById(R.id.trademenu_conditionsheet).performClick();
            PbHybridBaseActivity conditions = PbTestWait.openPage(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            ((PbEngine) PbTestWait.bridge(conditions.getPbWebView(), "pbE"))
                    .cloudTradeRequest("condition/undonelist?start=1&size=-1&type=1", "get", "");
            // The condition list the drawer opens must contain the trigger price and contract just
            // sent.
            assertNotNull(PbTestWait.callbackWith(conditions.getPbWebView(), "pbWS", "3001", "74600", "cu2501"));
            menu.findViewById(R.id.trademenu_stoploss).performClick();
            PbHybridBaseActivity stops = PbTestWait.openPage(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // The stop order entry loads the stopProfit list route, whose request must return a
            // total.
            assertEquals("file:///android_asset/web0/modules/stopProfit/index.html#/mobileList/1",
                    shadowOf(stops.getPbWebView()).getLastLoadedUrl());
            ((PbEngine) PbTestWait.bridge(stops.getPbWebView(), "pbE"))
                    .cloudTradeRequest("condition/undonelist?start=1&size=-1&type=2", "get", "");
            assertNotNull(PbTestWait.callbackWith(stops.getPbWebView(), "pbWS", "3001", "total"));
        } finally {
            PbTradePagesTestSupport.closeOpened();
        }
    }

    @Test
    public void longPressQuickBuyReachesTheQuickTradeDialog() {
        setWatchlist(3000, "rb2501");
        // Menu id 101 is 快买; it opens the quick trade dialog.
        longPressFirstRow("rb2501").onMenuItemClick(101);
        await("quick trade dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The colour a quick-menu button's background shows in the button's present state. */
    private static int shownColour(View button) {
        // Reads pixel (1, 1) of the drawable for the button's present state; the background must
        // resolve to a BitmapDrawable.
        return ((BitmapDrawable) button.getBackground().getCurrent()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void quickMenuButtonsShowNormalPressedAndDisabledApart() {
        // The index row is long-touched so that its quick buy button is disabled next to an
        // enabled delete button.
        setWatchlist(1000, "000001", 3000, "rb2501");
        longPressFirstRow("000001");
        // The latest popup window's content is the menu: child 0 deletes, child 1 buys.
        LinearLayout menu = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View delete = menu.getChildAt(0);
        View quickBuy = menu.getChildAt(1);
        assertFalse("no quick buy for an index", quickBuy.isEnabled());
        int normal = shownColour(delete);
        int disabled = shownColour(quickBuy);
        // setPressed changes the drawable state, so getCurrent returns the pressed image.
        delete.setPressed(true);
        int pressed = shownColour(delete);
        assertNotEquals(normal, disabled);
        assertNotEquals(normal, pressed);
        assertNotEquals(pressed, disabled);
    }

    @Test
    public void indexBarTakesTheNewThemesColourWhenTheThemeChanges() {
        setWatchlist(3000, "cu2501");
        // The index bar's text colour is read while the black theme is active.
        TextView bar = (TextView) openWatchlist().getView().findViewById(R.id.ind_pb_mystock_marquee);
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_BLACK);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = bar.getCurrentTextColor();
        int black = PbThemeManager.getInstance().getColorById("c_1_6");
        // The white theme is restored before the assertion so a failure does not leave the next
        // test on the black theme.
        PbThemeManager.getInstance().changeTheme(PbThemeManager.THEME_WHITE);
        assertEquals(black, shown);
    }
}
