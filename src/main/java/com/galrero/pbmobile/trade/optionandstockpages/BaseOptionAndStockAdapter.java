/*
 * Renders a JSONArray of JSON rows into recycled holders whose cells follow a column config read
 * on every getView. For each column, the subclass may render the cell itself through
 * onConfigTraversed. Otherwise getStringFromField maps the field code to text, a second field is
 * joined with "/", and an empty result falls back to getDefaultUnrenderedText. Open rows are
 * tracked by position in expandedRows. setResultData clears that set, and a tap on an expandable
 * row toggles its entry and redraws the list.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.HashSet;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权/股票列表的适配器：每行按 getConfigJson 的列配置（{"name","subscriptionInfo":字段号[,"subscriptionInfo2":第二个字段]}）
 * 取值显示，两个字段时用 "/" 连起来。
 * onConfigTraversed 返回 true 的列由子类自己画；空值显示 getDefaultUnrenderedText。
 * 可展开的行点一下在下面显示附加信息表格，再点收起。
 */
public abstract class BaseOptionAndStockAdapter<T, V extends BaseListItemViewHolder<C>, C extends Context> extends BaseAdapter {
    protected Context mContext;
    /**
     * Held as given, not copied; starts empty, so getCount is 0 before any data arrives.
     */
    protected JSONArray resultData = new JSONArray();
    /**
     * Positions of the rows whose extra grid is open; valid only for the current resultData.
     */
    private final HashSet<Integer> expandedRows = new HashSet<Integer>();

    public BaseOptionAndStockAdapter(C context) {
        this.mContext = context;
    }

    protected abstract JSONArray getConfigJson();

    protected abstract V getItemViewHolder(C context);

    public void setResultData(JSONArray data) {
        resultData = data == null ? new JSONArray() : data;
        // Cleared because the same positions in the new data may be other rows.
        expandedRows.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resultData.size();
    }

    @Override
    public Object getItem(int position) {
        return resultData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 默认取字段原值；委托状态 156 显示状态名，买卖 112 显示 买/卖，开平 117 显示 开仓/平仓/平今。
     */
    protected CharSequence getStringFromField(JSONObject jsonObject, String key) {
        String value = jsonObject.getAsString(key);
        if (value == null) {
            return "";
        }
        if ("156".equals(key)) {
            return PbViewTools.getWtztName(value);
        } else if ("112".equals(key)) {
            // Any value but "0", with null already handled above, shows 卖.
            return "0".equals(value) ? "买" : "卖";
        } else if ("117".equals(key)) {
            // Example: "0" gives 开仓, "2" gives 平今, and "1" or any other value gives 平仓.
            return "0".equals(value) ? "开仓" : ("2".equals(value) ? "平今" : "平仓");
        }
        return value;
    }

    /**
     * 返回 true 表示这一列已由子类处理，不再按默认方式填值。
     */
    protected boolean onConfigTraversed(V holder, JSONObject fieldInfo, T data, int position) {
        return false;
    }

    @Nullable
    protected BaseExtraInfosAdapter getExtraInfosAdapter(V holder, @NonNull JSONObject data) {
        return null;
    }

    @NonNull
    protected String getDefaultUnrenderedText() {
        return "";
    }

    protected boolean isListItemExpandable(int position) {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        V holder;
        // Reuses the holder stored in the recycled view's tag; otherwise asks the subclass for a
        // new one.
        if (convertView != null && convertView.getTag() instanceof BaseListItemViewHolder) {
            holder = (V) convertView.getTag();
        } else {
            holder = getItemViewHolder((C) mContext);
        }
        JSONObject row = (JSONObject) resultData.get(position);
        JSONArray config = getConfigJson();
        int count = config == null ? 0 : config.size();
        // Set on every bind, because the config is read afresh each time and a recycled holder may
        // have another cell count.
        holder.setCellCount(count);
        for (int i = 0; i < count; i++) {
            JSONObject fieldInfo = (JSONObject) config.get(i);
            // A true return skips the default fill for this cell and leaves its content to the
            // subclass.
            if (onConfigTraversed(holder, fieldInfo, (T) row, position)) {
                continue;
            }
            CharSequence text = getStringFromField(row, fieldInfo.getAsString("subscriptionInfo"));
            String second = fieldInfo.getAsString("subscriptionInfo2");
            // With a second field the text is never empty, since two missing values still give
            // "/". The default text therefore only replaces a one-field cell.
            if (second != null) {
                text = TextUtils.concat(text, "/", getStringFromField(row, second));
            }
            if (text == null || text.length() == 0) {
                text = getDefaultUnrenderedText();
            }
            holder.getCell(i).setText(text);
        }
        // Runs after the cells are filled, so expansion applies to the row just bound.
        bindExtras(holder, row, position);
        return holder.rootView;
    }

    private void bindExtras(final V holder, JSONObject row, final int position) {
        // Rows that are not expandable hide the grid. The base returns false for every row, so
        // expansion needs a subclass override.
        if (!isListItemExpandable(position)) {
            holder.getGvExtras().setVisibility(View.GONE);
            return;
        }
        if (expandedRows.contains(position)) {
            // A new extras adapter is made on every bind of an open row; the base supplies null.
            holder.getGvExtras().setAdapter(getExtraInfosAdapter(holder, row));
            holder.getGvExtras().setVisibility(View.VISIBLE);
        } else {
            holder.getGvExtras().setVisibility(View.GONE);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the row: remove returns false when the row was closed, and then it is
                // added. Example: the first tap on row 3 adds 3 and opens it, and the second tap
                // removes it.
                if (!expandedRows.remove(position)) {
                    expandedRows.add(position);
                }
                // Redrawing the whole list makes getView run bindExtras again with the updated
                // set.
                notifyDataSetChanged();
            }
        });
    }
}
