/*
 * Shows one news item or research report in a WebView, using the news id and type passed in the
 * launching Intent. onPreCreated reads the Intent first, then builds the detail URL, loads it and
 * sets the header title, then applies theme colours to the laid-out views. Links followed inside
 * the page stay in the same WebView, and the back key walks that page history before leaving the
 * screen. The handler is created when the object is built, so it already exists when onPreCreated
 * hands it to the base class, and it routes one server reply to processPopWindow.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

/**
 * 新闻
 */
public class PbNewsDetailActivity extends PbBaseActivity
{
	/**
	 * Filled by initIntent; getStringExtra returns null when the extra is absent, so this default
	 * does not survive a missing "news_id".
	 */
	private String newsId = "";
	private String newsCode = "";
	private short  newsMarket = 0;
	private int typeId = 0;
	WebView webView;
	
	private static final String DETAIL_URL = "https://pbzx1.pobo.net.cn/HdNews2/Web/Hd_NewsDetail.aspx?";
	TextView tvPageName;
	View imgBack;
	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		// Set before setContentView, together with mBaseHandler, so the base class has both values
		// before any view work begins.
		mPagerId = 904002;
		mBaseHandler = handler;
		setContentView(R.layout.pb_hq_detail_news_webview);
		// Must run before updatePageName, which reads newsId for the URL and typeId for the title.
		initIntent();
		updatePageName();
		applyTheme();
	}

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event)
	{
		// Back first pops the WebView's own history, so pages opened through MyWebViewClient are
		// left one at a time before the key reaches the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode , event);
	}

	private void initIntent(){
		Intent intent = getIntent();
		newsId = intent.getStringExtra("news_id");
		newsCode = intent.getStringExtra("news_code");
		newsMarket = intent.getShortExtra("news_market", (short)0);
		typeId = intent.getIntExtra("typeid", 0);
	}
	
	private void updatePageName()
	{
		
		tvPageName = (TextView)findViewById(R.id.tv_public_head_middle_name);
		imgBack = (View)findViewById(R.id.img_public_head_left_back);
		tvPageName.setVisibility(View.VISIBLE);
		imgBack.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.pb_detail_news_webView);
		// A null newsId formats as "newsid=null" rather than failing.
		String newsparam = String.format("newsid=%s", newsId);
		// The base comes from the "detailUrl" key of the "news" section in PbCommConfig.ini, with
		// DETAIL_URL as the fallback; the query is appended with no separator, so any configured
		// base must already end in '?' or '&', as the default does.
		String strUrl = PbGlobalData.getInstance().getProperty("PbCommConfig.ini", "news", "detailUrl", DETAIL_URL) + newsparam;
		webView.loadUrl(strUrl);
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebViewClient(myWebViewClient);
		webView.removeJavascriptInterface("searchBoxJavaBredge_");

		// Only typeId 2 gives the research-report title; 1, the default 0 and any other value all
		// show the news title.
		if(typeId == 1){
			tvPageName.setText("新闻公告");
		}else if(typeId == 2){
			tvPageName.setText("研究报告");
		}else{
			tvPageName.setText("新闻公告");
		}
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Loads every requested URL in this same WebView and returns true, so the system does not hand
	 * the navigation to another app and the pages join the history used by onKeyDown.
	 */
	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			return true;
		}
	}

	private void applyTheme(){
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ll_detail_news,"c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.incl_news,"c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_middle_name,"c_1_4");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.pb_detail_news_webView,"c_4_1");
	}

	/**
	 * Messages with no data bundle, or ones preHandleMessage rejects, are dropped before any field
	 * is read.
	 */
	PbHandler	handler	= new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			if(bundle == null){
				return;
			}
			if(!preHandleMessage(msg)){
				return;
			}
			int reserve = bundle.getInt("reservId");			
			int nFunctionNO = bundle.getInt("functionNO");
			JSONObject jRecord = (JSONObject) bundle.getSerializable("jData");
			switch(msg.what){
				case 5000:
				{
				}
				break;
				case 1002:
				{
					// Only function number 56005 in a 1002 message is acted on; it forwards the
					// "jData" record and the "reservId" value to processPopWindow, and every other
					// case does nothing.
					if (56005 == nFunctionNO) {
						processPopWindow(jRecord,reserve);
					}
				}
				break;
			}
		}
	};
}
