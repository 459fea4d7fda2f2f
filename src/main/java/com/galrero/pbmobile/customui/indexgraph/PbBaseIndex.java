/*
 * Base of every indicator calculator. getIndexData unpacks the K-line records into five parallel
 * arrays (open, high, low, close, volume) and hands them to the subclass's calc, together with the
 * bean's parameters in force. Titles and scale labels are built from the same bean through format,
 * which shows prices through PbViewTools when priceUnits is set and two decimals otherwise.
 * Subclasses override lineName, format, getRangeValue, drawZeroLine or getPeriodParams where the
 * defaults don't fit.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Common part of the indicator calculators: reads the record series, keeps the parameters of the
 * bean, builds titles and scale labels. A subclass gives the maths in calc().
 */
public abstract class PbBaseIndex implements IndexInterface {
    /**
     * Shared definition; params() rereads it on every call, so changed UserParams take effect at
     * the next calculation.
     */
    protected PbIndexBean bean;
    /** true: values are prices (record units); false: plain numbers (percent, ratio) */
    protected boolean priceUnits;

    protected PbBaseIndex(PbIndexBean bean, boolean priceUnits) {
        this.bean = bean;
        this.priceUnits = priceUnits;
    }

    /**
     * Gets arrays that are all as long as the record list and never empty, plus the parameters in
     * force; returns one row per output line.
     */
    protected abstract double[][] calc(double[] open, double[] high, double[] low, double[] close, double[] vol, int[] p);

    @Override
    public String getIndexId() {
        return bean.IndexId;
    }

    protected int[] params() {
        return bean.getParams();
    }

    @Override
    public double[][] getIndexData(int start, int count, ArrayList<PbKLineRecord> records, int showNum) {
        int n = records == null ? 0 : records.size();
        double[] o = new double[n], h = new double[n], l = new double[n], c = new double[n], v = new double[n];
        for (int i = 0; i < n; i++) {
            PbKLineRecord r = records.get(i);
            o[i] = r.open;
            h[i] = r.high;
            l[i] = r.low;
            c[i] = r.close;
            v[i] = r.volume;
        }
        // A null or empty list gives no rows, so calc never sees zero-length arrays.
        if (n == 0) return new double[0][];
        return calc(o, h, l, c, v, params());
    }

    /** line name of output i: from the config, else the id with the parameter */
    protected String lineName(int i) {
        if (bean.LineNames != null && i < bean.LineNames.size()) {
            return bean.LineNames.get(i);
        }
        int[] p = params();
        return bean.IndexId + (i < p.length ? String.valueOf(p[i]) : "");
    }

    protected String format(double v, PbStockRecord rec) {
        if (IndexCaculator.isNaN(v)) return "--";
        if (priceUnits && rec != null) {
            // Prices are rounded to whole record units and formatted by absolute value, so the
            // minus sign is put back by hand; the last price is passed as 0 when no quote is
            // attached.
            int iv = (int) Math.round(v);
            String s = PbViewTools.getStringByPrice(Math.abs(iv), rec.HQRecord == null ? 0 : rec.HQRecord.nLastPrice, rec.PriceDecimal, rec.PriceRate);
            return iv < 0 ? "-" + s : s;
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.2f", v);
    }

    @Override
    public List<String> getTitles(double[][] indexData, int kIndex, PbStockRecord stockRecord) {
        List<String> titles = new ArrayList<String>();
        // The first title looks like KDJ(9,3,3); an indicator without parameters gets just its id.
        StringBuilder name = new StringBuilder(bean.IndexId);
        int[] p = params();
        if (p.length > 0) {
            name.append('(');
            for (int i = 0; i < p.length; i++) {
                if (i > 0) name.append(',');
                name.append(p[i]);
            }
            name.append(')');
        }
        titles.add(name.toString());
        for (int i = 0; i < indexData.length; i++) {
            // A kIndex outside the row becomes NaN, which format shows as "--".
            double v = (kIndex >= 0 && kIndex < indexData[i].length) ? indexData[i][kIndex] : Double.NaN;
            titles.add(lineName(i) + ":" + format(v, stockRecord));
        }
        return titles;
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        return null;
    }

    @Override
    public String[] getYCoordinates(double max, double min, PbStockRecord stockRecord) {
        return new String[]{format(max, stockRecord), format(min, stockRecord)};
    }

    @Override
    public boolean drawZeroLine() {
        return false;
    }

    @Override
    public int[] getPeriodParams(int n) {
        int[] ret = new int[n];
        int[] p = params();
        for (int i = 0; i < n; i++) {
            // Line i takes parameter i, or the last parameter once i runs past them, or 1 when
            // there are none; for example, params {5,10} with n=3 give {5,10,10}.
            ret[i] = p.length > 0 ? p[Math.min(i, p.length - 1)] : 1;
        }
        return ret;
    }
}
