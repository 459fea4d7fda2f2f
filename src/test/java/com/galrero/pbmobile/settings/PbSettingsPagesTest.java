package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.gesturelock.PbLockSetupActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbSettingsPagesTest {

    @After
    public void closePages() {
        PbTradePagesTestSupport.closeOpened();
    }

    private static String rowText(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_sys_addr_item)).getText().toString();
    }

    private static int rowColor(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_sys_addr_item)).getCurrentTextColor();
    }

    @Test
    public void systemAddressPageListsMarketServersAndTradeNodesWithCurrentOnesHighlighted() throws Exception {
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
        PbJYDataManager.getInstance().addUserAndTradeData(user, new PbTradeData(new PbModuleObject()), 7);
        PbJYDataManager.getInstance().setCurrentCid(7);

        PbSystemAddressActivity activity = Robolectric.buildActivity(PbSystemAddressActivity.class).setup().get();
        int highlight = PbThemeManager.getInstance().getColorById("c_1_1");

        ListView hqList = (ListView) activity.findViewById(R.id.lv_system_hq_address);
        assertEquals(1, hqList.getAdapter().getCount());
        assertEquals("127.0.0.1", rowText(hqList, 0));
        assertEquals(highlight, rowColor(hqList, 0));

        ListView jyList = (ListView) activity.findViewById(R.id.lv_system_jy_address);
        assertNotNull(jyList.getAdapter());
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
        PbJYDataManager.getInstance().clearCurrentCid();
    }

    @Test
    public void systemAddressesMarkTheTradeNodeAFuturesLoginUses() throws Exception {
        PbTradeDetailActivity trade = PbTradePagesTestSupport.loginThroughForm("8", "800001");
        PbUIManager.getInstance().execUICommand(new PbUICommand(805007, trade, null, false));
        Activity settings = Robolectric.buildActivity(PbSystemSettingActivity.class, shadowOf(trade).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tv_setting_sys_address).performClick();
        Activity page = Robolectric.buildActivity(PbSystemAddressActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView jyList = (ListView) page.findViewById(R.id.lv_system_jy_address);
        int highlight = PbThemeManager.getInstance().getColorById("c_1_1");
        for (int i = 0; i < jyList.getAdapter().getCount(); i += 2) {
            assertEquals(rowText(jyList, i), "期货主站".equals(rowText(jyList, i)), rowColor(jyList, i) == highlight);
        }
    }

    @Test
    public void stockTradeSettingsSaveQuantityStepAndPriceModeAndTheStockOrderScreenStartsFromThem() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(805006, from, null, false));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PbMyTradeSettingActivity.class.getName(), intent.getComponent().getClassName());
        PbMyTradeSettingActivity activity = Robolectric.buildActivity(PbMyTradeSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.et_my_defalut_order_count_set)).setText("300");
        assertEquals(300, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_ZQ", -1));

        EditText step = (EditText) activity.findViewById(R.id.et_my_defalut_order_count_add_num);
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
        modes.performItemClick(null, 3, 3);
        assertEquals("对手价超一", price.getText().toString());
        assertEquals(0, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ", -1));
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ", false));

        PbMyTradeSettingActivity again = Robolectric.buildActivity(PbMyTradeSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("300", ((EditText) again.findViewById(R.id.et_my_defalut_order_count_set)).getText().toString());
        assertEquals("对手价超一", ((TextView) again.findViewById(R.id.tv_my_default_order_price_set)).getText().toString());

        // the stock order screen a stock login opens starts from them
        PbTradeDetailActivity trade = PbTradePagesTestSupport.loginThroughForm("0", "100001");
        View root = trade.getWindow().getDecorView();
        ((EditText) trade.findViewById(R.id.tv_contract_name)).setText("600000");
        PbTradePagesTestSupport.waitUntil("quote", () -> PbTradeDetailUtils.isNumeric(PbTradePagesTestSupport.text(root, R.id.tv_sell_price)));
        assertEquals("300", PbTradePagesTestSupport.text(root, R.id.edit_quantity));
        trade.findViewById(R.id.iv_add_quantity).performClick();
        assertEquals("400", PbTradePagesTestSupport.text(root, R.id.edit_quantity));
        assertEquals(new BigDecimal(PbTradePagesTestSupport.text(root, R.id.tv_sell_price)).add(new BigDecimal("0.01")).toPlainString(),
                PbTradePagesTestSupport.text(root, R.id.tv_btn_buy_price));
    }

    @Test
    public void settingsUserCentrePasswordAndMessagePagesOpenFromTheirPageIds() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        int[] pages = {805007, 905002, 905010, 905003, 805009};
        Class<?>[] classes = {PbSystemSettingActivity.class, PbUserCenterActivity.class, PbMimaModifyActivity.class,
                PbMsgCenterActivity.class, PbSettingAboutActivity.class};
        String[] titles = {"通用设置", "用户中心", "修改密码", "消息中心", "关于"};
        for (int i = 0; i < pages.length; i++) {
            PbUIManager.getInstance().execUICommand(new PbUICommand(pages[i], from, null, false));
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(classes[i].getName(), intent.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(classes[i].asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
            assertEquals(pages[i], PbUIManager.getInstance().getTopPageId());
            if (page instanceof PbSystemSettingActivity) {
                // the gesture lock is set up from the general settings
                page.findViewById(R.id.rl_setting_gesture).performClick();
                assertEquals(PbLockSetupActivity.class.getName(),
                        shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
            }
        }
    }
}
