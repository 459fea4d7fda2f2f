/*
 * Shows three fixed cells in one grid row, each with a name above a value. The values array starts
 * as "----". setMoneyInfo changes only the first two cells and setFloatingGain only the third, so
 * either may be called first or alone.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

/**
 * 持仓页上方的资金表格：总权益（102）、可用资金（111）、浮动盈亏（持仓合计）。没有数据时 "----"。
 */
public class OptionPostionHeaderAdapter extends BaseAdapter {
    private static final String[] NAMES = {"总权益", "可用资金", "浮动盈亏"};

    private final Activity activity;
    private final String[] values = {"----", "----", "----"};

    public OptionPostionHeaderAdapter(Activity activity, GridView gridView) {
        this.activity = activity;
        // One column per name, so the three cells form a single row.
        gridView.setNumColumns(NAMES.length);
    }

    public void setMoneyInfo(JSONObject money) {
        // Example: {"102":"1000"} without 111 gives "1000" and "----"; a null money object resets
        // both cells to "----".
        values[0] = valueOf(money, "102");
        values[1] = valueOf(money, "111");
        notifyDataSetChanged();
    }

    public void setFloatingGain(String floatingGain) {
        values[2] = floatingGain == null || floatingGain.isEmpty() ? "----" : floatingGain;
        notifyDataSetChanged();
    }

    private static String valueOf(JSONObject money, String key) {
        String value = money == null ? null : money.getAsString(key);
        return value == null || value.isEmpty() ? "----" : value;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the value only, not the name shown with it.
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tv.setText(NAMES[position] + "\n" + values[position]);
        return tv;
    }
}
