/*
 * Supplies the new share subscription page as the fixed default, used when no url extra is given.
 */
package com.galrero.pbmobile.trade;

/**
 * 新股申购（页面 802150）。
 */
public class PbTradeXgsgActivity extends PbTradeMoreActivity {

    @Override
    protected String getDefaultUrl(int pageId) {
        return "web0/modules/stock/view/stock-xgsg.html";
    }
}
