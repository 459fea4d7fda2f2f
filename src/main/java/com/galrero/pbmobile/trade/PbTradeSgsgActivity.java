/*
 * Supplies the fund subscription page as the fixed default, used when no url extra is given.
 */
package com.galrero.pbmobile.trade;

/**
 * 基金申购赎回（页面 802151）。
 */
public class PbTradeSgsgActivity extends PbTradeMoreActivity {

    @Override
    protected String getDefaultUrl(int pageId) {
        return "web0/modules/stock/view/stock-sgsg.html";
    }
}
