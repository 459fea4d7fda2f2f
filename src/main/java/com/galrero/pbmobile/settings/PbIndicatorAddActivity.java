/*
 * Lists the chart indicators that are not yet selected, split into a main-chart group and a
 * sub-chart group, and lets the user add one with a tap. loadIndexLists takes the four selected
 * and unselected lists from the PbIndexManager singleton and builds one flat list with a header
 * bean (type -1) in front of each group, which the inner adapter renders. Tapping an add button
 * moves that bean from its unselected list to the matching selected list, drops its row and hands
 * the whole selected list back to the manager. The adapter and its listener read and change the
 * activity's lists directly, so the flat list and the four lists must stay in step.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbIndicatorAddActivity extends PbBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private ListView listView;

    private IndicatorAddAdapter adapter;

    /**
     * Filled from PbIndexManager in loadIndexLists; the adapter moves beans out of the unselected
     * lists into the selected list of the same kind.
     */
    private ArrayList<PbIndexBean> selectedMainIndexs;
    private ArrayList<PbIndexBean> unSelectedMainIndexs;
    private ArrayList<PbIndexBean> selectedSubIndexs;
    private ArrayList<PbIndexBean> unSelectedSubIndexs;
    /**
     * Flat list the list view shows: main header, unselected main beans, sub header, unselected
     * sub beans, in that order.
     */
    private ArrayList<PbIndexBean> allIndexs;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_indicator_add_activity);

        updatePageName();
        // Must run after setContentView because it looks up the list view in the inflated layout.
        loadIndexLists();
        applyThemeColors();
    }

    private void updatePageName() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getText(R.string.IDS_Indicator_Add));
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_indicator_add, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_indicator_add_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
    }

    private void loadIndexLists() {
        selectedMainIndexs = PbIndexManager.getInstance().getSelectedMainIndexs();
        selectedSubIndexs = PbIndexManager.getInstance().getSelectedSubIndex();
        unSelectedMainIndexs = PbIndexManager.getInstance().getUnSelectedMainIndexs();
        unSelectedSubIndexs = PbIndexManager.getInstance().getUnSelectedSubIndexs();

        allIndexs = new ArrayList<>();

        // Header rows are plain beans marked with type -1 that carry the localized group title as
        // their id; getView hides the add button for them.
        final PbIndexBean mainIdx = new PbIndexBean();
        mainIdx.setType(-1);
        mainIdx.setIndexId(getResources().getString(R.string.IDS_Indicator_Main));
        allIndexs.add(mainIdx);

        allIndexs.addAll(unSelectedMainIndexs);

        // The sub header lands at index unSelectedMainIndexs.size() + 1, which the adapter gets as
        // mainBoundary; for example 3 unselected main and 2 unselected sub give [header, m, m, m,
        // header, s, s] with mainBoundary 4.
        final PbIndexBean subIdx = new PbIndexBean();
        subIdx.setType(-1);
        subIdx.setIndexId(getResources().getString(R.string.IDS_Indicator_Sub));
        allIndexs.add(subIdx);
        allIndexs.addAll(unSelectedSubIndexs);

        //初始化adapter
        adapter = new IndicatorAddAdapter(this, allIndexs, unSelectedMainIndexs.size() + 1);
        listView = (ListView) findViewById(R.id.lv_indicator_add);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }

    /**
     * Adapter over the flat list; mainBoundary is the position of the sub header and must drop by
     * one whenever a main row is removed, or getIndexKind would classify rows wrongly.
     */
    class IndicatorAddAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PbIndexBean> indexes;
        private int mainBoundary = 0;
        /**
         * Position of the main header; a row must come after it to count as a main indicator.
         */
        private final int baseOffset = 0;

        IndicatorAddAdapter(Context context, ArrayList<PbIndexBean> indexes, int mainBoundary) {
            super();
            this.context = context;
            this.indexes = indexes;
            this.mainBoundary = mainBoundary;
        }

        @Override
        public int getCount() {
            return indexes == null ? 0 : indexes.size();
        }

        @Override
        public Object getItem(int position) {
            return getIndexBean(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public PbIndexBean getIndexBean(int position) {
            return indexes == null ? null : indexes.get(position);
        }

        /**
         * Moves the bean at position into the selected list of its kind and then removes its row.
         * Position minus 1 skips the main header; position minus mainBoundary minus 1 skips both
         * headers and all main rows, so with mainBoundary 4, row 5 maps to unSelectedSubIndexs
         * index 0. Header positions take the default branch and touch neither group list.
         */
        public void removeItem(int position) {
            if (indexes == null || position >= indexes.size()) {
                return;
            }
            // The kind has to be read before the row is removed, because the removal shifts every
            // later position.
            final int kind = adapter.getIndexKind(position);
            switch (kind) {
                case 0:
                    unSelectedMainIndexs.remove(position - 1);
                    selectedMainIndexs.add(adapter.getIndexBean(position));
                    break;
                case 1:
                    unSelectedSubIndexs.remove(position - mainBoundary - 1);
                    selectedSubIndexs.add(adapter.getIndexBean(position));
                    break;
                default:
                    break;
            }
            this.indexes.remove(position);

            notifyDataSetChanged();
        }

        /**
         * Row 0 and row mainBoundary are the headers (-1), rows between them are main (0), and
         * rows after mainBoundary up to the count are sub (1); with mainBoundary 4 and 7 rows, 2
         * gives 0, 4 gives -1 and 6 gives 1.
         */
        public int getIndexKind(int position) {
            // 0:主图指标 1：副图指标 -1：标题
            return (position > baseOffset) && (position < adapter.mainBoundary)
                    ? 0
                    : (position > adapter.mainBoundary) && position < adapter.getCount()
                    ? 1 : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PbIndexBean indexbean = getIndexBean(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_indicator_add_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_indicator_name);
                holder.addButton = (ImageView) convertView.findViewById(R.id.btn_indicator_add);
                holder.divider = (View) convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(indexbean.getIndexId());
            // Row views are recycled, so each branch sets background, text color and button
            // visibility again rather than relying on what the view last showed.
            if (-1 == indexbean.getType()) {
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                holder.addButton.setVisibility(View.GONE);
            } else {
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                holder.addButton.setVisibility(View.VISIBLE);
            }
            // A fresh listener is attached on each bind so that it holds the row's current
            // position; after notifyDataSetChanged the rows bind again with their shifted
            // positions.
            holder.addButton.setOnClickListener(new OnIndicatorAddListener(position, holder));
            holder.divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView addButton;
            View divider;
        }

        class OnIndicatorAddListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;

            public OnIndicatorAddListener(int position, ViewHolder holder) {
                super();
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // Reacts only to the add button of the row this listener was bound with.
                if (v == holder.addButton) {
                    if (indexes != null) {
                        int count = indexes.size();
                        // Ignores a stored position that no longer fits the list.
                        if (position >= count) {
                            return;
                        }
                        int kind = adapter.getIndexKind(position);
                        switch (kind) {
                            case 0:
                                adapter.removeItem(position);
                                // The list now has one main row fewer, so the sub header moves up
                                // by one; this comes after removeItem, whose main branch does not
                                // read mainBoundary.
                                --mainBoundary;

                                // The whole selected main list goes to the manager after each
                                // single addition.
                                PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(), selectedMainIndexs);
                                break;
                            case 1:
                                adapter.removeItem(position);

                                PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(), selectedSubIndexs);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
