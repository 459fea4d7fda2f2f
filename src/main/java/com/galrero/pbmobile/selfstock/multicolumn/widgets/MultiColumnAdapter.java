/*
 * RecyclerView adapter with one row per BasicInfoBean, showing name, price and change texts plus a
 * trend line taken from trendDataList at the same position. The three lists are set independently,
 * and every lookup is bounds-checked, so they may differ in length or be null. The item count
 * follows basicInfos alone. When totalHeight is set, each row is a third of it, so three rows fill
 * that height. Theme colors are read on every bind.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.TrendDataBean;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnItemViewHolder;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class MultiColumnAdapter extends RecyclerView.Adapter<MultiColumnItemViewHolder>{
    private List<BasicInfoBean> basicInfos;
    private List<TrendDataBean> trendDataList;
    private List<PbStockRecord> stockRecords;

    /**
     * Zero or less leaves rows at their inflated height.
     */
    private int totalHeight = 0;
    public void setTotalHeight(int totalHeight) {
        this.totalHeight =  totalHeight;
        notifyDataSetChanged();
    }
    public void setStockRecords(List<PbStockRecord> recordList){
        stockRecords = recordList;
        notifyDataSetChanged();
    }
    /**
     * The whole list is replaced but only the row at index is rebound; other rows show the new
     * trend data only when they are rebound for another reason.
     */
    public void setTrendData(List<TrendDataBean> trendDataList, int index) {
        this.trendDataList = trendDataList;
        notifyItemChanged(index);
    }

    /**
     * An empty list, a null list or an out-of-range index gives null instead of throwing, which is
     * what lets trendDataList be shorter than basicInfos.
     */
    private TrendDataBean getTrendData(int index){
        if(trendDataList == null || trendDataList.size() < 1) return null;
        if(index < 0 || index>trendDataList.size()-1) return null;
        return trendDataList.get(index);
    }

    /**
     * Same bounds rule as getTrendData: null for a missing list or an index outside it.
     */
    private PbStockRecord getStockRecord(int index){
        if(stockRecords == null || stockRecords.size()<1) return null;
        if(index < 0 || index > stockRecords.size()-1) return null;
        return stockRecords.get(index);
    }

    public void setBasicData(List<BasicInfoBean> basicInfos) {
        this.basicInfos = basicInfos;
        notifyDataSetChanged();
    }

    @Override
    public MultiColumnItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MultiColumnItemViewHolder holder = new MultiColumnItemViewHolder(parent);
        if(totalHeight > 0) {
            ViewGroup.LayoutParams param = holder.itemView.getLayoutParams();
            // Integer division, so for example a totalHeight of 1000 gives rows of 333 pixels, and
            // three rows leave 1 pixel unused.
            param.height = totalHeight / 3;
            holder.itemView.setLayoutParams(param);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MultiColumnItemViewHolder holder, int position) {
        // A recycled holder may have been created under an older totalHeight, so its height is
        // checked again on bind; setLayoutParams is called only when the height differs, which
        // avoids an extra layout pass.
        if(totalHeight > 0) {
            ViewGroup.LayoutParams param = holder.itemView.getLayoutParams();
            if(param.height != totalHeight / 3) {
                param.height = totalHeight / 3;
                holder.itemView.setLayoutParams(param);
            }
        }
        BasicInfoBean data = getBasicInfo(position);
        // A position with no basic data resets the holder, so a recycled row does not keep another
        // contract's texts.
        if(data == null ){
            holder.resetInitStatus();
            return;
        }
        holder.ll_background_self_multi_item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_5_9"));
        holder.contractNameLine01.setText(data.contractNameLine01);
        holder.contractNameLine01.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

        holder.contractNameLine02.setText(data.contractNameLine02);
        holder.contractNameLine02.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        holder.incrementPercentage.setText(data.incrementPercentage);
        // The percentage, the absolute change and the price all share currentPriceColor.
        holder.incrementPercentage.setTextColor(data.currentPriceColor);

        holder.incrementAbs.setText(data.incrementNum);
        holder.incrementAbs.setTextColor(data.currentPriceColor);

        holder.currentPrice.setText(data.currentPrice);
        holder.currentPrice.setTextColor(data.currentPriceColor);

        TrendDataBean trend  = getTrendData(position);
        // Without trend data the text fields are still shown, and the trend line is drawn empty for
        // this contract rather than keeping what it drew last for this holder.
        if(trend == null || trend.trend == null){
            holder.trendLineView.setTrendLineData(null);
            holder.trendLineView.updateData(data.contractInfo, data.objectInfo);
            return;
        }
        holder.trendLineView.setTrendLineData(trend.trend);
        holder.trendLineView.updateData(data.contractInfo, data.objectInfo);

    }

    /**
     * RecyclerView positions are never negative, so only the upper bound is checked here.
     */
    private BasicInfoBean getBasicInfo(int index) {
        if(basicInfos == null || basicInfos.size()<1) return null;
        if(index>basicInfos.size()-1)return null;
        return basicInfos.get(index);
    }
    @Override
    public int getItemCount() {
        return basicInfos == null ? 0 : basicInfos.size();
    }

}
