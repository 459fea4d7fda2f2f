/*
 * Lists the chart indicators now selected, grouped under a main heading and a sub heading, and
 * lets the user open a parameter page for any indicator or, from the header, the add page. The
 * rows are rebuilt from PbIndexManager in onResume, so every return from those child pages shows
 * the current selection. Heading rows are stand-alone PbIndexBean entries with type -1 whose
 * indexId holds the heading text; the adapter and the click handler tell them apart by that type.
 * Every exit, by the header arrow or the back key, goes through goBack, which sets result 200.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * Indicator settings (opened from the K-line indicator panel with request 100): the selected main
 * and sub indicators, each opening its parameter page; the header button opens the page that adds
 * indicators. Leaving answers 200 so the chart reloads its indicators.
 */
public class PbIndicatorSettingActivity extends PbBaseActivity implements View.OnClickListener {
    /**
     * Sent on every exit, whether or not anything changed, so the caller always reloads its
     * indicators.
     */
    public static final int RESULT_INDICATOR_CHANGED = 200;

    private ListView listView;
    private IndicatorAdapter adapter;
    /**
     * Positions here are list positions: the heading rows take slots too, so an indicator's index
     * is never its index in PbIndexManager's lists.
     */
    private ArrayList<PbIndexBean> rows = new ArrayList<PbIndexBean>();

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_indicator_setting_activity);

        ImageView back = (ImageView) findViewById(R.id.img_public_head_left_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_public_head_middle_name);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getText(R.string.IDS_Indicator_Setting));
        TextView add = (TextView) findViewById(R.id.tv_public_head_right);
        add.setVisibility(View.VISIBLE);
        add.setText(getResources().getText(R.string.IDS_Indicator_Add));
        add.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_indicator_setting);
        adapter = new IndicatorAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PbIndexBean bean = rows.get(position);
                // Heading rows (type -1) do nothing when tapped.
                if (bean.getType() == -1) {
                    return;
                }
                Intent intent = new Intent(PbIndicatorSettingActivity.this, PbIndicatorParamSettingActivity.class);
                intent.putExtra("IndicatorId", bean.getIndexId());
                // Started without a result; any change made there shows up through the reload in
                // onResume.
                startActivity(intent);
            }
        });
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.llayout_indicator_setting, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_indicator_setting_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_right, "c_1_4");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up indicators added or edited on the pages started from
        // here.
        loadRows();
    }

    /**
     * Row order is main heading, selected main indicators, sub heading, selected sub indicators;
     * for example two main and one sub give five rows, with headings at positions 0 and 3.
     */
    private void loadRows() {
        rows.clear();
        PbIndexBean mainHead = new PbIndexBean();
        mainHead.setType(-1);
        mainHead.setIndexId(getResources().getString(R.string.IDS_Indicator_Main));
        rows.add(mainHead);
        rows.addAll(PbIndexManager.getInstance().getSelectedMainIndexs());
        PbIndexBean subHead = new PbIndexBean();
        subHead.setType(-1);
        subHead.setIndexId(getResources().getString(R.string.IDS_Indicator_Sub));
        rows.add(subHead);
        rows.addAll(PbIndexManager.getInstance().getSelectedSubIndex());
        // The list is cleared and refilled in place, so the adapter keeps the same list object and
        // only needs this notify.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            goBack();
        } else if (v.getId() == R.id.tv_public_head_right) {
            startActivity(new Intent(this, PbIndicatorAddActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through goBack so the 200 result is set before finishing;
        // returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        setResult(RESULT_INDICATOR_CHANGED);
        finish();
    }

    /**
     * Reads rows directly and reuses the add page's row layout.
     */
    private class IndicatorAdapter extends BaseAdapter {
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
            if (convertView == null) {
                convertView = LayoutInflater.from(PbIndicatorSettingActivity.this).inflate(R.layout.pb_indicator_add_item, parent, false);
            }
            PbIndexBean bean = rows.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.tv_indicator_name);
            name.setText(bean.getIndexId());
            // The layout's add button has no use on this page, so it is hidden on every row.
            convertView.findViewById(R.id.btn_indicator_add).setVisibility(View.GONE);
            boolean head = bean.getType() == -1;
            // Colors are set on every bind because recycled views may carry another row's colors;
            // headings and indicators use different theme ids.
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById(head ? "c_4_2" : "c_4_15"));
            name.setTextColor(PbThemeManager.getInstance().getColorById(head ? "c_1_7" : "c_1_6"));
            return convertView;
        }
    }
}
