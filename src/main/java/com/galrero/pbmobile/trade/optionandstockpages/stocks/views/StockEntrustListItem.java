/*
 * Adds nothing to BaseListItemViewHolder: a stock entrust row is the shared row layout with its
 * cells, cancel button and extras grid.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

/**
 * 股票当日委托列表的一行（带撤单按钮和可展开的附加信息表格）。
 */
public class StockEntrustListItem extends BaseListItemViewHolder<Context> {

    public StockEntrustListItem(Context context) {
        super(context);
    }
}
