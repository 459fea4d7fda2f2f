/*
 * One callback that tells the order page which bottom tab was picked.
 */
package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * 下单页底部区域切换：0 持仓，1 可撤，2 委托，3 成交，4 自选，5 明细，6 走势。
 */
public interface OnBottomViewChangedListener {
    void onRadioChecked(int index);
}
