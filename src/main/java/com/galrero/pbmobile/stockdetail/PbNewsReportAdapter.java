/*
 * Adapts a list of PbNews into list rows that each show a title and a publish time. Rows are
 * inflated once and reused through a ViewHolder kept in the view's tag. Each title is shortened
 * before display by dropping a leading bracketed tag, and theme colours are set again every time a
 * row is bound, so reused rows always take the current colours. Publicly exposing datas lets
 * callers swap the list, after which the list view redraws on its next change notification.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbNewsReportAdapter extends BaseAdapter {
    public List<PbNews> datas;
    private Context context;

    /**
     * Returns the live list, not a copy, so changes made through it show up in the rows on the
     * next redraw.
     */
    public List<PbNews> getData() {
        return datas;
    }
    public void setData(List<PbNews> datas) {
        this.datas = datas;
    }

    public PbNewsReportAdapter(Context context, List<PbNews> datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Requires datas to be non-null; both this and getItem read the list with no guard.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable when the list is replaced or
        // reordered.
        return i;
    }

    /**
     * Caches the three child views of a row so that findViewById runs only when the row is first
     * inflated.
     */
    public static class ViewHolder{
        TextView titleView; //新闻标题
        TextView dateView; //新闻时间
        View bottomLine; //底部划线
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            // A null parent means the inflated root's layout params are not taken from the list;
            // the row keeps its own size only as far as its layout sets it.
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_hq_detail_news_report_item, null);
            holder.titleView = (TextView)convertView.findViewById(R.id.news_report_head);
            holder.dateView = (TextView)convertView.findViewById(R.id.news_report_date);
            holder.bottomLine = (View)convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        PbNews news = datas.get(position);
        String title = news.Title;
        //起始位置
        int startIndex;
        //结尾位置
        int endIndex = title.length();
        //去除标题开头括号中的内容
        if (title.contains("\u3017")){
            // Cuts everything up to and including the first 〗, so "〖快讯〗收盘点评" becomes "收盘点评"; the 】
            // branch below is tried only when no 〗 is present.
            startIndex = title.indexOf("\u3017") + 1;
            if (startIndex <= endIndex){
                title = title.substring(startIndex,endIndex);
            }
        } else if (title.contains("\u3011")){
            startIndex = title.indexOf("\u3011") + 1;
            if (startIndex <= endIndex){
                title = title.substring(startIndex,endIndex);
            }
        }
        holder.titleView.setText(title);
        holder.dateView.setText(news.getPubTime());

        // Colours are applied on every call rather than only at inflation, so a recycled row picks
        // up a theme change.
        holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        holder.dateView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        holder.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        return convertView;
    }
}
