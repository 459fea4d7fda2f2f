/*
 * Builds a list page: a header row made from the subclass's column config, above a ListView that
 * the caller fills. assignViews looks up both views and calls getConfig. For each entry it adds
 * one equal-width header cell, whose text is the entry's "name" passed through filterCellName.
 * Subclasses supply getConfig and may override filterCellName. Rows should create as many cells as
 * there are entries so their columns match the header.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权/股票列表页：按列配置（getConfig，每项 {"name":列名,"subscriptionInfo":字段号}）生成表头，下面是内容列表。
 */
public abstract class BaseOptionStockViewHolder<C extends Context> extends BaseViewHolder<C> {
    protected ListView lvContent;
    protected LinearLayout llHeader;

    public BaseOptionStockViewHolder(C context) {
        super(context);
    }

    /**
     * Returning null or an empty array leaves the header with no cells.
     */
    protected abstract JSONArray getConfig();

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_list;
    }

    @Override
    protected void assignViews(View view) {
        lvContent = (ListView) findViewById(R.id.lv_option_stock_content);
        llHeader = (LinearLayout) findViewById(R.id.ll_option_stock_header);
        llHeader.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        // Existing header cells are cleared first, so running assignViews again rebuilds the
        // header instead of adding a second set.
        llHeader.removeAllViews();
        JSONArray config = getConfig();
        for (int i = 0; config != null && i < config.size(); i++) {
            // Each entry must be a JSONObject, or the cast throws ClassCastException. An entry
            // without "name" shows an empty cell.
            JSONObject fieldInfo = (JSONObject) config.get(i);
            TextView cell = new TextView(mActivity);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            cell.setText(filterCellName(fieldInfo.getAsString("name")));
            llHeader.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    /**
     * 表头单元格显示的文字，子类可改写（例如给一部分着色）。
     */
    protected CharSequence filterCellName(String item) {
        return item == null ? "" : item;
    }

    public ListView getContentList() {
        return lvContent;
    }
}
