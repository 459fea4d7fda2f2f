/*
 * Turns a string array into list rows: one centred, theme-coloured TextView per entry, in array
 * order, reusing any TextView the list hands back.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Rows of plain labels for PbMoreKLinePopWindow (K-line cycles, price modes ...).
 */
public class PbKLinePopWindowAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * May be null, which gives an empty list.
     */
    private String[] mItems;

    public PbKLinePopWindowAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list renders empty instead of failing on the
        // length.
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused only when it is a TextView; anything else is replaced, so
        // another kind of view is never cast or written into.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // Height, gravity, size and colour are set again on every call, so a recycled row never
        // keeps settings from another position; 36 dp is converted to pixels for this screen.
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PbDisplayUtils.dp2px(mContext, 36)));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tv.setText(mItems[position]);
        return tv;
    }
}
