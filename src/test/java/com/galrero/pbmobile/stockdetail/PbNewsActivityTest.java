package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbNewsActivityTest {

    @Test
    public void newsListShowsTitlesAndDatesAndATapOpensTheDetail() throws Exception {
        PbStubServer.start();
        PbNewsActivity activity = Robolectric.buildActivity(PbNewsActivity.class,
                new Intent().putExtra("typeid", 1)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_news);
        long end = System.currentTimeMillis() + 8000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // the 【…】 tag in front of a title is dropped
        assertEquals("期货市场运行平稳，成交量环比上升", ((TextView) row.findViewById(R.id.news_report_head)).getText().toString());
        assertEquals("2024-12-16 09:30", ((TextView) row.findViewById(R.id.news_report_date)).getText().toString());
        assertEquals("新闻公告", ((TextView) activity.findViewById(R.id.tv_public_head_middle_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PbNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("news_id"));

        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class, next).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.pb_detail_news_webView);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://127.0.0.1:18080/news/detail?newsid=10001", shadowWeb.getLastLoadedUrl());
        // a tapped link is loaded once, by the page's client
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/news/2"));
        assertEquals("http://127.0.0.1:18080/news/2", shadowWeb.getLastLoadedUrl());
        assertSame(PbUIManager.getInstance().getUIListener(904002).getHandler(), detail.handler);
    }
}
