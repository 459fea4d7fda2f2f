/*
 * Drives the share flow of PbWebViewNoNativeTitleActivity through its pbE bridge, with
 * PbScriptsShadow recording page scripts. A Pbkey_H5_SHARE request is handled on the main looper
 * and shows a PopupWindow whose GridView lists share targets as PbShareDataInterface items; a
 * tapped cell closes it and the page gets a callback. The second test checks that a picker built
 * after an earlier page closed belongs to the new page. The third checks which beans the
 * PbShareManager singleton keeps from setDatas.
 */
package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.galrero.h5browser.PbScriptsShadow;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** An H5 page's share request opens the share picker; a tapped cell shares and tells the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PbScriptsShadow.class)
public class PbWebViewShareTest {

    @Test
    public void h5ShareRequestOpensThePickerAndATapSharesAndReportsBack() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18080/share.html");
        PbWebViewNoNativeTitleActivity activity =
                Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, intent).setup().get();

        // The page calls pbE.sendH5Request through the JS bridge.
        PbEngine bridge = (PbEngine) shadowOf(activity.getPbWebView()).getJavascriptInterface("pbE");
        bridge.sendH5Request("{\"Pbkey_H5_SHARE\":{\"type\":\"0\",\"url\":\"http://127.0.0.1:18080/share.html\","
                + "\"title\":\"分享标题\",\"des\":\"分享内容\"}}");
        // The request is handled through the main looper, so the picker appears only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();

        // The application shadow records the most recent PopupWindow shown.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        GridView grid = (GridView) picker.getContentView().findViewById(R.id.gridview);
        ListAdapter cells = grid.getAdapter();
        // Three targets in a fixed order, checked by their type names.
        assertEquals(3, cells.getCount());
        assertEquals("微信", ((PbShareDataInterface) cells.getItem(0)).getTypeName());
        assertEquals("朋友圈", ((PbShareDataInterface) cells.getItem(1)).getTypeName());
        assertEquals("QQ", ((PbShareDataInterface) cells.getItem(2)).getTypeName());

        // Taps the third cell, with position and id 2.
        grid.performItemClick(cells.getView(2, null, grid), 2, 2);

        // The tap dismisses the picker, and the asserted toast is what this cell gives in this
        // environment.
        assertFalse(picker.isShowing());
        assertEquals("请先安装QQ软件!", ShadowToast.getTextOfLatestToast());
        // One second of looper time lets the page's delayed callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // (a market-data reply of an earlier login may reach the page too: every call of its callback is looked at)
        List<String> calls = PbScriptsShadow.of(activity.getPbWebView());
        // The recorded list serves as the failure message, so a failing run shows every script the
        // page got.
        assertTrue(calls.toString(), calls.stream().anyMatch(js -> js.contains("102001") && js.contains("shareTap")));
    }

    @Test
    public void aPageSharingAfterAnotherClosedGetsAPickerOfItsOwn() {
        String request = "{\"Pbkey_H5_SHARE\":{\"type\":\"0\",\"url\":\"u\",\"title\":\"t\",\"des\":\"d\"}}";
        ActivityController<PbWebViewNoNativeTitleActivity> first =
                Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, new Intent()).setup();
        ((PbEngine) shadowOf(first.get().getPbWebView()).getJavascriptInterface("pbE")).sendH5Request(request);
        shadowOf(Looper.getMainLooper()).idle();
        // The first page's picker is closed and that page destroyed before the second page asks.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        first.pause().stop().destroy();

        PbWebViewNoNativeTitleActivity second =
                Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, new Intent()).setup().get();
        ((PbEngine) shadowOf(second.getPbWebView()).getJavascriptInterface("pbE")).sendH5Request(request);
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // The picker's content view must be built on the second activity, not left over from the
        // destroyed first one.
        assertSame(second, picker.getContentView().getContext());
    }

    @Test
    public void beansWithoutAnAppIdAreLeftOutButTheSystemShareNeedsNone() {
        // No appid is set on this bean, so setDatas leaves it out.
        PbShareDataInterface.WxDataBean noId = new PbShareDataInterface.WxDataBean();
        PbShareDataInterface.SystemDataBean system = new PbShareDataInterface.SystemDataBean();
        PbShareDataInterface.QQDataBean qq = new PbShareDataInterface.QQDataBean();
        // The bean with an appid is kept, and the system bean is kept without one.
        qq.appid = "1000000001";

        PbShareManager.getInstance().setDatas(noId, system, qq);

        // Two modules remain, in the order the kept beans were passed; the reference comparisons
        // show the beans themselves are held.
        assertEquals(2, PbShareManager.getInstance().mShareModules.size());
        assertTrue(PbShareManager.getInstance().mShareModules.get(0).getDataBean() == system);
        assertTrue(PbShareManager.getInstance().mShareModules.get(1).getDataBean() == qq);
    }
}
