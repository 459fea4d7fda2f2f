/*
 * Contract for one indicator calculator. Callers get the value rows from getIndexData and pass
 * them back to getTitles. The range, scale-label, zero-line and period methods then describe how
 * those same rows are scaled, labelled and started on screen.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One technical indicator calculator. Values are given per output line, indexed by the absolute
 * record index (NaN where a value is not defined), in the units of the K-line records.
 */
public interface IndexInterface {

    /** id of the indicator (PbIndexBean.IndexId) */
    String getIndexId();

    /** one row per output line, each as long as the record list */
    double[][] getIndexData(int start, int count, ArrayList<PbKLineRecord> records, int showNum);

    /** name with parameters first, then one "name:value" per line for record kIndex */
    List<String> getTitles(double[][] indexData, int kIndex, PbStockRecord stockRecord);

    /** fixed range ((max, min), minimum span) of the values, or null */
    Pair<Pair<Double, Double>, Double> getRangeValue();

    /** scale labels: [0] top, [1] bottom */
    String[] getYCoordinates(double max, double min, PbStockRecord stockRecord);

    /**
     * True when a horizontal line at value zero is wanted across the indicator area; in PbIndexes
     * only MACD and BIAS return true.
     */
    boolean drawZeroLine();

    /** period of each of n output lines, so a line starts once its period is complete */
    int[] getPeriodParams(int n);
}
