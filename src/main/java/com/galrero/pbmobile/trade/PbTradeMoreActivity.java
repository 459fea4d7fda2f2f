/*
 * Web page for the trade extras: a nonzero pageId extra becomes the page, owner and receiver ids,
 * and an empty url extra is filled from getDefaultUrl, which subclasses override.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;

/**
 * 交易的"更多"功能页（资金明细、银期转账等 H5 页面）：页面号取自 "pageId"，加载 "url"；
 * 没有 url 时加载 getDefaultUrl 给的本地页面。
 */
public class PbTradeMoreActivity extends PbWebViewNoNativeTitleActivity {

    @Override
    public void initViewCtrl() {
        super.initViewCtrl();
        int pageId = getIntent().getIntExtra("pageId", 0);
        if (pageId != 0) {
            mPagerId = pageId;
            mOwner = pageId;
            mReceiver = pageId;
        }
        String url = getIntent().getStringExtra("url");
        if (url == null || url.isEmpty()) {
            // Stored back into the intent so later reads of the url extra see it; null, the
            // default here, changes nothing.
            String defaultUrl = getDefaultUrl(pageId);
            if (defaultUrl != null) {
                getIntent().putExtra("url", defaultUrl);
            }
        }
    }

    protected String getDefaultUrl(int pageId) {
        return null;
    }
}
