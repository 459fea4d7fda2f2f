/*
 * Only supplies the relative web path to PbTradeMoreActivity; the pageId argument is not
 * consulted.
 */
package com.galrero.pbmobile.trade;

/**
 * 融资融券现券还券（页面 802507）。
 */
public class PbRZRQTradeXQHQActivity extends PbTradeMoreActivity {

    @Override
    protected String getDefaultUrl(int pageId) {
        return "web0/modules/margin/view/margin-xqhq.html";
    }
}
