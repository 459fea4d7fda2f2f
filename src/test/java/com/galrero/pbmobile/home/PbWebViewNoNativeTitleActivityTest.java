package com.galrero.pbmobile.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The generic H5 page activity (pages 900005/800001). */
@RunWith(RobolectricTestRunner.class)
public class PbWebViewNoNativeTitleActivityTest {

    private static PbWebViewNoNativeTitleActivity open(Intent intent) {
        ActivityController<PbWebViewNoNativeTitleActivity> c =
                Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return c.get();
    }

    private static Intent page(String url) {
        Intent intent = new Intent();
        if (url != null) intent.putExtra("url", url);
        return intent;
    }

    private static void h5(PbWebViewNoNativeTitleActivity a, String key, String value) {
        Message msg = a.mHandler.obtainMessage(5000);
        Bundle b = new Bundle();
        b.putString(key, value);
        msg.setData(b);
        a.handleMessage(msg);
    }

    @Test
    public void loadsLocalAndHttpPagesAndStandsAnIntentWithoutUrl() {
        PbWebViewNoNativeTitleActivity local = open(page("web0/modules/condition/index.html#/mobileList/1"));
        assertEquals("file:///android_asset/web0/modules/condition/index.html#/mobileList/1",
                shadowOf(local.getPbWebView()).getLastLoadedUrl());
        PbWebViewNoNativeTitleActivity web = open(page(PbStubServer.url("/echo")));
        assertEquals(PbStubServer.url("/echo"), shadowOf(web.getPbWebView()).getLastLoadedUrl());
        assertNull(shadowOf(open(page(null)).getPbWebView()).getLastLoadedUrl());
    }

    @Test
    public void backInfoDoublePressGoesToH5() {
        Intent intent = page("web1/modules/info/index.html");
        intent.putExtra("backInfo", "1");
        PbWebViewNoNativeTitleActivity a = open(intent);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(a.getPbWebView()).getLastEvaluatedJavascript().contains("backCallback('2')"));
    }

    @Test
    public void h5RequestsToastAuthDataAndAccountOpeningOnce() throws Exception {
        PbWebViewNoNativeTitleActivity a = open(page("web1/modules/reg/index.html"));
        h5(a, "Pbkey_H5_Toast_Message", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        h5(a, "PbKey_H5_Home_Auth_Data",
                "{\"returnFlag\":0,\"token\":\"t1\",\"loginName\":\"13800000000\",\"userId\":\"1\",\"loginType\":\"0\","
                        + "\"tokenBeginTime\":20240101000000000,\"tokenActiveTime\":120}");
        assertEquals("t1", PbGlobalData.getInstance().getCloudCertifyToken());
        assertTrue(a.isFinishing());

        // no phone: the configured channel, and the account-opening app is started only once
        PbGlobalData.getInstance().setHQUserInfo("", "", false, 0);
        PbWebViewNoNativeTitleActivity b = open(page("web1/modules/main/index.html"));
        b.procOpenAccount();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
