package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbHandlerDialogTest {

    public static class HostActivity extends PbBaseActivity {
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
    public void sessionTimeoutShowsRelogin() {
        Robolectric.buildActivity(HostActivity.class).setup();
        Message msg = Message.obtain(null, 504);
        msg.setData(new Bundle());
        assertFalse(new PbHandler().preHandleMessage(msg));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("在线时间超时，请重新登录", text(d, R.id.tv_alert_msg));
    }
}
