/*
 * Exercises PbEngine and the objects it exposes to pages under Robolectric. It covers URL
 * resolution, the four JS interfaces set on a PbWebView, and H5 requests delivered to the engine's
 * handler. It also covers FunctionNavigator starting an activity, and the mine tab's pbHQ
 * answering quote, history and trade queries after a login.
 */
package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport;
import com.galrero.uimanager.PbCoreTestSupport;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine resolves local pages, hands the page its module objects and forwards H5 requests as 5000. */
@RunWith(RobolectricTestRunner.class)
public class PbEngineTest {

    @Test
    public void bridgeHandsOutModulesAndForwardsRequests() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles a message once handleMessage returns, which
                // would wipe its what and data before the asserts.
                got.add(Message.obtain(msg));
            }
        };
        PbEngine engine = new PbEngine(900001, 900001, handler, activity);
        assertEquals("file:///android_asset/web1/modules/mine/index.html#/", engine.parseUrl("web1/modules/mine/index.html#/"));
        assertEquals("https://x.example/a.html", engine.parseUrl("https://x.example/a.html"));

        PbWebView webView = new PbWebView(activity);
        engine.injectJsInterface(webView);
        // An identity check: the engine itself, not a wrapper, is the pbE object.
        assertTrue(shadowOf(webView).getJavascriptInterface("pbE") == engine);
        assertTrue(shadowOf(webView).getJavascriptInterface("pbWS") instanceof PbWSImpl);
        assertTrue(shadowOf(webView).getJavascriptInterface("pbHQ") instanceof PbHQandTrade);
        assertTrue(shadowOf(webView).getJavascriptInterface("pbNavigator") instanceof FunctionNavigator);

        engine.sendH5Request("{\"Pbkey_H5_Open_Account\":\"PbValue_H5_Home_QH_Open_Account\"}");
        // The request reaches the handler through the main looper, so the looper has to be idled
        // before got is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, got.get(0).what);
        assertEquals("PbValue_H5_Home_QH_Open_Account", got.get(0).getData().getString("Pbkey_H5_Open_Account"));
        // owner carries the id the engine was built with; both ids are 900001 here.
        assertEquals(900001, got.get(0).getData().getInt("owner"));
    }

    @Test
    public void functionNavigatorOpensANativePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The argument is in query form, and its from value has to come back as an extra of the
        // started intent.
        new FunctionNavigator(activity).jumpTo("pageId=805006&from=h5");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("h5", started.getStringExtra("from"));
    }

    @Test
    public void pbHQOfTheMineTabGetsRepliesAndPushesWhileItsPageStaysOnTop() throws Exception {
        // Logs in account 800001 first, so the money check later can look for it under key 51.
        final int cid = PbTradePagesTestSupport.login("8", "800001");
        final PbWebView webView = WatchTestSupport.openTab(805001, PbUserFragment.class).getPbWebView();
        final PbHQandTrade hq = (PbHQandTrade) shadowOf(webView).getJavascriptInterface("pbHQ");
        // These reads are synchronous: the detail and the name table come back from pbHQ at once
        // as JSON text.
        assertTrue(hq.getHQDetail("3000", "cu2502").contains("\"name\":\"沪铜2502\""));
        assertTrue(hq.getNameTable(3000).contains("\"10\":\"cu2502\""));

        hq.hqSubscribe(0, "{\"1\":[{\"2\":\"3000\",\"3\":\"cu2502\"}]}");
        PbCoreTestSupport.trade().WTRequest(820110, 820110, cid, 6021,
                "{\"54\":\"SHFE\",\"63\":\"cu2502\",\"112\":\"0\",\"117\":\"0\",\"129\":\"99990\",\"130\":\"1\"}");
        // After subscribing, the test waits until the last script run on the web view names both
        // cu2502 and 500001.
        WatchTestSupport.await("quote push to JS", () -> lastJs(webView).contains("cu2502") && lastJs(webView).contains("500001"));
        hq.hqQueryHistory(3000, "cu2502", 0, "{\"9\":\"5\"}");
        WatchTestSupport.await("history reply to JS", () -> lastJs(webView).contains("500002"));
        // Pushes and replies have to arrive while 805001 is still the top page, which this checks
        // after both waits.
        assertEquals(805001, PbUIManager.getInstance().getTopPageId());

        // Money and holdings are requested through the data manager, then read back through pbHQ
        // with cid once they arrive.
        PbJYDataManager.getInstance().Request_Money(cid, 820110, 820110);
        PbJYDataManager.getInstance().Request_HoldStock(cid, 820110, 820110, "", "");
        WatchTestSupport.await("money and holdings", () -> hq.getTradeMoney(cid).contains("\"51\":\"800001\"")
                && hq.getTradeHoldStock(cid).contains("\"63\":\"cu2502\""));
    }

    private static String lastJs(PbWebView webView) {
        // String.valueOf turns a missing script into "null", so contains returns false instead of
        // throwing.
        return String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
