/*
 * Supplies the labels of a horizontal group bar. Each label width is worked out once from the
 * screen width. The host sets the selected index and redraws the list, which changes only the
 * colour and selected state of the labels.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Market-group bar of a board: one label per group, perScreen labels across the screen width;
 * the selected one is highlighted.
 */
public class PbHLVAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mNames;
    private final int mItemWidth;
    /**
     * Index of the highlighted label. It is not checked against the list, so an index past the end
     * highlights nothing.
     */
    private int mSelection = 0;

    public PbHLVAdapter(Context context, ArrayList<String> names, PbHorizontalListView listView, int perScreen) {
        mContext = context;
        mNames = names;
        int width = PbViewTools.getScreenSize(context).widthPixels;
        // Width is computed once, at construction. For example, 1080 px with perScreen 4 gives 270
        // px labels. A zero or negative perScreen falls back to the full screen width rather than
        // dividing by zero.
        mItemWidth = perScreen > 0 ? width / perScreen : width;
    }

    public void setSeclection(int position) {
        mSelection = position;
    }

    public int getSeclection() {
        return mSelection;
    }

    @Override
    public int getCount() {
        return mNames == null ? 0 : mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled TextViews are reused. Every property is set again on each bind, so a label
        // recycled from the selected position loses its highlight.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        tv.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, (int) mContext.getResources().getDimension(R.dimen.pb_hq_group_bar_height)));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.pb_font_13));
        tv.setText(mNames.get(position));
        boolean selected = position == mSelection;
        tv.setSelected(selected);
        // Theme colour c_1_4 marks the selected label and c_1_6 marks the rest.
        tv.setTextColor(PbThemeManager.getInstance().getColorById(selected ? "c_1_4" : "c_1_6"));
        return tv;
    }
}
