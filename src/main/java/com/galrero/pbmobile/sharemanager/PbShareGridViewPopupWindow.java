/*
 * A full-screen popup that lays out share modules in a grid of up to three columns and runs the
 * share of the tapped module. The constructor inflates and themes the panel and makes a tap on the
 * outer frame dismiss it. The adapter keeps the caller's list reference, so notifyDatasetChanged
 * shows later edits to that list. A tap dismisses the popup, then calls doShare, then reports the
 * module and its destination type to the callback if one is set.
 */
package com.galrero.pbmobile.sharemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbShareGridViewPopupWindow extends PopupWindow {

    /**
     * Read when a tap happens, so a listener set after construction still receives the next tap.
     */
    private onItemClick callback;

    public PbShareGridViewPopupWindow(final List<PbShareInterface> shareModules, Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pbshare_popupwindow, null);
        view.findViewById(R.id.rl_share_panel).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        ((TextView) view.findViewById(R.id.tv_title)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        view.findViewById(R.id.pb_fl_share_pop).setOnClickListener((v) -> dismiss());
        adapter = new GridViewAdapter(shareModules);
        gridView.setAdapter(adapter);
        // The column count follows the module count up to three: 2 modules give 2 columns, and 5
        // modules give 3 columns over two rows.
        gridView.setNumColumns(shareModules.size() <= 3 ? shareModules.size() : 3);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            dismiss();
            shareModules.get(position).doShare();
            if (callback != null) {
                // The cast assumes every module's getDataBean returns a PbShareDataInterface.
                callback.onItemClick(shareModules.get(position), ((PbShareDataInterface) shareModules.get(position).getDataBean()).getDesType());
            }
        });
        this.setAnimationStyle(R.style.PbSearchDialogAnimation);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
    }


    /**
     * Kept so that notifyDatasetChanged can redraw the grid after the shared module list changes.
     */
    private final GridViewAdapter adapter;

    public void notifyDatasetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the label and icon from each module's data bean on every getView, so a bean edited
     * before a refresh shows its new values.
     */
    private static class GridViewAdapter extends BaseAdapter {

        private List<PbShareInterface> shareModules;

        public GridViewAdapter(List<PbShareInterface> shareModules) {
            this.shareModules = shareModules;
        }

        @Override
        public int getCount() {
            return shareModules.size();
        }

        @Override
        public Object getItem(int position) {
            return getShareData(position);
        }

        public PbShareDataInterface getShareData(int position) {
            return (PbShareDataInterface) shareModules.get(position).getDataBean();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PbShareDataInterface data = getShareData(position);
            if (convertView == null) {
                // A recycled cell is reused as it is, and its icon, text and colour are all set
                // again below, so no earlier values remain.
                convertView = View.inflate(parent.getContext(), R.layout.pbshare_grid_item, null);
            }
            convertView.findViewById(R.id.iv_image).setBackgroundResource(data.getTypeIconResId());
            ((TextView) convertView.findViewById(R.id.tv_text)).setText(data.getTypeName());
            ((TextView) convertView.findViewById(R.id.tv_text)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            return convertView;
        }
    }

    /**
     * A null argument is ignored, so this method cannot clear a listener that is already set.
     */
    public void setOnShareCallBack(onItemClick callback) {
        if (callback != null)
            this.callback = callback;
    }

    /**
     * desType is the getDesType() value of the tapped bean.
     */
    public interface onItemClick {
        void onItemClick(PbShareInterface shareModule, String desType);
    }


}
