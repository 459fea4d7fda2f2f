/*
 * Holds a reference to the K-line view and drives it. The list reads the K-line's selected sub
 * indicators, and a tap sets the one shown and redraws. The radio group passes 0, 1 or 2 to
 * drawFQType. updateData reloads the list from the K-line and sets the row height through the
 * adapter.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Right panel of the landscape K-line: the list of selected sub indicators (a tap shows that one
 * under the chart) and, with full data, the price adjustment choice (不复权/前复权/后复权).
 */
public class Pb_LandScape_Ctrl_Kline_RightPanel extends LinearLayout {
    private PbLandScapeKLineView.KLine kLine;
    private ListView listView;
    private FixHeightSubIndexSelectionAdapter adapter;
    private RadioGroup fqGroup;

    public Pb_LandScape_Ctrl_Kline_RightPanel(Context context, PbLandScapeKLineView.KLine kLine, boolean showFullData) {
        super(context);
        this.kLine = kLine;
        setOrientation(VERTICAL);
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        listView = new ListView(context);
        // The adapter holds both the data and the highlight; setSelection and updateData both go
        // through it.
        adapter = new FixHeightSubIndexSelectionAdapter(context, kLine.getSelectedSubIndexs(), true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row first, then hands the same position to the K-line and
                // forces a redraw.
                setSelection(position);
                Pb_LandScape_Ctrl_Kline_RightPanel.this.kLine.setSelectedSubIndexPosition(position);
                Pb_LandScape_Ctrl_Kline_RightPanel.this.kLine.invalidate();
            }
        });
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        fqGroup = new RadioGroup(context);
        String[] names = {"不复权", "前复权", "后复权"};
        for (int i = 0; i < names.length; i++) {
            RadioButton rb = new RadioButton(context);
            // RadioGroup keeps its buttons exclusive by view id, so each button needs a unique
            // one.
            rb.setId(View.generateViewId());
            // The tag is the adjustment type sent to drawFQType, in the same order as the names.
            rb.setTag(i);
            rb.setText(names[i]);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            rb.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            rb.setGravity(Gravity.CENTER);
            fqGroup.addView(rb);
            // Checked before the listener is attached, so nothing is redrawn while building.
            if (i == 0) rb.setChecked(true);
        }
        fqGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View rb = group.findViewById(checkedId);
                // isPressed lets only user taps through; checks made from code do not redraw the
                // chart.
                if (rb != null && rb.isPressed()) {
                    Pb_LandScape_Ctrl_Kline_RightPanel.this.kLine.drawFQType((Integer) rb.getTag());
                }
            }
        });
        fqGroup.setVisibility(showFullData ? View.VISIBLE : View.GONE);
        addView(fqGroup, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setSelection(int position) {
        adapter.setSelection(position);
        adapter.notifyDataSetChanged();
    }

    /** refreshes the indicator list (it may have changed in the settings) */
    public void updateData(PbStockRecord record, int height) {
        adapter.setDatas(kLine.getSelectedSubIndexs());
        adapter.setListViewHeight(height);
        adapter.notifyDataSetChanged();
    }

    public void setFQEnable(boolean enable) {
        // Only disables the buttons; the current check stays, and the group keeps its visibility.
        for (int i = 0; i < fqGroup.getChildCount(); i++) {
            fqGroup.getChildAt(i).setEnabled(enable);
        }
    }
}
