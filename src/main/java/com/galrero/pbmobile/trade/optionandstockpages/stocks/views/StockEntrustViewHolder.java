/*
 * Ties the stock entrust page's header to StockConfig's entrust columns and lets the caller attach
 * the list adapter. The base class builds the header from getConfig. setAdapter relies on
 * lvContent having been assigned by assignViews.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

/**
 * 股票当日委托页：表头加委托列表。
 */
public class StockEntrustViewHolder extends BaseOptionStockViewHolder<Context> {

    public StockEntrustViewHolder(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getConfig() {
        return StockConfig.getInstance().getEntrustJson();
    }

    public void setAdapter(StockEntrustAdapter adapter) {
        // Passing null removes the current adapter from the list.
        lvContent.setAdapter(adapter);
    }
}
