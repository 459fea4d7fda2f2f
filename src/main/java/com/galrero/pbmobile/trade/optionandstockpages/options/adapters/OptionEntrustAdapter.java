/*
 * Lists the day's option orders with the base adapter's rendering. While binding the status
 * column, it also shows or hides the row's cancel button based on the status value. The Handler is
 * passed to each cancel listener, so the page receives the cancel message.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionCancelTransactionListener;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权当日委托列表；还能撤的委托（状态 156 未全部成交且可撤）显示撤单按钮，点击给页面发 100011（arg1 为行号）。
 */
public class OptionEntrustAdapter extends BaseOptionAndStockAdapter<JSONObject, BaseListItemViewHolder<Context>, Context> {
    private final Handler handler;

    public OptionEntrustAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getEntrustJson();
    }

    @Override
    protected BaseListItemViewHolder<Context> getItemViewHolder(Context context) {
        return new BaseListItemViewHolder<Context>(context);
    }

    @Override
    protected boolean onConfigTraversed(BaseListItemViewHolder<Context> holder, JSONObject fieldInfo, JSONObject data, int position) {
        // Only the status column triggers this step; every other column takes the default fill.
        if ("156".equals(fieldInfo.getAsString("subscriptionInfo"))) {
            String status = data.getAsString("156");
            // Both branches set the visibility, because the holder may be recycled from a row with
            // another status.
            if (!PbDataTools.isTradeSucceed(status) && PbDataTools.isCDStatusEnabled(status)) {
                holder.getCancelBtn().setVisibility(View.VISIBLE);
                // The listener keeps this row's position, so the message names this row.
                holder.getCancelBtn().setOnClickListener(new OptionCancelTransactionListener(position, mContext, handler));
            } else {
                holder.getCancelBtn().setVisibility(View.GONE);
            }
        }
        // Always false, so the status cell still gets its default text, the state name from the
        // base adapter.
        return false;
    }

    @Override
    protected String getDefaultUnrenderedText() {
        return "----";
    }
}
