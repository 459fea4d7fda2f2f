/*
 * Opens the message center web page inside the shared web view with native title by filling the
 * url and title extras before the parent reads them, unless the caller already passed a url.
 */
package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;

/**
 * 消息中心（页面 905003）：H5 消息列表页 web1/modules/message/index.html，带原生标题栏。
 */
public class PbMsgCenterActivity extends PbWebViewWithNativeTitleActivity {

    public static final String MSG_CENTER_URL = "web1/modules/message/index.html";

    @Override
    public void onPreCreated() {
        // The extras are put before super.onPreCreated, so they are in the intent when the parent
        // runs; a caller-given url keeps its own title extra.
        if (getIntent().getStringExtra("url") == null) {
            getIntent().putExtra("url", MSG_CENTER_URL);
            getIntent().putExtra("title", "消息中心");
        }
        super.onPreCreated();
    }

    @Override
    public void initViewCtrl() {
        super.initViewCtrl();
        // Set after super.initViewCtrl, so this page id replaces any value set there.
        mPagerId = 905003;
    }
}
