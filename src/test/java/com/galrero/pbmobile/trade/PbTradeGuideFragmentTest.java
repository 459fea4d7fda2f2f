package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Trade guide (902000) after a futures login; lost connection and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeGuideFragmentTest {

    private PbTradeGuideFragment guide;
    private WebView webView;
    private int cid;

    @Before
    public void setUp() throws Exception {
        logoutAll();
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
        PbFirstMainActivity main = startMain().get();
        login(startLogin(main), "8", "800001", "123456");
        assertTrue(waitUntil(() -> shown(main, PbTradeGuideFragment.class) != null));
        cid = PbJYDataManager.getInstance().getCurrentCid();
        guide = shown(main, PbTradeGuideFragment.class);
        webView = guide.getView().findViewById(R.id.pbwv_trade_guide);
    }

    private void send(int what, int functionNo, int status, JSONObject jData) {
        Message msg = guide.mBaseHandler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putInt("moduleId", 90002);
        data.putInt("reservId", cid);
        data.putInt("owner", 902000);
        data.putInt("recver", 902000);
        data.putInt("functionNO", functionNo);
        data.putInt("status", status);
        data.putSerializable("jData", jData);
        msg.setData(data);
        msg.sendToTarget();
        idle();
    }

    @Test
    public void loadsTheH5PageOfItsLoginTypeAndPassesRepliesToJs() throws Exception {
        // the page loads 75 ms after the guide is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null
                && shadowOf(webView).getLastLoadedUrl().contains("web0/modules/future/index.html")));
        JSONObject reply = new JSONObject();
        reply.put("1", "0");
        send(1000, 6012, 0, reply);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js.startsWith("javascript:callback(") && js.contains("6012"));
    }

    @Test
    public void lostConnectionShowsTheErrorDialogAndReconnects() throws Exception {
        send(1004, 0, -5, new JSONObject());
        assertTrue(dialogShows("交易连接出错"));
        assertTrue(PbGlobalData.getInstance().getJYCidArray().contains(cid));
        clickDialogButton("重新连接");
        assertTrue(waitUntil(() -> PbGlobalData.getInstance().getJYCidArray().isEmpty()));
    }
}
