/*
 * Backs a list of futures trade detail rows, turning each PbCJListData into one recycled row of
 * five text cells. The adapter holds the caller's list itself rather than a copy. What is shown
 * therefore depends on setDatas, or on changes to that list followed by notifyDataSetChanged. A
 * null list is replaced by an empty one, so getCount and getItem always have a list to read.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 期货成交明细列表：时间、价格（按涨跌着色）、现手、增仓、性质。
 */
public class PbQHTradeCJListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<PbCJListData> mDatas;

    public PbQHTradeCJListViewAdapter(Context context, ArrayList<PbCJListData> datas) {
        mContext = context;
        // Keeps the given list object, so later changes by the caller appear once
        // notifyDataSetChanged is called.
        mDatas = datas == null ? new ArrayList<PbCJListData>() : datas;
    }

    public void setDatas(ArrayList<PbCJListData> datas) {
        mDatas = datas == null ? new ArrayList<PbCJListData>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled one is offered. Every cell's text and color
            // are reset below, so nothing from the row's earlier position remains.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pb_jy_qh_mx_list_item, parent, false);
        }
        PbCJListData data = mDatas.get(position);
        int textColor = PbThemeManager.getInstance().getColorById("c_1_6");
        setText(convertView, R.id.tv_mx_item_time, data.time, textColor);
        // Only the price cell takes its color from the data row (priceColor); the other four cells
        // share the theme color c_1_6.
        setText(convertView, R.id.tv_mx_item_price, data.price, data.priceColor);
        setText(convertView, R.id.tv_mx_item_xs, data.volume, textColor);
        setText(convertView, R.id.tv_mx_item_zc, data.ccChange, textColor);
        setText(convertView, R.id.tv_mx_item_kp, data.nature, textColor);
        return convertView;
    }

    private static void setText(View row, int id, String text, int color) {
        TextView tv = (TextView) row.findViewById(id);
        tv.setText(text);
        tv.setTextColor(color);
    }
}
