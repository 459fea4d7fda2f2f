/*
 * Adapts a list of address strings to one-TextView rows and colours the row at currentIndex with
 * theme colour c_1_1 and every other row with c_1_6. setCurrentIndex only stores the index, so the
 * list shows the change once it is next redrawn.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 行情服务器地址列表：每个地址一行，当前连接的那一行用高亮色。
 */
public class PbSystemHQAddressListViewAdapter extends BaseAdapter {

    private ArrayList<String> addressList;

    /** Row of the connected server; -1 highlights none. */
    private int currentIndex = -1;

    private Context context;

    public PbSystemHQAddressListViewAdapter(Context context, ArrayList<String> addressList) {
        this.context = context;
        this.addressList = addressList;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        return addressList == null ? 0 : addressList.size();
    }

    @Override
    public String getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // The TextView is kept in the row's tag, so a recycled row needs no findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_system_address_lv_item, null);
            textView = (TextView) convertView.findViewById(R.id.tv_sys_addr_item);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(getItem(position));
        // Every bind sets a colour, so a recycled row that was highlighted loses the highlight;
        // with currentIndex -1 no position matches.
        PbThemeManager.getInstance().setTextColor(textView, position == currentIndex ? "c_1_1" : "c_1_6");
        return convertView;
    }
}
