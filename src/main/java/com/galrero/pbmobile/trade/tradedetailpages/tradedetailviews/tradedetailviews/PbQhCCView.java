/*
 * Shows the futures position rows handed to updateData in a list and keeps one selected row. The
 * selection lives in currentIndex. Every change to it, whether from a tap, setCurrentIndex,
 * resetCurrentIndex or new data, repaints the list through the adapter, which highlights that row.
 * Only a tap also tells the page, by sending MSG_CC_SELECTED with the row number to the handler
 * given at construction.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期货下单页的持仓列表：合约、多空（112：0 多，其他 空）、持仓（135）、可用（137）、开仓均价（136）、
 * 浮动盈亏（141）。点一行把它标为选中，并给页面发 MSG_CC_SELECTED（arg1 为行号）。
 */
public class PbQhCCView extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * A local code outside 1000 to 1004. If the given handler is a TradeDetailHandler, it reaches
     * listeners through onOtherMsgReceived.
     */
    public static final int MSG_CC_SELECTED = 100012;

    private final Handler handler;
    private final ListView listView;
    private JSONArray rows = new JSONArray();
    /**
     * -1 means no row is selected, and the adapter then highlights nothing.
     */
    private int currentIndex = -1;
    private final CCAdapter adapter = new CCAdapter();

    public PbQhCCView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        // Inflated without attaching, so the layout can be added below with an explicit
        // MATCH_PARENT size.
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_jy_qh_cc_view, this, false);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView = (ListView) rootView.findViewById(R.id.lv_qh_cc);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initViewColors();
    }

    public void initViewColors() {
        PbThemeManager theme = PbThemeManager.getInstance();
        theme.setBackgroundColorByResIdWithPbColorId(this, R.id.ll_qh_cc_header, "c_4_4");
        int[] headers = {R.id.tv_cc_header_name, R.id.tv_cc_header_direction, R.id.tv_cc_header_amount,
                R.id.tv_cc_header_available, R.id.tv_cc_header_cost, R.id.tv_cc_header_profit};
        for (int id : headers) {
            theme.setTextColorByResIdWithPbColorId(this, id, "c_1_7");
        }
    }

    public void updateData(JSONArray data) {
        // A null list is kept as an empty array, because getCount reads rows.size().
        rows = data == null ? new JSONArray() : data;
        // The selection is cleared only when it falls off the end. With row 3 selected, two new
        // rows give -1, but five new rows keep index 3 selected, now on whichever row sits there.
        if (currentIndex >= rows.size()) {
            currentIndex = -1;
        }
        adapter.notifyDataSetChanged();
    }

    public void resetCurrentIndex() {
        currentIndex = -1;
        adapter.notifyDataSetChanged();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        adapter.notifyDataSetChanged();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentIndex = position;
        adapter.notifyDataSetChanged();
        // Without a handler, a tap only changes the highlight.
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_CC_SELECTED);
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }

    private class CCAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and the background are set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.pb_jy_qh_cc_list_item, parent, false);
            }
            JSONObject row = (JSONObject) rows.get(position);
            PbThemeManager theme = PbThemeManager.getInstance();
            // Direction colours follow the price colours: long uses the up colour and short uses
            // the down colour.
            boolean isLong = PbSTD.StringToValue(row.getAsString("112")) == 0;
            int normal = theme.getColorById("c_1_6");
            set(convertView, R.id.tv_cc_item_name, row.getAsString("64"), normal);
            set(convertView, R.id.tv_cc_item_direction, isLong ? "多" : "空", isLong ? theme.getUpColor() : theme.getDownColor());
            set(convertView, R.id.tv_cc_item_amount, row.getAsString("135"), normal);
            set(convertView, R.id.tv_cc_item_available, row.getAsString("137"), normal);
            set(convertView, R.id.tv_cc_item_cost, row.getAsString("136"), normal);
            String profit = row.getAsString("141");
            // The profit colour follows its sign: "152.00" gets the up colour, "-35.50" the down
            // colour and zero the equal colour.
            float value = PbSTD.StringToValue(profit);
            set(convertView, R.id.tv_cc_item_profit, profit,
                    value > 0 ? theme.getUpColor() : (value < 0 ? theme.getDownColor() : theme.getEqualColor()));
            // Colour 0 is transparent, which clears a highlight left over on a recycled row.
            convertView.setBackgroundColor(position == currentIndex ? theme.getColorById("c_4_12") : 0);
            return convertView;
        }

        private void set(View row, int id, String text, int color) {
            TextView tv = (TextView) row.findViewById(id);
            // A missing or empty field shows "----" instead of a blank cell.
            tv.setText(text == null || text.isEmpty() ? "----" : text);
            tv.setTextColor(color);
        }
    }
}
