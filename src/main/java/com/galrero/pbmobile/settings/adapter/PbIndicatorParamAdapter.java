/*
 * Binds a list of indicator parameters to editable rows and writes them back to the indicator.
 * getView fills each row from one PbIndicatorParam and attaches a TextWatcher that stores every
 * edit in that param's value, so the list itself holds the current input. updateIndicatorParam
 * later reads those values by index, checks each against the indicator found by mIndicatorId, and
 * hands the whole list over in one call.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.settings.PbIndicatorParam;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Rows "prev hint [value] next hint" of an indicator's parameters. updateIndicatorParam checks the
 * edited values against the indicator's ranges and, when all are valid, makes them the user
 * parameters of the indicator.
 */
public class PbIndicatorParamAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared with the caller and edited in place by the row watchers; index i stands for parameter
     * i of the indicator.
     */
    private ArrayList<PbIndicatorParam> mParams;
    private String mIndicatorId;

    public PbIndicatorParamAdapter(Context context, ArrayList<PbIndicatorParam> params, String indicatorId) {
        mContext = context;
        mParams = params;
        mIndicatorId = indicatorId;
    }

    @Override
    public int getCount() {
        return mParams == null ? 0 : mParams.size();
    }

    @Override
    public Object getItem(int position) {
        return mParams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, as a ListView row requires; recycled
            // rows skip this.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pb_indicator_param_item, parent, false);
        }
        final PbIndicatorParam param = mParams.get(position);
        TextView prev = (TextView) convertView.findViewById(R.id.tv_param_prev);
        TextView next = (TextView) convertView.findViewById(R.id.tv_param_next);
        EditText edit = (EditText) convertView.findViewById(R.id.edit_param_value);
        prev.setText(param.prevHint);
        next.setText(param.nextHint);
        // A recycled row still carries the watcher of the param it showed before; removing it
        // first keeps the following setText from writing this param's text into that other param.
        Object old = edit.getTag();
        if (old instanceof TextWatcher) {
            edit.removeTextChangedListener((TextWatcher) old);
        }
        edit.setText(param.value);
        // Captures the param of this position, so edits in the row only ever reach the param the
        // row shows now.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                param.value = s.toString();
            }
        };
        edit.addTextChangedListener(watcher);
        // Kept in the tag so the next bind of this view can find and remove it.
        edit.setTag(watcher);
        prev.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        next.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        edit.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        return convertView;
    }

    /** false when a value is out of range or not a number; the indicator is then left as it was */
    public boolean updateIndicatorParam() {
        PbIndexBean bean = PbIndexManager.getInstance().getIndexByID(mIndicatorId);
        if (bean == null || mParams == null) {
            return false;
        }
        // Values are collected apart from the params, so setUserParams is reached only after every
        // index passed and a bad value anywhere leaves the indicator unchanged.
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; i < mParams.size(); i++) {
            // A null value is checked as the empty string, and surrounding spaces are dropped
            // before the check.
            String v = mParams.get(i).value == null ? "" : mParams.get(i).value.trim();
            if (!bean.isParamValid(i, v)) {
                return false;
            }
            // Stores the parsed number's text rather than the typed text, so for example "007" is
            // kept as "7".
            values.add(String.valueOf(Integer.parseInt(v)));
        }
        bean.setUserParams(values);
        return true;
    }
}
