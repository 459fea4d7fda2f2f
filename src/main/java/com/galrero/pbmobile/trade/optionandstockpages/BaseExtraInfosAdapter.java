/*
 * Fills a two-column GridView with one cell per entry of the subclass's config, each cell reading
 * one field of a single row. The config is fixed at construction, so getCount and the cells follow
 * it, not the row's own keys.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 列表行展开后的附加信息表格：按 getExtraConfig 的字段（{"name","subscriptionInfo"}）逐格显示"名称:值"，
 * 两列排列；没有值时显示 "----"。
 */
public abstract class BaseExtraInfosAdapter extends BaseAdapter {
    protected Context mContext;
    protected GridView gridView;
    protected JSONObject rowData;
    private final JSONArray config;

    public BaseExtraInfosAdapter(Context context, GridView gridView, JSONObject rowData) {
        this.mContext = context;
        this.gridView = gridView;
        this.rowData = rowData;
        // Called from the constructor, before the subclass's own fields are set, so getExtraConfig
        // must not rely on them. A null config gives an empty grid.
        JSONArray c = getExtraConfig();
        this.config = c == null ? new JSONArray() : c;
        gridView.setNumColumns(2);
    }

    protected abstract JSONArray getExtraConfig();

    protected String getValue(String fieldId) {
        String value = rowData == null ? null : rowData.getAsString(fieldId);
        // Example: a config entry {"name":"A","subscriptionInfo":"7"} on a row without field 7
        // shows "A:----".
        return value == null || value.isEmpty() ? "----" : value;
    }

    @Override
    public int getCount() {
        return config.size();
    }

    @Override
    public Object getItem(int position) {
        return config.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; text and color are set on every call.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        JSONObject info = (JSONObject) config.get(position);
        tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        tv.setText(info.getAsString("name") + ":" + getValue(info.getAsString("subscriptionInfo")));
        return tv;
    }
}
