/*
 * Follows the research-report path from the home H5 page to the news list and on to one report's
 * detail page, against the stub server. Page jumps go through the pbNavigator bridge object that
 * the web views expose. Each started intent is read from Robolectric and built by hand. The list
 * fills asynchronously, so the test polls the main looper before checking row texts. It then
 * fetches the detail page's loaded address over HTTP and checks how tapped links are loaded.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.h5browser.PbTestWait;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbH5TabsTest;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbNewsActivityTest {

    @Test
    public void reportsListFromTheHomePageShowsTitlesAndDatesAndATapOpensTheDetailPage() throws Exception {
        PbStubServer.start();
        // 资讯 on the home page, then 研究报告 on the info page it opens
        FunctionNavigator home = PbTestWait.bridge(PbH5TabsTest.homeOfTheMainPage().getPbWebView(), "pbNavigator");
        // pageId 904010 opens the info page, which the next lines catch as the next started
        // activity.
        home.jumpTo("pageId=904010");
        PbHybridBaseActivity info = PbTestWait.openPage(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("file:///android_asset/web1/modules/info/index.html", shadowOf(info.getPbWebView()).getLastLoadedUrl());
        ((FunctionNavigator) PbTestWait.bridge(info.getPbWebView(), "pbNavigator")).jumpTo("pageId=904001&typeid=2");
        Intent newsPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbNewsActivity.class.getName(), newsPage.getComponent().getClassName());
        PbNewsActivity activity = Robolectric.buildActivity(PbNewsActivity.class, newsPage).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_news);
        long end = System.currentTimeMillis() + 8000;
        // Ends when a row appears or after 8 s. Each pass runs queued main-thread work and then
        // sleeps 30 ms so background answers can post.
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertEquals(1, list.getAdapter().getCount());
        // Passing null as the convert view makes the adapter build a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        // the 【…】 tag in front of a title is dropped
        assertEquals("年末资金面展望与品种配置建议", ((TextView) row.findViewById(R.id.news_report_head)).getText().toString());
        assertEquals("2024-12-14 10:00", ((TextView) row.findViewById(R.id.news_report_date)).getText().toString());
        assertEquals("研究报告", ((TextView) activity.findViewById(R.id.tv_public_head_middle_name)).getText().toString());

        // Runs the list's item listener for position 0, which starts the detail page with that
        // report's news_id.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PbNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", next.getStringExtra("news_id"));

        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class, next).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.pb_detail_news_webView);
        ShadowWebView shadowWeb = shadowOf(web);
        // The detail address carries the id 20001 that the list put in the intent.
        assertEquals("http://127.0.0.1:18080/news/detail?newsid=20001", shadowWeb.getLastLoadedUrl());
        // what the web view loads is a page of the news
        HttpURLConnection page = (HttpURLConnection) new URL(shadowWeb.getLastLoadedUrl()).openConnection();
        assertTrue(page.getContentType().startsWith("text/html"));
        // The \A delimiter makes next() return the whole stream as one token, and
        // try-with-resources closes the scanner.
        try (Scanner body = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            String html = body.next();
            assertTrue(html, html.startsWith("<!DOCTYPE html>") && html.contains("<h3>【研报】年末资金面展望与品种配置建议</h3>")
                    && html.contains("年末资金面预计维持平稳"));
        }
        // a tapped link is loaded once, by the page's client
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/news/2"));
        assertEquals("http://127.0.0.1:18080/news/2", shadowWeb.getLastLoadedUrl());
        // The handler registered in the UI manager under 904002 is this detail activity's handler.
        assertSame(PbUIManager.getInstance().getUIListener(904002).getHandler(), detail.handler);
    }
}
