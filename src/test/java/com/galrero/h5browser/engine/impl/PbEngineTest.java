package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;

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
                got.add(Message.obtain(msg));
            }
        };
        PbEngine engine = new PbEngine(900001, 900001, handler, activity);
        assertEquals("file:///android_asset/web1/modules/mine/index.html#/", engine.parseUrl("web1/modules/mine/index.html#/"));
        assertEquals("https://x.example/a.html", engine.parseUrl("https://x.example/a.html"));

        PbWebView webView = new PbWebView(activity);
        engine.injectJsInterface(webView);
        assertTrue(shadowOf(webView).getJavascriptInterface("pbE") == engine);
        assertTrue(shadowOf(webView).getJavascriptInterface("pbWS") instanceof PbWSImpl);
        assertTrue(shadowOf(webView).getJavascriptInterface("pbHQ") instanceof PbHQandTrade);
        assertTrue(shadowOf(webView).getJavascriptInterface("pbNavigator") instanceof FunctionNavigator);

        engine.sendH5Request("{\"Pbkey_H5_Open_Account\":\"PbValue_H5_Home_QH_Open_Account\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, got.get(0).what);
        assertEquals("PbValue_H5_Home_QH_Open_Account", got.get(0).getData().getString("Pbkey_H5_Open_Account"));
        assertEquals(900001, got.get(0).getData().getInt("owner"));
    }

    @Test
    public void functionNavigatorOpensANativePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FunctionNavigator(activity).jumpTo("pageId=805006&from=h5");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("h5", started.getStringExtra("from"));
    }
}
