/*
 * Builds the option holdings screen on top of the shared option/stock view holder. It supplies the
 * layout, the column config and a separate header grid. assignViews binds the header grid and then
 * applies theme colours. The two setAdapter overloads attach a header adapter or a position list
 * adapter. filterCellName colours the part of a cell name before "/".
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;

public class OptionPositionViewHolder<C extends Context> extends BaseOptionStockViewHolder<C> {


    /**
     * Assigned in assignViews, so the header setAdapter and getHeaderGridView only work after the
     * views have been bound.
     */
    private GridView headerGridView;

    public OptionPositionViewHolder(C mContext) {
        super(mContext);
    }

    public GridView getHeaderGridView() {
        return headerGridView;
    }

    @Override
    protected JSONArray getConfig() {
        // Column layout for the position list comes from the shared position config in
        // OptionListConfigs.
        return OptionListConfigs.getInstance().getPositionJson();
    }

    public void setAdapter(OptionPostionHeaderAdapter adapter){
        headerGridView.setAdapter(adapter);
    }

    public void setAdapter(OptionPositionAdapter adapter){
        getContentList().setAdapter(adapter);
    }

    @Override
    protected void assignViews(View view) {
        super.assignViews(view);
        // Must come before applyThemeColors, which dereferences headerGridView.
        headerGridView = (GridView) findViewById(R.id.gv_position_header);
        applyThemeColors();
    }

    private void applyThemeColors() {
      findViewById(R.id.ll_background_position).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
      findViewById(R.id.gv_position_header).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
      // headerGridView was looked up by the same id as the line above. If that lookup returns the
      // same view, this later c_4_12 colour is the one that remains.
      headerGridView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
    }

    /**
     * 名称含"/"时, 前半部分着色显示
     */
    @Override
    protected CharSequence filterCellName(String item) {
        if (TextUtils.isEmpty(item)) {
            return super.filterCellName(item);
        }
        String temp = item;
        // For example, "ABC/123" becomes a coloured "ABC" followed by plain "/123", and "/123"
        // keeps no coloured part. Only the first two pieces are used, so "A/B/C" shows "A/B".
        if (temp.contains("/")) {
            // split drops trailing empty strings, so a name such as "A/" yields only one element;
            // it then shows the coloured "A" alone.
            String[] strArray = temp.split("/");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String header = strArray[0];
            if (!TextUtils.isEmpty(header)) {
                SpannableString spannableString = new SpannableString(header);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1"));
                spannableString.setSpan(foregroundColorSpan,0,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            }
            // The "/" is re-added only when a second piece exists, so no trailing slash is shown.
            String bottom = strArray.length > 1 ? strArray[1] : "";
            if (!TextUtils.isEmpty(bottom)) {
                builder.append("/");
                builder.append(bottom);
            }
            return builder;
        }
        return super.filterCellName(item);
    }


    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_position;
    }

    public void setOnItemClickedListener(AdapterView.OnItemClickListener listener) {
        // Clicks are handled on the content list, not on the header grid.
        lvContent.setOnItemClickListener(listener);
    }
}
