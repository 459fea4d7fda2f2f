/*
 * Covers the settings pages: the system address page, the stock trade settings page, and the pages
 * reached from the mine tab's web view. Pages are opened the way the app opens them, by running a
 * PbUICommand or a click. Each page is then built from the intent Robolectric recorded as the next
 * started activity. Rows are checked by asking the list adapter for a fresh view. The tests share
 * process-wide singletons such as PbJYDataManager, PbPreferenceEngine and PbUIManager, and pages
 * the trade helper opened are closed after every test.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.PbTestWait;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.gesturelock.PbLockSetupActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbSettingsPagesTest {

    /**
     * Runs after every test, failed ones included, so the next test does not inherit open trade
     * pages.
     */
    @After
    public void closePages() {
        PbTradePagesTestSupport.closeOpened();
    }

    /**
     * Builds a new row view from the adapter instead of reading a laid-out child, so any position
     * can be read without layout.
     */
    private static String rowText(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_sys_addr_item)).getText().toString();
    }

    /**
     * The text color the adapter gives a row is how the page marks the current entry.
     */
    private static int rowColor(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_sys_addr_item)).getCurrentTextColor();
    }

    @Test
    public void systemAddressPageListsMarketServersAndTradeNodesWithCurrentOnesHighlighted() throws Exception {
        // Reconnects the market-data module found through the platform controller, then polls its
        // connection info every 20 ms until the JSON text has Connected as "0". The loop also
        // stops at the 5 s deadline, so a slow connect cannot hang the test.
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, module);
        PbHQService hq = (PbHQService) module.mModuleObj;
        hq.HQReConnect(0);
        byte[] buf = new byte[1024];
        long end = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(20);
            hq.HQGetConnectionInfo(buf, buf.length);
        } while (!new String(buf, "UTF-8").contains("\"Connected\":\"0\"") && System.currentTimeMillis() < end);
        // a logged-in account whose connection the trade module no longer lists (login count 0)
        PbUser user = new PbUser("0", "0", "880001", "证券主站", "127.0.0.1:18081", "0001", 7);
        // Cid 7 ties the user, its trade data and the current selection together. clearCurrentCid
        // at the end undoes only the selection; the added user stays.
        PbJYDataManager.getInstance().addUserAndTradeData(user, new PbTradeData(new PbModuleObject()), 7);
        PbJYDataManager.getInstance().setCurrentCid(7);

        PbSystemAddressActivity activity = Robolectric.buildActivity(PbSystemAddressActivity.class).setup().get();
        // The assertions compare against the theme's c_1_1 color rather than a fixed value, so
        // they follow the active theme.
        int highlight = PbThemeManager.getInstance().getColorById("c_1_1");

        ListView hqList = (ListView) activity.findViewById(R.id.lv_system_hq_address);
        // Exactly one market-data row is shown: the connected address, in the highlight color.
        assertEquals(1, hqList.getAdapter().getCount());
        assertEquals("127.0.0.1", rowText(hqList, 0));
        assertEquals(highlight, rowColor(hqList, 0));

        ListView jyList = (ListView) activity.findViewById(R.id.lv_system_jy_address);
        assertNotNull(jyList.getAdapter());
        // Each trade node appears as a name row followed by an address row, so the count is even
        // and at least 2. Both rows of the current node's pair are highlighted, and the next pair
        // is not.
        int rows = jyList.getAdapter().getCount();
        assertTrue(rows >= 2 && rows % 2 == 0);
        assertEquals("127.0.0.1", rowText(jyList, 1));
        assertEquals(highlight, rowColor(jyList, 0));
        assertEquals(highlight, rowColor(jyList, 1));
        if (rows > 2) {
            assertFalse(highlight == rowColor(jyList, 2));
        }
        // the page is 805008 and receives its messages
        assertSame(activity.messageHandler, PbUIManager.getInstance().getUIListener(805008).getHandler());
        // Clears the current cid so later tests do not see cid 7 as current.
        PbJYDataManager.getInstance().clearCurrentCid();
    }

    @Test
    public void systemAddressesMarkTheTradeNodeAFuturesLoginUses() throws Exception {
        // Logs in through the form with the shared helper. Settings is then opened by command
        // 805007 and the address page by its row, each built from the intent the previous page
        // started.
        PbTradeDetailActivity trade = PbTradePagesTestSupport.loginThroughForm("8", "800001");
        PbUIManager.getInstance().execUICommand(new PbUICommand(805007, trade, null, false));
        Activity settings = Robolectric.buildActivity(PbSystemSettingActivity.class, shadowOf(trade).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tv_setting_sys_address).performClick();
        Activity page = Robolectric.buildActivity(PbSystemAddressActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView jyList = (ListView) page.findViewById(R.id.lv_system_jy_address);
        int highlight = PbThemeManager.getInstance().getColorById("c_1_1");
        // Only even rows, the node names, are checked, and exactly the row named 期货主站 must be
        // highlighted; the row text serves as the failure message.
        for (int i = 0; i < jyList.getAdapter().getCount(); i += 2) {
            assertEquals(rowText(jyList, i), "期货主站".equals(rowText(jyList, i)), rowColor(jyList, i) == highlight);
        }
    }

    @Test
    public void stockTradeSettingsSaveQuantityStepAndPriceModeAndTheStockOrderScreenStartsFromThem() throws Exception {
        // A plain activity is the origin for command 805006, whose only visible effect is the
        // started intent, which must name PbMyTradeSettingActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(805006, from, null, false));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PbMyTradeSettingActivity.class.getName(), intent.getComponent().getClassName());
        PbMyTradeSettingActivity activity = Robolectric.buildActivity(PbMyTradeSettingActivity.class, intent).setup().get();
        // Idling runs posted work, so the fields show the stored values before they are edited.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.et_my_defalut_order_count_set)).setText("300");
        // Setting the text alone saves the value; the preference changes with no confirm step.
        assertEquals(300, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_ZQ", -1));

        EditText step = (EditText) activity.findViewById(R.id.et_my_defalut_order_count_add_num);
        // A step of 0 is rejected with an alert, and confirming the alert puts 100 back in both
        // the field and the preference.
        step.setText("0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("输入数值不符合规则,请重新输入", ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        dialog.findViewById(R.id.btn_alert_pos).performClick();
        assertEquals("100", step.getText().toString());
        assertEquals(100, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", -1));

        TextView price = (TextView) activity.findViewById(R.id.tv_my_default_order_price_set);
        price.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView modes = (ListView) popup.getContentView();
        // Popup position 3 sets the shown mode text, but it is stored as mode 0 plus a separate
        // CHAOYI flag set to true, not as mode 3.
        modes.performItemClick(null, 3, 3);
        assertEquals("对手价超一", price.getText().toString());
        assertEquals(0, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ", -1));
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ", false));

        // A second page built without an intent reads the same preferences, so the quantity and
        // price mode come back.
        PbMyTradeSettingActivity again = Robolectric.buildActivity(PbMyTradeSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("300", ((EditText) again.findViewById(R.id.et_my_defalut_order_count_set)).getText().toString());
        assertEquals("对手价超一", ((TextView) again.findViewById(R.id.tv_my_default_order_price_set)).getText().toString());

        // the stock order screen a stock login opens starts from them
        PbTradeDetailActivity trade = PbTradePagesTestSupport.loginThroughForm("0", "100001");
        View root = trade.getWindow().getDecorView();
        ((EditText) trade.findViewById(R.id.tv_contract_name)).setText("600000");
        // Waits until the sell price is numeric, which shows a quote has arrived, because the buy
        // price is derived from it.
        PbTradePagesTestSupport.waitUntil("quote", () -> PbTradeDetailUtils.isNumeric(PbTradePagesTestSupport.text(root, R.id.tv_sell_price)));
        assertEquals("300", PbTradePagesTestSupport.text(root, R.id.edit_quantity));
        // One tap adds the saved step: 300 + 100 = 400.
        trade.findViewById(R.id.iv_add_quantity).performClick();
        assertEquals("400", PbTradePagesTestSupport.text(root, R.id.edit_quantity));
        // The buy price is the sell price plus 0.01, so 10.50 becomes 10.51. BigDecimal keeps the
        // decimal text exact for the string comparison.
        assertEquals(new BigDecimal(PbTradePagesTestSupport.text(root, R.id.tv_sell_price)).add(new BigDecimal("0.01")).toPlainString(),
                PbTradePagesTestSupport.text(root, R.id.tv_btn_buy_price));
    }

    /** The page the app started last: its class, then opened, its title and page id. */
    private static Activity openedPage(Class<? extends Activity> cls, int pageId, String title) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        // The top page id confirms that PbUIManager registered the page, not just that the class
        // matches.
        assertEquals(pageId, PbUIManager.getInstance().getTopPageId());
        return page;
    }

    @Test
    public void mineLeadsToSettingsUserCentrePasswordMessagesAndCustomerService() throws Exception {
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        // The main page gets pageId 805001 as a new intent between pause and resume, the way a
        // running activity receives one; the visible PbUserFragment is looked up afterwards.
        main.pause();
        main.newIntent(new Intent().putExtra("pageId", 805001));
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        PbUserFragment mine = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Only the shown PbUserFragment counts, since hidden ones may also sit in the fragment
            // manager.
            if (f instanceof PbUserFragment && !f.isHidden()) {
                mine = (PbUserFragment) f;
            }
        }
        // pbNavigator is the object bridged into the fragment's web view under that name, so
        // calling jumpTo acts as the web page would.
        FunctionNavigator pbNavigator = PbTestWait.bridge(mine.getPbWebView(), "pbNavigator");

        // 通用设置 (opened directly), and from it 关于, 系统地址 and the gesture lock
        pbNavigator.jumpTo("pageId=805007");
        Activity settings = openedPage(PbSystemSettingActivity.class, 805007, "通用设置");
        settings.findViewById(R.id.tv_setting_about).performClick();
        openedPage(PbSettingAboutActivity.class, 805009, "关于");
        settings.findViewById(R.id.tv_setting_sys_address).performClick();
        // The address page and the lock setup are only checked by class, not opened.
        assertEquals(PbSystemAddressActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rl_setting_gesture).performClick();
        assertEquals(PbLockSetupActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // 用户中心, and from it 修改密码 and 消息中心
        pbNavigator.jumpTo("pageId=905002");
        Activity centre = openedPage(PbUserCenterActivity.class, 905002, "用户中心");
        centre.findViewById(R.id.tv_user_center_mima).performClick();
        openedPage(PbMimaModifyActivity.class, 905010, "修改密码");
        centre.findViewById(R.id.tv_user_center_msg).performClick();
        openedPage(PbMsgCenterActivity.class, 905003, "消息中心");

        // 消息中心 of 我的: the message page that 905003 maps to; the video page 805010 maps to none
        pbNavigator.jumpTo("pageId=905003");
        // Jumping to 905003 from the web view opens a web page at the message module, not the
        // native PbMsgCenterActivity that the user centre opens.
        Intent messages = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbWebViewNoNativeTitleActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("web1/modules/message/index.html", messages.getStringExtra("url"));
        pbNavigator.jumpTo("pageId=805010");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 客服 dials the number the page sends
        ((PbEngine) PbTestWait.bridge(mine.getPbWebView(), "pbE")).sendH5Request("{\"Pbkey_H5_Customer_Service\":\"tel95555\"}");
        // The dial is started through the main looper, so the looper is drained before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());
    }
}
