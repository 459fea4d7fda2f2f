/*
 * Checks the trade guide fragment that the main page's trade tab shows after a futures login. The
 * shared setup logs every account out and then logs in one futures account. One test calls the web
 * page's bridge the way the page's script does and waits for each answer to come back as a web
 * view callback. The other test feeds a message straight to the fragment's handler and follows the
 * error dialog through to the reconnect. Every query and message is tied to the connection id read
 * once the login has finished.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.PbTestWait;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.PbCoreTestSupport;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Trade guide (902000) of the main page's trade tab after a futures login; lost connection and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeGuideFragmentTest {

    private PbTradeGuideFragment guide;
    private WebView webView;
    private int cid;

    @Before
    public void setUp() throws Exception {
        // The session store is shared across the whole process, so the test logs out first and the
        // login below is this connection's only one.
        logoutAll();
        // With the flag left unset, the login form refuses to log in and shows the risk-book
        // dialog instead.
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
        guide = loginOnTheTradeTab("8", "800001");
        // This is read after the login returns, so it is the new connection's id that send() and
        // the assertions use.
        cid = PbJYDataManager.getInstance().getCurrentCid();
        webView = guide.getView().findViewById(R.id.pbwv_trade_guide);
    }

    /**
     * Builds the bundle the fragment's handler reads and addresses it to page 902000 on the
     * current connection through reservId. idle() then runs the handler before the caller asserts
     * anything.
     */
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
    public void futuresPageAsksForMoneyPositionsAndOrdersAndGetsTheReplies() throws Exception {
        // the page loads 75 ms after the guide is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The URL only shows up after the looper has advanced, so it is polled rather than read
        // once.
        assertTrue(waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null
                && shadowOf(webView).getLastLoadedUrl().contains("web0/modules/future/index.html")));
        // a resting order of the account (its push reaches the page too)
        PbCoreTestSupport.trade().WTRequest(902000, 902000, cid, 6021,
                "{\"54\":\"SHFE\",\"63\":\"al2501\",\"112\":\"0\",\"117\":\"0\",\"129\":\"100\",\"130\":\"1\"}");
        // The order is placed on the same connection, so the page also receives its push and the
        // positions query below has a row to return.
        assertNotNull(PbTestWait.callbackWith(webView, "\"functionNO\":56005", "al2501"));

        // as the page's script asks: money, positions, orders of the current connection
        PbEngine pbE = PbTestWait.bridge(webView, "pbE");
        pbE.tradeQuery(6012);
        assertNotNull(PbTestWait.callbackWith(webView, "\"functionNO\":6012", "\"51\":\"800001\""));
        pbE.tradeQuery(6014);
        assertNotNull(PbTestWait.callbackWith(webView, "\"functionNO\":6014", "\"data\":["));
        pbE.tradeQuery(6019);
        assertNotNull(PbTestWait.callbackWith(webView, "\"functionNO\":6019", "al2501"));
        // Unlike the three queries above, 6021 is expected to return -1 here and no reply is
        // awaited for it.
        assertEquals(-1, pbE.tradeQuery(6021));
    }

    @Test
    public void lostConnectionShowsTheErrorDialogAndReconnects() throws Exception {
        // A 1004 message with status -5 and an empty payload is what raises the connection error
        // dialog in this test.
        send(1004, 0, -5, new JSONObject());
        assertTrue(dialogShows("交易连接出错"));
        // While the dialog is open, the connection id is still listed. Only the button click below
        // empties the list.
        assertTrue(PbGlobalData.getInstance().getJYCidArray().contains(cid));
        clickDialogButton("重新连接");
        assertTrue(waitUntil(() -> PbGlobalData.getInstance().getJYCidArray().isEmpty()));
    }
}
