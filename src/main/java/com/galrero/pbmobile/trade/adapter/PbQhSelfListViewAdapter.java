/*
 * Shows the order page's watch list: one row per PbNameTableItem, with its name and three quote
 * fields. getView looks each contract up in PbHQDataManager on every bind, so notifyDataSetChanged
 * alone refreshes the figures from the cache. setDatas copies the given list, so later changes by
 * the caller are not seen until it is called again.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * 下单页自选列表：合约名称、最新价、涨跌、持仓量，行情取自行情缓存。
 */
public class PbQhSelfListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final Handler mHandler;
    private ArrayList<PbNameTableItem> mDatas = new ArrayList<PbNameTableItem>();

    public PbQhSelfListViewAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void setDatas(ArrayList<PbNameTableItem> datas) {
        // Copies into a new ArrayList so the shown rows stay fixed while the caller edits its own
        // list; null gives an empty list.
        mDatas = datas == null ? new ArrayList<PbNameTableItem>() : new ArrayList<PbNameTableItem>(datas);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pb_jy_qh_self_list_item, parent, false);
        }
        PbNameTableItem item = mDatas.get(position);
        // A fresh record is made on every bind and filled by getHQData for this row's market and
        // contract, so one row's quote never carries over into another.
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, false);
        TextView name = (TextView) convertView.findViewById(R.id.tv_self_item_name);
        name.setText(item.ContractName);
        name.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        TextView price = (TextView) convertView.findViewById(R.id.tv_self_item_price);
        price.setText(PbViewTools.getStringByFieldID(record, 5));
        price.setTextColor(PbViewTools.getColorByFieldID(record, 5));
        TextView zd = (TextView) convertView.findViewById(R.id.tv_self_item_zd);
        zd.setText(PbViewTools.getStringByFieldID(record, 17));
        // The change cell takes the color of field 5, not its own field, so a row's price and
        // change are colored alike.
        zd.setTextColor(PbViewTools.getColorByFieldID(record, 5));
        TextView ccl = (TextView) convertView.findViewById(R.id.tv_self_item_ccl);
        ccl.setText(PbViewTools.getStringByFieldID(record, 8));
        // The name cell and the field 8 cell both use the fixed theme color c_1_6.
        ccl.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        return convertView;
    }
}
