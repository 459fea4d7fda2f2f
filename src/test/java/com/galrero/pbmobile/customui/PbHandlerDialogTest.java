package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.PbTestWait;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport;
import com.galrero.uimanager.PbCoreTestSupport;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbHandlerDialogTest {

    public static class HostActivity extends PbBaseActivity {
    }

    /** The trade settings page (805006), counting the order pushes its handler hands to the banner. */
    public static class TradeSettingPage extends PbMyTradeSettingActivity {
        int pushes;

        @Override
        public void processPopWindow(JSONObject entrust, int reserve1) {
            pushes++;
            super.processPopWindow(entrust, reserve1);
        }
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void riskNoticePushShowsItsDialog() {
        Robolectric.buildActivity(HostActivity.class).setup();
        JSONObject item = new JSONObject();
        item.put("190", "保证金超出预警额度");
        JSONArray data = new JSONArray();
        data.add(item);
        JSONObject push = new JSONObject();
        push.put("data", data);
        Bundle b = new Bundle();
        b.putInt("moduleId", 90002);
        b.putInt("functionNO", 56003);
        b.putSerializable("jData", push);
        Message msg = Message.obtain(null, 1002);
        msg.setData(b);
        assertFalse(new PbHandler().preHandleMessage(msg));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("风险提示通知", text(d, R.id.tv_alert_title));
        assertEquals("保证金超出预警额度", text(d, R.id.tv_alert_msg));
    }

    @Test
    public void futuresOrderPushShowsTopBannerOnlyWhenTheSettingIsOn() throws Exception {
        int cid = PbTradePagesTestSupport.login("8", "800001");
        TradeSettingPage page = Robolectric.buildActivity(TradeSettingPage.class).setup().get();
        String order = "{\"54\":\"SHFE\",\"63\":\"al2501\",\"112\":\"0\",\"117\":\"0\",\"129\":\"100\",\"130\":\"1\"}";
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", false);
        PbCoreTestSupport.trade().WTRequest(805006, 805006, cid, 6021, order);
        assertTrue(PbTestWait.until(() -> page.pushes == 1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
        PbCoreTestSupport.trade().WTRequest(805006, 805006, cid, 6021, order);
        assertTrue(PbTestWait.until(() -> page.pushes == 2));
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(banner.isShowing());
        String text = ((TextView) banner.getContentView().findViewById(R.id.qh_pop_msg)).getText().toString();
        assertTrue(text, text.startsWith("已报(") && text.contains("买开1手"));
    }
}
