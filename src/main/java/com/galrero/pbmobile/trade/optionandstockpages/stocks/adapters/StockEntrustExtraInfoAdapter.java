/*
 * Feeds the grid shown when a stock entrust row is expanded. The shared base adapter works from
 * the row data and the grid; this subclass only names which fields to show, taken from
 * StockConfig's entrust extra columns.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 股票委托行展开后的附加信息：委托编号、委托时间、成交数量、股东账号。
 */
public class StockEntrustExtraInfoAdapter extends BaseExtraInfosAdapter {

    public StockEntrustExtraInfoAdapter(Context context, GridView gridView, JSONObject rowData) {
        super(context, gridView, rowData);
    }

    @Override
    protected JSONArray getExtraConfig() {
        // Every adapter gets the same singleton array, so changing its contents would change the
        // grid of every row.
        return StockConfig.getInstance().getEntrustExtraJson();
    }
}
