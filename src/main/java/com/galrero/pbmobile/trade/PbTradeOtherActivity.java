/*
 * Supplies the local page path for each of the four page ids; 802310 and any other id, including 0
 * when pageId is missing, get the futures exercise page.
 */
package com.galrero.pbmobile.trade;

/**
 * 交易的其他功能页：期权行权（802204）、期权其他业务（802209）、期货行权（802310）、期货自对冲（802311）。
 */
public class PbTradeOtherActivity extends PbTradeMoreActivity {

    @Override
    protected String getDefaultUrl(int pageId) {
        switch (pageId) {
            case 802204:
                return "web0/modules/option/view/option-exercise.html";
            case 802209:
                return "web0/modules/option/index.html";
            case 802311:
                return "web0/modules/future/view/future-hedge.html";
            case 802310:
            default:
                return "web0/modules/future/view/future-exercise.html";
        }
    }
}
