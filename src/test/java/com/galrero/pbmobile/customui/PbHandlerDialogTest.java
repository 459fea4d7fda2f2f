/*
 * Drives the trade pages to check two kinds of notice raised around orders. The first is the
 * risk-notice dialogs that the trade server's replies bring up after a buy and a sell. The second
 * is the futures order banner, which is shown or withheld according to a saved setting while
 * PbMyTradeSettingActivity is open. Logins, page opening and waits go through
 * PbTradePagesTestSupport, and closeOpened after each test closes what it opened, so later tests
 * do not inherit pages. Dialogs are matched by their text, and the banner is recognised as the
 * latest popup whose content holds qh_pop_msg.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.PbTestWait;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.PbCoreTestSupport;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbHandlerDialogTest {

    @After
    public void closePages() {
        PbTradePagesTestSupport.closeOpened();
    }

    /** The latest popup when it is the order banner, or null. */
    private static PopupWindow banner() {
        // The shadow returns whatever popup the app created last; the qh_pop_msg lookup turns any
        // other popup into null, so callers can poll for the banner alone.
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return latest != null && latest.getContentView().findViewById(R.id.qh_pop_msg) != null ? latest : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void riskNoticesOfTheTradeServerShowTheirDialogAfterOrders() throws Exception {
        // 800002 (100000, warning line 80 %) and PTA501 are traded by this test only
        PbTradeDetailActivity a = PbTradePagesTestSupport.loginThroughForm("8", "800002");
        ((EditText) a.findViewById(R.id.tv_contract_name)).setText("TA501");
        // The order is not placed until the contract's data is loaded and the sell-price field
        // holds a number, meaning the TA501 quote has arrived.
        PbTradePagesTestSupport.waitUntil("quote", () -> a.getOrderManager().mOptionData != null
                && PbTradeDetailUtils.isNumeric(PbTradePagesTestSupport.text(a.getWindow().getDecorView(), R.id.tv_sell_price)));
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("4");
        a.findViewById(R.id.rl_btn_buy).performClick();
        // Both texts must be present at the same time. Confirm is then pressed, so the second
        // order starts with this notice answered.
        PbTradePagesTestSupport.waitUntil("risk degree notice", () -> PbTradeTestSupport.dialogShows("风险提示通知")
                && PbTradeTestSupport.dialogShows("已超过预警线80%"));
        PbTradeTestSupport.clickDialogButton("确认");

        // a sell opened at a low limit fills at the bid, for more than the money left
        ((EditText) a.findViewById(R.id.edit_price)).setText("800");
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("1");
        // A sell of one lot with the price field set to 800.
        a.findViewById(R.id.rl_btn_sell).performClick();
        PbTradePagesTestSupport.waitUntil("available money notice", () -> PbTradeTestSupport.dialogShows("风险提示通知")
                && PbTradeTestSupport.dialogShows("已低于零"));
    }

    @Test
    public void futuresOrderPushShowsTopBannerOnlyWhenTheSettingIsOn() throws Exception {
        // The id returned by login is passed on to both the pushed order request and the
        // processPopWindow call, tying them to this login.
        int cid = PbTradePagesTestSupport.login("8", "800001");
        // the trade settings page (805006), as the futures trade page's drawer opens it
        PbTradeDetailActivity trade = PbTradePagesTestSupport.open(802301);
        // Opens the settings entry inside the drawer menu view. The started intent must target
        // PbMyTradeSettingActivity, which is then built from it, so the settings page is open
        // while the order push arrives.
        trade.findViewById(R.id.pb_newtrade_menu_view).findViewById(R.id.trademenu_tradesetting).performClick();
        Intent intent = shadowOf(trade).getNextStartedActivity();
        assertEquals(PbMyTradeSettingActivity.class.getName(), intent.getComponent().getClassName());
        PbMyTradeSettingActivity page = Robolectric.buildActivity(PbMyTradeSettingActivity.class, intent).setup().get();
        // The same order fields feed both the trade-module request and the later direct
        // processPopWindow call, so the two cases differ only in the setting.
        String order = "{\"54\":\"SHFE\",\"63\":\"al2501\",\"112\":\"0\",\"117\":\"0\",\"129\":\"100\",\"130\":\"1\"}";
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
        PbCoreTestSupport.trade().WTRequest(805006, 805006, cid, 6021, order);
        // With the setting saved as true, the order sent through the trade module must bring up
        // the banner, and it must be showing.
        assertTrue(PbTestWait.until(() -> banner() != null && banner().isShowing()));
        PopupWindow banner = banner();
        String text = ((TextView) banner.getContentView().findViewById(R.id.qh_pop_msg)).getText().toString();
        assertTrue(text, text.startsWith("已报(") && text.contains("买开1手"));

        // The banner is dismissed first, so that an isShowing of true further down could only come
        // from it being shown again.
        banner.dismiss();
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", false);
        // The order is wrapped in a data array and fed straight to the page with the setting now
        // false. The banner must stay hidden, and the latest popup must still be the same object,
        // so no new banner was created.
        page.processPopWindow((JSONObject) JSONValue.parse("{\"data\":[" + order + "]}"), cid);
        assertFalse(banner.isShowing());
        assertSame(banner, banner());
    }
}
