/*
 * Shows a list of news or research reports. onPreCreated reads the type and an optional contract
 * from the intent, sets up the page and list, and requests the list from the news service. The
 * async reply is parsed into newsList, which backs the adapter, and the empty label is updated. A
 * tap opens the detail page with the item's id and the same filters.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbSettingBaseActivity;
import com.galrero.pbmobile.stockdetail.PbNews;
import com.galrero.pbmobile.stockdetail.PbNewsReportAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * 新闻列表（页面 904000/904001）：extras typeid（1 新闻公告，2 研究报告）及可选的 news_code/news_market。
 * 列表取自资讯服务（PbCommConfig.ini [news] listUrl，应答 {"List":[{"NewsID","Title","PubTime"}]}），
 * 点击一条打开新闻详情（页面 904002）。
 */
public class PbNewsActivity extends PbSettingBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The adapter shares this list by reference, so it is cleared and refilled in place and never
     * replaced.
     */
    private final ArrayList<PbNews> newsList = new ArrayList<>();
    private PbNewsReportAdapter adapter;
    private TextView emptyView;
    private int typeId;
    private String newsCode;
    private short newsMarket;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        Intent intent = getIntent();
        // pbNavigator hands its extras as text ("pageId=904001&typeid=2")
        String type = intent.getStringExtra("typeid");
        // A missing typeid means 1. Any value other than 2 gets the 新闻公告 title.
        typeId = type == null ? 1 : PbSTD.StringToInt(type);
        newsCode = intent.getStringExtra("news_code");
        String market = intent.getStringExtra("news_market");
        // news_market may arrive as text or as a short extra. Text wins when present, and 0 is
        // used when neither exists.
        newsMarket = market == null ? intent.getShortExtra("news_market", (short) 0) : (short) PbSTD.StringToInt(market);
        initPage(R.layout.pb_news_activity, 904001, typeId == 2 ? "研究报告" : "新闻公告");
        ListView listView = (ListView) findViewById(R.id.lv_news);
        emptyView = (TextView) findViewById(R.id.tv_news_empty);
        adapter = new PbNewsReportAdapter(this, newsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        requestNewsList();
    }

    private void requestNewsList() {
        String url = PbGlobalData.getInstance().getProperty("PbCommConfig.ini", "news", "listUrl", "");
        // With no list URL configured, no request is made and the label reports that there is no
        // news.
        if (url.isEmpty()) {
            emptyView.setText("暂无资讯");
            return;
        }
        PbRequestParams params = new PbRequestParams();
        params.put("type", String.valueOf(typeId));
        // Contract filters are sent only when a code was given. The market is then sent as a
        // number, 0 when none came.
        if (newsCode != null) {
            params.put("market", String.valueOf(newsMarket));
            params.put("code", newsCode);
        }
        new PbAsyncHttpClient().get(url, params, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                showNews(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure, the list and the label's visibility stay as they were; only the
                // label text changes.
                emptyView.setText("资讯获取失败");
            }
        });
    }

    private void showNews(String content) {
        newsList.clear();
        // Null content, or a top-level value that is not an object, leaves the list empty and
        // shows the empty label.
        Object parsed = content == null ? null : JSONValue.parse(content);
        JSONArray list = parsed instanceof JSONObject ? (JSONArray) ((JSONObject) parsed).get("List") : null;
        if (list != null) {
            for (Object item : list) {
                JSONObject jNews = (JSONObject) item;
                PbNews news = new PbNews();
                // Missing fields become empty strings through text, so the adapter never receives
                // null for them.
                news.NewsID = text(jNews, "NewsID");
                news.Title = text(jNews, "Title");
                news.PubTime = text(jNews, "PubTime");
                newsList.add(news);
            }
        }
        // The label acts as the empty view: it shows 暂无资讯 when nothing was parsed and is hidden
        // otherwise.
        emptyView.setText(newsList.isEmpty() ? "暂无资讯" : "");
        emptyView.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private static String text(JSONObject json, String key) {
        String value = json.getAsString(key);
        return value == null ? "" : value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PbNews news = newsList.get(position);
        Intent intent = new Intent();
        intent.putExtra("news_id", news.NewsID);
        // The contract filter and type are passed on to the detail page. newsMarket goes as a
        // short and typeid as an int, unlike the text extras this page can read.
        intent.putExtra("news_code", newsCode);
        intent.putExtra("news_market", newsMarket);
        intent.putExtra("typeid", typeId);
        PbUIManager.getInstance().execUICommand(new PbUICommand(904002, this, intent, false));
    }
}
