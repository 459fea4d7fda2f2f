/*
 * Shared helpers for the quote-row adapters. Subclasses call the cell hook after they fill each
 * cell. They wire a row's cells to the list's long-click listener through the static helper.
 */
package com.galrero.pbmobile.hq.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
        // Only an empty cell is changed, so any text the subclass wrote is kept. The field id,
        // base info and record are not used at this level.
        if (textView != null && textView.getText().length() == 0) {
            textView.setText(EMPTY_VALUE);
        }
    }

    /**
     * The row's cells take the touch, so a long touch on them is handed on as the list's item long
     * click (the row menu); position is the data row's, without the list's headers.
     */
    protected static View.OnLongClickListener longTouchOfRow(final ListView list, final View row, final int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                // ListView positions count header views, so the data position is shifted. For
                // example, with one header, data row 0 is reported as position 1 with id 0.
                // Without a listener the touch is not consumed.
                return l != null && l.onItemLongClick(list, row, position + list.getHeaderViewsCount(), position);
            }
        };
    }
}
