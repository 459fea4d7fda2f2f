/*
 * Lists the day's option trades with the base adapter's default rendering. Columns come from the
 * shared dealings config, and codes 112 and 117 become buy/sell and open/close text. One-field
 * cells with no value show "----", and rows never expand.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权当日成交列表。
 */
public class OptionDealingsAdapter extends BaseOptionAndStockAdapter<JSONObject, BaseListItemViewHolder<Context>, Context> {

    public OptionDealingsAdapter(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getDealingsJson();
    }

    @Override
    protected BaseListItemViewHolder<Context> getItemViewHolder(Context context) {
        // A plain holder for each new row; recycled rows reuse theirs from the tag.
        return new BaseListItemViewHolder<Context>(context);
    }

    @Override
    protected String getDefaultUnrenderedText() {
        return "----";
    }
}
