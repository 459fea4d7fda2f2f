/*
 * Holds the views of one grid cell: the constructor inflates the item layout, finds its text views
 * and adds a new trend line view to the chart container. resetInitStatus puts placeholder dashes
 * and theme colours on every text and clears the chart inputs, and setLayoutHeight gives the cell
 * a fixed share of a given height.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class MultiColumnItemViewHolder extends RecyclerView.ViewHolder {

    public View ll_background_self_multi_item;
    public TextView contractNameLine01;
    public TextView contractNameLine02;
    public TextView currentPrice;
    public TextView incrementAbs;
    public TextView incrementPercentage;
    private FrameLayout chartContainer;
    public TrendLineViewForMultiColumn trendLineView;


    public MultiColumnItemViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.pb_selfstock_multicolumn_rv_item, parent, false));
        ll_background_self_multi_item = findView(R.id.ll_background_self_multi_item);
        contractNameLine01 = findView(R.id.tv_contract_name_line1);
        contractNameLine02 = findView(R.id.tv_contract_name_line2);
        currentPrice = findView(R.id.tv_current_price);
        incrementAbs = findView(R.id.tv_increase_abs);
        incrementPercentage = findView(R.id.tv_increase_percentage);
        chartContainer = findView(R.id.time_trend_chart);
        // Each holder creates its own chart view and adds it to the container, so trendLineView is
        // never null after construction.
        trendLineView = new TrendLineViewForMultiColumn(parent.getContext(),false,false,false,false);
        chartContainer.addView(trendLineView);
    }

    public void resetInitStatus(){
        setTextAndColor(contractNameLine01, "----", PbThemeManager.getInstance().getColorById("c_1_6"));
        setTextAndColor(contractNameLine02, "----", PbThemeManager.getInstance().getColorById("c_1_7"));
        setTextAndColor(currentPrice, "----.--", PbThemeManager.getInstance().getColorById("c_1_8"));
        setTextAndColor(incrementAbs, "----", PbThemeManager.getInstance().getColorById("c_1_8"));
        setTextAndColor(incrementPercentage, "----", PbThemeManager.getInstance().getColorById("c_1_8"));
        // Both chart inputs are set to null along with the text placeholders.
        trendLineView.updateData(null,null);

    }

    private void setTextAndColor(TextView textView, String text, int textColor) {
        itemView.getContext();
        // A view that is missing is skipped rather than failing, so the reset still covers the
        // other fields.
        if (textView == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(textColor);
    }

    /**
     * The cast is unchecked: the type comes from the receiving field, so a wrong id or view type
     * throws ClassCastException at the assignment.
     */
    private <T> T findView(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

    public void setLayoutHeight(int totalHeight){
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Each cell takes a third of the height, rounded down: 1000 gives 333. The params exist
        // because the item was inflated against its parent.
        layoutParams.height = totalHeight/3;
        itemView.setLayoutParams(layoutParams);
    }


}
