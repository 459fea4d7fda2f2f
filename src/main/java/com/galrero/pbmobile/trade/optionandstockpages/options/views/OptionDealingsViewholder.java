/*
 * Page holder for the day's option trades. getConfig returns the same dealings config the list
 * adapter reads, and setAdapter puts an OptionDealingsAdapter into the base class's list view.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

/**
 * 期权当日成交页：表头加成交列表。
 */
public class OptionDealingsViewholder extends BaseOptionStockViewHolder<Context> {

    public OptionDealingsViewholder(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getConfig() {
        return OptionListConfigs.getInstance().getDealingsJson();
    }

    /**
     * Accepts only the dealings adapter, so the list cannot use a different config from the one
     * getConfig returns.
     */
    public void setAdapter(OptionDealingsAdapter adapter) {
        lvContent.setAdapter(adapter);
    }
}
