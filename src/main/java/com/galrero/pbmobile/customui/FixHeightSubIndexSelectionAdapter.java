/*
 * A BaseAdapter that shows PbIndexBean entries as centred TextViews. It keeps a row height that
 * starts at 36dp and can be re-divided from a known list height. The layout count is capped at
 * five, and getView marks the selected row with a theme colour only in multi-select mode.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Sub indicator names in rows of one fixed height; at most MAX_SHOWN rows are laid out, more
 * scroll. With multiSelect the chosen row is marked.
 */
public class FixHeightSubIndexSelectionAdapter extends BaseAdapter {
    private static final int MAX_SHOWN = 5;
    private static final int ITEM_HEIGHT_DP = 36;

    private Context mContext;
    private ArrayList<PbIndexBean> mDatas;
    private boolean mMultiSelect;
    /**
     * -1 means no row is selected.
     */
    private int mSelection = -1;
    private int mItemHeight;

    public FixHeightSubIndexSelectionAdapter(Context context, ArrayList<PbIndexBean> datas, boolean multiSelect) {
        mContext = context;
        mDatas = datas;
        mMultiSelect = multiSelect;
        // The 36dp value is converted to pixels once here. Later it changes only through
        // setListViewHeight.
        mItemHeight = PbDisplayUtils.dp2px(context, ITEM_HEIGHT_DP);
    }

    public void setDatas(ArrayList<PbIndexBean> datas) {
        mDatas = datas;
    }

    public void setSelection(int position) {
        mSelection = position;
    }

    /** with a list height, the rows share it (at most MAX_SHOWN of them) */
    public void setListViewHeight(int listViewHeight) {
        if (listViewHeight > 0 && getLayoutCount() > 0) {
            // Example: a height of 300 with 8 items uses a layout count of 5, giving 60 each. With
            // 3 items it gives 100 each. A height of zero or less, or an empty list, leaves the
            // row height unchanged.
            mItemHeight = listViewHeight / Math.max(getLayoutCount(), 1);
        }
    }

    /** true when all rows fit without scrolling */
    public boolean isIndexsNotFull() {
        return getCount() <= MAX_SHOWN;
    }

    public int getLayoutCount() {
        return Math.min(getCount(), MAX_SHOWN);
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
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
        // A recycled view is reused only when it is a TextView.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // The layout params are set again on every bind, because the row height may have changed
        // since the view was recycled.
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setText(mDatas.get(position).IndexId);
        // Outside multi-select mode no row is ever marked, whatever setSelection was given.
        boolean selected = mMultiSelect && position == mSelection;
        tv.setTextColor(PbThemeManager.getInstance().getColorById(selected ? "c_5_19" : "c_1_6"));
        return tv;
    }
}
