/*
 * Stock list adapters share this cell formatting. The name field is shown with the stock code on a
 * second line in a smaller, theme-colored font, and the buy/sell field becomes a colored label.
 * Every other field is left to the parent adapter.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

public abstract class BaseStockAdapter<V extends BaseListItemViewHolder<Context>> extends BaseOptionAndStockAdapter<Object, V, Context> {

    public BaseStockAdapter(Context c) {
        super(c);
    }

    @Override
    protected CharSequence getStringFromField(JSONObject jsonObject, String key) {
        if ("64".equalsIgnoreCase(key)) {
            // The name from "64" and the code from "63" are joined by "\r\n"; only the code part
            // gets the color c_1_7 and the pb_xxh_font26 size.
            SpannableStringBuilder builder = new SpannableStringBuilder();

            String gpmc = jsonObject.getAsString(key);
            SpannableString sgpmc = new SpannableString(gpmc);
            String gpdm = jsonObject.getAsString("63");
            SpannableString sgpdm = new SpannableString(gpdm);

            int gpdmcolor = PbThemeManager.getInstance().getColorById("c_1_7");

            sgpdm.setSpan(new ForegroundColorSpan(gpdmcolor), 0, sgpdm.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sgpdm.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.pb_xxh_font26)), 0, sgpdm.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(sgpmc).append("\r\n").append(sgpdm);
            return SpannableString.valueOf(builder);
        } else if ("112".equalsIgnoreCase(key)) {
            String temp;
            int color;
            // Only "0" means buy, shown in the up color; any other value, including a missing one,
            // is shown as sell in the down color.
            if ("0".equalsIgnoreCase(jsonObject.getAsString(key))) {
                // 买入
                temp = "买入";
                color = PbThemeManager.getInstance().getUpColor();
            } else {
                // 卖出
                temp = "卖出";
                color = PbThemeManager.getInstance().getDownColor();
            }
            SpannableString valueS = new SpannableString(temp);
            valueS.setSpan(new ForegroundColorSpan(color), 0, valueS.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return valueS;
        }
        return super.getStringFromField(jsonObject, key);
    }

    @Override
    protected boolean onConfigTraversed(V holder, JSONObject fieldInfo, Object data, int position) {
        // Returns false and does no per-row work; StockEntrustAdapter overrides it to control the
        // cancel button.
        return false;
    }

}
