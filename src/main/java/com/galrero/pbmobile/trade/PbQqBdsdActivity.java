/*
 * Only supplies the relative web path to PbTradeMoreActivity; the pageId argument is not
 * consulted.
 */
package com.galrero.pbmobile.trade;

/**
 * 期权备兑锁定/解锁（页面 802208）。
 */
public class PbQqBdsdActivity extends PbTradeMoreActivity {

    @Override
    protected String getDefaultUrl(int pageId) {
        return "web0/modules/option/view/option-bdsd.html";
    }
}
