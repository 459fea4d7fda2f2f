/*
 * Page holder for the day's option orders. getConfig returns the same entrust config the list
 * adapter reads, and setAdapter puts an OptionEntrustAdapter into the base class's list view.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

/**
 * 期权当日委托页：表头加委托列表。
 */
public class OptionEntrustViewHolder<A extends Context> extends BaseOptionStockViewHolder<A> {

    public OptionEntrustViewHolder(A context) {
        super(context);
    }

    @Override
    protected JSONArray getConfig() {
        return OptionListConfigs.getInstance().getEntrustJson();
    }

    /**
     * Accepts only the entrust adapter, so the list and getConfig always work from one config.
     */
    public void setAdapter(OptionEntrustAdapter adapter) {
        lvContent.setAdapter(adapter);
    }
}
