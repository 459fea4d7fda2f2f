/*
 * Supplies the My quotes tab labels from a model list that the host owns. The host moves the
 * highlight with setSeclection and then redraws. A model flagged footer shows as the add entry.
 */
package com.galrero.pbmobile.hq.myhq.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;

/**
 * Tab strip of My quotes: one label per chosen market, "+" for the footer entry; the selected tab
 * is highlighted.
 */
public class PbMineHQMenuListAdapter extends BaseAdapter {

    /**
     * Five tabs fit across the screen, so each tab is one fifth of the width, for example 216 px
     * on a 1080 px screen.
     */
    private static final int PER_SCREEN = 5;
    private final Context mContext;
    private final List<PbMineHQModel> mModels;
    private int mSelection = 0;

    public PbMineHQMenuListAdapter(Context context, List<PbMineHQModel> models) {
        mContext = context;
        mModels = models;
    }

    public void setSeclection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public PbMineHQModel getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        if (mModels == null || position < 0 || position >= mModels.size()) {
            return null;
        }
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled labels have every property set again, so no highlight carries over.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int width = PbViewTools.getScreenSize(mContext).widthPixels / PER_SCREEN;
        tv.setLayoutParams(new LinearLayout.LayoutParams(width, (int) mContext.getResources().getDimension(R.dimen.pb_hq_group_bar_height)));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.pb_font_13));
        PbMineHQModel model = mModels.get(position);
        tv.setText(model.footer ? "+" : model.name);
        // The footer entry is never highlighted, even when the selection index lands on it.
        boolean selected = position == mSelection && !model.footer;
        tv.setSelected(selected);
        tv.setTextColor(PbThemeManager.getInstance().getColorById(selected ? "c_1_4" : "c_1_6"));
        return tv;
    }
}
