package com.galrero.pbmobile.hq.adapter;

import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;

/**
 * Base of the quote-row adapters (boards and watchlist).
 */
public abstract class PbBaseHQAdapter extends BaseAdapter {

    /** What a quote cell shows when the quote has no value for its field yet. */
    public static final String EMPTY_VALUE = "----";

    /**
     * Final touch on one quote cell after its text and colour are set: a cell the quote left
     * empty shows the placeholder rather than a blank.
     */
    public void getHQDownUpPrice(int fieldId, TextView textView, PbStockBaseInfoRecord baseInfo, PbStockRecord record) {
        if (textView != null && textView.getText().length() == 0) {
            textView.setText(EMPTY_VALUE);
        }
    }
}
