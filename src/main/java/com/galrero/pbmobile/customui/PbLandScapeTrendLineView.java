/*
 * Landscape form of the trend chart that takes its records from the global landscape arrays and
 * turns off its own touch handling. The hosting page forwards gestures instead, and each one is
 * shifted from page coordinates into chart coordinates before it reaches the inner trend view.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.MotionEvent;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;

/**
 * The trend chart of the landscape detail page: full screen, with the right panel, on the
 * landscape data arrays. The page forwards its gestures (tap, long press, move) to it.
 */
public class PbLandScapeTrendLineView extends PbTrendLineView {
    private int trendLineTop;

    public PbLandScapeTrendLineView(Context context, boolean isStock, boolean showStockCurve) {
        super(context, true, showStockCurve, true, false);
        trendRecords = PbGlobalData.getInstance().getLandTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getLandDealDataArray();
        setTouchEnable(false);
    }

    /** top of the chart in the page, so page coordinates can be turned into chart ones */
    public void setTrendLineTop(int top) {
        trendLineTop = top;
    }

    private MotionEvent toChart(MotionEvent e) {
        // Works on a copy, so the page's own event keeps its coordinates; a touch at page y 300
        // with a top of 120 reaches the chart at y 180.
        MotionEvent m = MotionEvent.obtain(e);
        m.offsetLocation(0, -trendLineTop);
        return m;
    }

    public void onLongPressLine(MotionEvent motionEvent) {
        mTrendView.onLongPressLine(toChart(motionEvent));
    }

    public void onMoveLine(MotionEvent motionEvent) {
        mTrendView.onMoveLine(toChart(motionEvent));
    }

    public void DismissInfo(boolean hideCrossLines) {
        dismissPopup(hideCrossLines);
    }

    /** the records the selected index refers to: the five days or today */
    public ArrayList<PbTrendRecord> getCurrentTrendArray() {
        // Five-day records are returned while five-day mode is on; otherwise today's records.
        return fiveDay ? fiveDayDetailRecords : trendRecords;
    }
}
