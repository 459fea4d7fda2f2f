/*
 * Lists option positions with the base adapter's rendering over the shared position config; the
 * context type is Activity, so holders are built from one.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.app.Activity;

import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权持仓列表（行由 OptionDataManager.refreshPositionData 补上现价 138、浮动盈亏 141、盈亏比例 1010）。
 */
public class OptionPositionAdapter extends BaseOptionAndStockAdapter<JSONObject, BaseListItemViewHolder<Activity>, Activity> {

    public OptionPositionAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    @Override
    protected BaseListItemViewHolder<Activity> getItemViewHolder(Activity context) {
        return new BaseListItemViewHolder<Activity>(context);
    }

    /**
     * Only the one-field 合约 column can show "----"; the paired columns show at least "/" when both
     * of their fields are missing.
     */
    @Override
    protected String getDefaultUnrenderedText() {
        return "----";
    }
}
