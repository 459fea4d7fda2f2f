/*
 * Exercises the trade login fragment end to end. It covers picking the type and node through their
 * chooser pages, typing with the in-app keyboards, the input and risk-book checks, and full logins
 * for futures, option, gold and spot accounts together with the pages they open. Each test starts
 * from setUp's logged-out state with a new main page and that page's login fragment. Robolectric
 * only records the activities the fragment starts, so the tests build those activities from the
 * captured intents and pass their results back through onActivityResult. PbTradeTestSupport
 * supplies the clicks, looper pumping and dialog lookups.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.PbCoreTestSupport;
import com.galrero.uimanager.data.cloudtrade.PbCloudBindTest;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Trade login page (802002) against the trade stand-in: form, keyboards, checks, login, accounts. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginFragmentTest {

    /**
     * The controller is kept so a test can pause and resume the main page and find the fragments
     * it shows later.
     */
    private ActivityController<PbFirstMainActivity> main;
    private PbTradeLoginFragment f;

    @Before
    public void setUp() {
        logoutAll();
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
        // The saved SMS phone number is cleared, so the SMS test can see that confirming the code
        // is what saves it.
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        main = startMain();
        f = startLogin(main.get());
    }

    /**
     * Returns the list of the detail page's bottom fragment, or null while that fragment has no
     * view yet.
     */
    private static ListView list(PbTradeDetailActivity a) {
        View v = PbTradePagesTestSupport.bottomFragmentView(a);
        return v == null ? null : (ListView) v.findViewById(R.id.lv_option_stock_content);
    }

    private static int rows(PbTradeDetailActivity a) {
        // Answers 0 for a missing list or adapter, so waitUntil can poll it while the page is
        // still filling.
        return list(a) == null || list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
    }

    /**
     * Reads a text view of the login form as a plain string.
     */
    private String text(int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    @Test
    public void typesAndNodesFromConfigArePickedThroughTheirPages() {
        view(f, R.id.rlayout_jiaoyileixing).performClick();
        Intent typeRequest = started(startedActivities(), PbTradeLeiXingActivity.class);
        // The type page receives the configured types as a list of type codes, and its rows follow
        // that order.
        List<?> types = (List<?>) typeRequest.getSerializableExtra("LoginTypeList");
        assertTrue(types.contains("8") && types.contains("0"));

        PbTradeLeiXingActivity typePage = Robolectric.buildActivity(PbTradeLeiXingActivity.class, typeRequest).setup().get();
        ListView typeList = typePage.findViewById(R.id.lv_trade_choose);
        assertEquals(types.size(), typeList.getAdapter().getCount());
        // The row is looked up by the code's index, so the order of the configured types does not
        // matter.
        int futures = types.indexOf("8");
        typeList.performItemClick(null, futures, futures);
        assertEquals(11, shadowOf(typePage).getResultCode());
        // The chooser runs as its own activity, so its result intent is handed to the fragment by
        // hand, using request 10 and result 11.
        f.onActivityResult(10, 11, shadowOf(typePage).getResultIntent());
        idle();
        assertEquals("期货交易", text(R.id.tv_jiaoyileixing_input));
        // Picking the type also sets the node field, here to the first node of the futures type.
        assertEquals("期货主站", text(R.id.tv_jiaoyifuwuqi_input));

        view(f, R.id.rlayout_jiaoyifuwuqi).performClick();
        Intent nodeRequest = started(startedActivities(), PbTradeServerChooseActivity.class);
        PbTradeServerChooseActivity nodePage = Robolectric.buildActivity(PbTradeServerChooseActivity.class, nodeRequest).setup().get();
        ListView nodeList = nodePage.findViewById(R.id.lv_trade_choose);
        assertEquals(2, nodeList.getAdapter().getCount());
        // Row 1 is the second futures node, the same index the SMS test passes as
        // LoginServerIndex.
        nodeList.performItemClick(null, 1, 1);
        assertEquals(21, shadowOf(nodePage).getResultCode());
        f.onActivityResult(20, 21, shadowOf(nodePage).getResultIntent());
        idle();
        assertEquals("期货短信验证站", text(R.id.tv_jiaoyifuwuqi_input));
    }

    @Test
    public void accountAndMaskedPasswordAreTypedWithTheInAppKeyboards() throws Exception {
        chooseLoginType(f, "8");
        touch(view(f, R.id.edit_zhanghu));
        // The account field has its own digit keyboard, separate from the password's.
        keys(f.mPbDigitKeyboardZh, R.id.digit_btn_8, R.id.digit_btn_0, R.id.digit_btn_1);
        assertEquals("801", text(R.id.edit_zhanghu));

        touch(view(f, R.id.edit_mima));
        assertTrue(f.mPbDigitKeyboard.isShowing());
        // After 1 and 2, the abc key swaps in the letter keyboard. On that keyboard, btn_zm_ABC
        // leads to the symbol keyboard the next line presses.
        keys(f.mPbDigitKeyboard, R.id.digit_btn_1, R.id.digit_btn_2, R.id.digit_btn_abc);
        assertTrue(f.mPbABCKeyboard.isShowing());
        keys(f.mPbABCKeyboard, R.id.btn_zm_a, R.id.btn_zm_ABC);
        // On the symbol keyboard one character is typed and then deleted, leaving the one from
        // btn_fh_b. The password is then 1, 2, a plus that symbol: four characters, shown as four
        // dots.
        keys(f.mPbSymbolKeyboard, R.id.btn_fh_a, R.id.fh_btn_delete, R.id.btn_fh_b);
        assertEquals("●●●●", text(R.id.edit_mima));
        // The field only shows the mask, so the typed characters are read from the fragment's
        // private field by reflection.
        Field password = PbTradeLoginFragment.class.getDeclaredField("password");
        password.setAccessible(true);
        assertEquals("12a@", password.get(f));
    }

    @Test
    public void missingInputAndUnreadRiskBookAreRefused() {
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", false);
        // A new main page and form are started after the flag is cleared, replacing the ones setUp
        // made.
        f = startLogin(startMain().get());
        chooseLoginType(f, "8");
        view(f, R.id.btn_trade_login).performClick();
        idle();
        assertTrue(dialogShows("请确认已读电子交易风险书"));
        clickDialogButton("确认");

        view(f, R.id.tv_read_file_word2).performClick();
        idle();
        assertTrue(dialogShows("电子交易风险揭示书"));
        // The confirm button first shows a countdown. Four seconds of looper time let it reach the
        // plain label that the exact match of clickDialogButton needs.
        assertTrue(dialogShows("确认(3)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        clickDialogButton("确认");
        // Confirming the risk book is what saves the flag.
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsRiskBookRead", false));

        view(f, R.id.btn_trade_login).performClick();
        idle();
        // The checks run in order: account, password, then picture code. Filling each field in
        // turn brings up the next message.
        assertTrue(dialogShows("账户不能为空!"));
        ((EditText) view(f, R.id.edit_zhanghu)).setText("800001");
        view(f, R.id.btn_trade_login).performClick();
        idle();
        assertTrue(dialogShows("密码不能为空!"));
        touch(view(f, R.id.edit_mima));
        keys(f.mPbDigitKeyboard, R.id.digit_btn_1);
        view(f, R.id.btn_trade_login).performClick();
        idle();
        assertTrue(dialogShows("验证码不能为空!"));
    }

    @Test
    public void futuresLoginOpensItsTradePagesStatementAndASecondAccount() throws Exception {
        // startedActivities() empties the queue on every call, so intents seen in earlier polls
        // are gathered here or they would be lost.
        final List<Intent> opened = new ArrayList<Intent>();
        login(f, "8", "800001", "123456");
        assertTrue(waitUntil(() -> {
            opened.addAll(startedActivities());
            return started(opened, PbTradeJSDActivity.class) != null;
        }));
        assertNotNull(shown(main.get(), PbTradeGuideFragment.class));
        boolean futuresPage = false;
        for (Intent i : opened) {
            // Besides the statement page, the futures login also opens page 802301.
            futuresPage |= i.getIntExtra("pageId", 0) == 802301;
        }
        assertTrue(futuresPage);
        assertEquals("800001", PbJYDataManager.getInstance().getCurrentUser().getAccount());

        // settlement statement: shown after the futures login, confirmed once a day
        final PbTradeJSDActivity jsd = Robolectric.buildActivity(PbTradeJSDActivity.class,
                started(opened, PbTradeJSDActivity.class)).setup().get();
        // The confirm button is only enabled once the statement has arrived.
        assertTrue(waitUntil(() -> jsd.findViewById(R.id.btn_jyjsd).isEnabled()));
        // the account's own statement from the trade stand-in, with the equity its money query answers
        // (other classes trade on 800001 too)
        final int cid = PbJYDataManager.getInstance().getCurrentCid();
        // The test asks for money itself, so the first money row's field 102 can be matched
        // against the statement's equity line.
        PbJYDataManager.getInstance().Request_Money(cid, 802312, 802312);
        assertTrue(waitUntil(() -> !((List<?>) PbJYDataManager.getInstance().getCurrentTradeData(cid).GetMoney().get("data")).isEmpty()));
        String equity = ((net.minidev.json.JSONObject) ((List<?>) PbJYDataManager.getInstance().getCurrentTradeData(cid)
                .GetMoney().get("data")).get(0)).getAsString("102");
        String statement = ((TextView) jsd.findViewById(R.id.tv_txt)).getText().toString();
        assertTrue(statement, statement.contains("客户号: 800001  客户名称: 赵六") && statement.contains("客户权益: " + equity + " "));
        final List<Bundle> replies = new ArrayList<Bundle>();
        // The handler is registered before the click, so the answer to the confirmation cannot
        // arrive unseen.
        PbUIManager.getInstance().getUIListener(802312).regHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.getData());
            }
        });
        jsd.findViewById(R.id.btn_jyjsd).performClick();
        // The page finishes on the click itself, before any answer comes back.
        assertTrue(jsd.isFinishing());
        // the trade stand-in answers the confirmation (6071) on the logged-in connection
        assertTrue(waitUntil(() -> {
            for (Bundle b : replies) {
                // The first 6071 reply decides the result: it must carry error code 0 and this
                // connection's id.
                if (b.getInt("functionNO") == 6071) {
                    return b.getLong("errorCode") == 0 && b.getInt("reservId") == cid;
                }
            }
            return false;
        }));
        // After the confirmation, the statement is no longer due to be shown.
        assertFalse(PbTradeJSDManager.getInstance().needShowJSD());
        // back on the trade tab: the main page comes to the front again
        main.pause().resume();
        idle();

        // a second account: the guide's account switcher, 登录新账号
        startedActivities();
        shown(main.get(), PbTradeGuideFragment.class).getView().findViewById(R.id.img_public_head_right_user).performClick();
        Robolectric.buildActivity(PbTradeAccountSwitchActivity.class, started(startedActivities(), PbTradeAccountSwitchActivity.class))
                .setup().get().findViewById(R.id.btn_account_switch_add).performClick();
        PbTradeLoginOtherActivity other = Robolectric.buildActivity(PbTradeLoginOtherActivity.class,
                started(startedActivities(), PbTradeLoginOtherActivity.class)).setup().get();
        // The other-login page holds its own login form, and a type 0 account logs in there as the
        // second account.
        login(shown(other, PbTradeLoginFragment.class), "0", "100001", "123456");
        assertTrue(waitUntil(() -> PbJYDataManager.getInstance().getAlreadyLoginUserArray().size() == 2));

        // a registered user (the watchlist tab asks visitors to register) goes 自选 then 交易: the login
        // form lists the logged-in accounts
        PbStubServer.start();
        PbCloudBindTest.certifyWithTheSavedAccount();
        // Leaving the trade tab and coming back makes the tab show its form again, now listing the
        // logged-in accounts.
        tab(main.get(), 803000);
        tab(main.get(), 902000);
        // The form from setUp is the one that shows on the trade tab, so f still reaches the list.
        ListView accounts = (ListView) view(f, R.id.lv_already_login_accounts);
        assertEquals(2, accounts.getAdapter().getCount());
        // the new-login tab shows the type and node it sends (this form's last: futures)
        view(f, R.id.btn_trade_login_dlzh).performClick();
        assertEquals("期货交易", text(R.id.tv_jiaoyileixing_input));
        assertEquals("期货主站", text(R.id.tv_jiaoyifuwuqi_input));

        // back on the logged-in accounts tab: log the stock one out after confirmation, switch to the other
        view(f, R.id.btn_trade_login_ydlzh).performClick();
        idle();
        accounts = (ListView) view(f, R.id.lv_already_login_accounts);
        // The row of the type 0 account is picked by reading the adapter's item, so the order the
        // accounts are listed in does not matter.
        int row = "0".equals(((PbUser) accounts.getAdapter().getItem(0)).getLoginType()) ? 0 : 1;
        // The row's view is built from the adapter to reach that row's logout button.
        accounts.getAdapter().getView(row, null, accounts).findViewById(R.id.btn_already_login_logout).performClick();
        idle();
        assertTrue(dialogShows("确认退出该账号吗？"));
        clickDialogButton("确定");
        assertTrue(waitUntil(() -> PbJYDataManager.getInstance().getAlreadyLoginUserArray().size() == 1));
        // Only the futures account remains, at row 0, so picking it makes the current user's type
        // 8.
        accounts.performItemClick(null, 0, 0);
        idle();
        assertEquals("8", PbJYDataManager.getInstance().getCurrentUser().getLoginType());
    }

    @Test
    public void optionLoginOpensTheOptionTradePagesWithTheirPositionsDealsAndOrders() throws Exception {
        // A one-element array lets the lambda keep the intent it finds.
        final Intent[] optionPage = new Intent[1];
        login(f, "6", "300001", "123456");
        assertTrue(waitUntil(() -> {
            for (Intent i : startedActivities()) {
                // Any intent carrying page 802201 is kept, so the last such intent in each poll
                // wins.
                optionPage[0] = i.getIntExtra("pageId", 0) == 802201 ? i : optionPage[0];
            }
            return optionPage[0] != null;
        }));
        assertNotNull(shown(main.get(), PbTradeGuideFragment.class));
        assertEquals("300001", PbJYDataManager.getInstance().getCurrentUser().getAccount());

        // The order goes on the option connection. The number it returns must show up under both
        // the deal tab and the entrust tab.
        String dealNo = PbTradePagesTestSupport.order(PbJYDataManager.getInstance().getCurrentCid(), "SH", "10007001", 0, "1.0000", 1);
        ActivityController<PbTradeDetailActivity> page = Robolectric.buildActivity(PbTradeDetailActivity.class, optionPage[0]).setup();
        try {
            PbTradeDetailActivity a = page.get();
            // The positions list is the page's default bottom fragment, and it should hold the one
            // position.
            assertTrue(waitUntil(() -> rows(a) == 1));
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof PbQQTradeChiCangFragment);
            for (int tab : new int[]{R.id.rb_newtrade_deal, R.id.rb_newtrade_entrust}) {
                a.findViewById(tab).performClick();
                assertTrue(waitUntil(() -> PbTradePagesTestSupport.orderRow(list(a), dealNo) != null));
            }
        } finally {
            // The page is destroyed even when an assertion fails, so it stops handling messages
            // meant for later tests.
            page.pause().stop().destroy();
        }
    }

    /** The view with the text among the windows the page shows (its own, the code keyboard, the candidate list). */
    private static View inWindows(PbTradeDetailActivity a, String text) {
        // The window manager holds the page's own window and also its popups, so text on the
        // keyboard and the candidate list can be found.
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            View v = PbTradePagesTestSupport.find(w, text, true);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void goldAndSpotLoginsOpenTheirPagesGoldBuysAContractItListsAndSpotLoggedInElsewhereLogsOut() throws Exception {
        // Each row gives the login type, the account, the web module folder the guide loads, and
        // the trade page id the login opens.
        String[][] types = {{"7", "700001", "gold", "802601"}, {"10", "1000001", "spot", "802701"}};
        final Intent[] tradePage = new Intent[1];
        for (String[] t : types) {
            // Each type starts logged out on a new main page, so the pages of the gold login do
            // not answer for the spot login.
            logoutAll();
            PbFirstMainActivity m = startMain().get();
            tradePage[0] = null;
            login(startLogin(m), t[0], t[1], "123456");
            assertTrue(waitUntil(() -> {
                for (Intent i : startedActivities()) {
                    tradePage[0] = i.getIntExtra("pageId", 0) == Integer.parseInt(t[3]) ? i : tradePage[0];
                }
                return tradePage[0] != null;
            }));
            // The guide loads its page after a short delay, so looper time is advanced before the
            // URL is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            WebView guide = shown(m, PbTradeGuideFragment.class).getView().findViewById(R.id.pbwv_trade_guide);
            assertTrue(waitUntil(() -> shadowOf(guide).getLastLoadedUrl().contains("web0/modules/" + t[2] + "/index.html")));
            int cid = PbJYDataManager.getInstance().getCurrentCid();
            if (t[0].equals("10")) {
                // the spot account logs in on another connection: the trade page's queries then answer -7
                PbCoreTestSupport.trade().WTLogin(0, 0, "10".getBytes(), "0".getBytes(), t[1].getBytes(), "123456".getBytes(), 0, "{}");
            }
            ActivityController<PbTradeDetailActivity> page = Robolectric.buildActivity(PbTradeDetailActivity.class, tradePage[0]).setup();
            try {
                assertEquals(t[1], ((TextView) page.get().findViewById(R.id.tv_pb_trade_account_name)).getText().toString());
                if (t[0].equals("7")) {
                    // "au" typed on the code keyboard lists the gold contracts; touching the field shows the list, Au(T+D) is chosen and bought
                    PbTradeDetailActivity a = page.get();
                    AutoCompleteTextView code = a.findViewById(R.id.tv_contract_name);
                    touch(code);
                    // These are the a and u keys of the code keyboard popup, found by their text.
                    inWindows(a, "a").performClick();
                    inWindows(a, "u").performClick();
                    assertTrue(waitUntil(() -> code.getAdapter().getCount() > 0));
                    // Touching the field again is what shows the candidate list once the adapter
                    // has items.
                    touch(code);
                    View candidate = inWindows(a, "Au(T+D) 黄金延期");
                    ListView list = (ListView) candidate.getParent();
                    // The candidate's position comes from the list itself, so it does not depend
                    // on where the contract appears in the list.
                    list.performItemClick(candidate, list.getPositionForView(candidate), 0);
                    // The buy is pressed only after the contract's data is set and the sell price
                    // holds a number.
                    assertTrue(waitUntil(() -> a.getOrderManager().mOptionData != null && PbTradeDetailUtils.isNumeric(
                            ((TextView) a.findViewById(R.id.tv_sell_price)).getText().toString())));
                    a.findViewById(R.id.rl_btn_buy).performClick();
                    assertTrue(waitUntil(() -> dialogShows("委托确认") && dialogShows("黄金延期")));
                    clickDialogButton("确认");
                    assertTrue(waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                            && ShadowToast.getTextOfLatestToast().startsWith("委托编号：")));
                }
                if (t[0].equals("10")) {
                    assertTrue(waitUntil(() -> dialogShows("账号正在异地登录!")));
                    clickDialogButton("退出登录");
                    // After logging out, the connection no longer has a login type and answers an
                    // empty string.
                    assertEquals("", PbJYDataManager.getInstance().getLoginTypeByCid(cid));
                }
            } finally {
                page.pause().stop().destroy();
            }
        }
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndResets() throws Exception {
        // The password 999 is refused. The server's text appears in the dialog and the password
        // field is emptied.
        login(f, "8", "800001", "999");
        assertTrue(waitUntil(() -> dialogShows("密码错误")));
        assertEquals("", text(R.id.edit_mima));
        assertTrue(PbJYDataManager.getInstance().getAlreadyLoginUserArray().isEmpty());
    }

    @Test
    public void pictureCodeRedrawsAndKeepOnlineTimeIsSaved() {
        chooseLoginType(f, "8");
        Drawable before = ((android.widget.ImageView) view(f, R.id.iv_showCode)).getDrawable();
        view(f, R.id.iv_showCode).performClick();
        assertNotSame(before, ((android.widget.ImageView) view(f, R.id.iv_showCode)).getDrawable());

        view(f, R.id.tv_baochitime).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView times = dialog.findViewById(R.id.gv_online_time_list);
        // Item 3 of the online-time grid saves 30 under Timeout, and picking it closes the dialog.
        times.performItemClick(null, 3, 3);
        assertEquals(30, PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedKeepOnlineTimeLogsTheAccountOutWhenItRunsOut() throws Exception {
        // The value is saved before the main page starts. With 5, the test expects the timeout
        // dialog after minute 4 and by minute 6.
        PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", 5);
        PbFirstMainActivity m = startMain().get();
        login(startLogin(m), "8", "800001", "123456");
        assertTrue(waitUntil(() -> shown(m, PbTradeGuideFragment.class) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(dialogShows("在线时间超时，请重新登录"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(dialogShows("在线时间超时，请重新登录"));
        clickDialogButton("确认");
        // logged out: the trade tab shows the login form and no logged-in account
        assertTrue(PbJYDataManager.getInstance().getAlreadyLoginUserArray().isEmpty());
        // After the timeout, the trade tab goes back to showing the login form.
        assertNotNull(shown(m, PbTradeLoginFragment.class));
    }

    @Test
    public void nodeWithSmsVerifyAsksForThePhoneFirst() {
        chooseLoginType(f, "8");
        // Node index 1 is passed directly, the same node the chooser test picks by its row.
        f.onActivityResult(20, 21, new Intent().putExtra("LoginServerIndex", 1));
        idle();
        // This drains the queue, so the next lookup finds only the intent the login click starts.
        startedActivities();
        view(f, R.id.btn_trade_login).performClick();
        Intent sms = started(startedActivities(), PbTradeSmsVerificationActivity.class);
        assertNotNull(sms);

        PbTradeSmsVerificationActivity page = Robolectric.buildActivity(PbTradeSmsVerificationActivity.class, sms).setup().get();
        ((EditText) page.findViewById(R.id.et_sms_phone)).setText("13800138000");
        page.findViewById(R.id.btn_sms_get_code).performClick();
        String hint = ((TextView) page.findViewById(R.id.tv_sms_hint)).getText().toString();
        ((EditText) page.findViewById(R.id.et_sms_code)).setText(hint.substring(hint.length() - 6));
        page.findViewById(R.id.btn_sms_confirm).performClick();
        assertTrue(page.isFinishing());
        // Confirming the code saves the phone number that was entered.
        assertEquals("13800138000", PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
    }
}
