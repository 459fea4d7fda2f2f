/*
 * Holds the concrete indicator calculators as nested subclasses of PbBaseIndex. Each one turns the
 * record arrays and the parameters in force into output rows, using the series helpers of
 * IndexCaculator. The boolean passed to the base constructor picks price formatting or
 * plain-number formatting. Overrides of lineName, getRangeValue, drawZeroLine and getPeriodParams
 * set how each line is labelled, scaled and started. Parameters are read by position, so each
 * class needs the bean to supply as many as it indexes.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbStockRecord;

import static com.galrero.pbmobile.customui.indexgraph.IndexCaculator.*;

/**
 * The indicator calculators, one per IndexId of the indicator config (formulas as in the usual
 * Chinese market software). PbIndexManager.createIndexImpl picks them.
 */
public class PbIndexes {

    /** MA: moving averages of the close, one per parameter */
    public static class MA extends PbBaseIndex {
        public MA(PbIndexBean b) { super(b, true); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            double[][] r = new double[p.length][];
            // One row per parameter; for example, params {5,10,20} give three average lines, named
            // by the base lineName.
            for (int i = 0; i < p.length; i++) r[i] = ma(c, p[i]);
            return r;
        }
    }

    /** EXPMA: exponential averages of the close */
    public static class EXPMA extends PbBaseIndex {
        public EXPMA(PbIndexBean b) { super(b, true); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            double[][] r = new double[p.length][];
            for (int i = 0; i < p.length; i++) r[i] = ema(c, p[i]);
            return r;
        }

        @Override
        public int[] getPeriodParams(int n) { return new int[n]; }
    }

    /** BOLL(N,P): MID = MA(C,N), UPPER/LOWER = MID +/- P*STD(C,N) */
    public static class BOLL extends PbBaseIndex {
        public BOLL(PbIndexBean b) { super(b, true); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            double[] mid = ma(c, p[0]);
            double[] sd = std(c, p[0]);
            double[] up = nanArray(c.length), low = nanArray(c.length);
            for (int i = 0; i < c.length; i++) {
                // The width P is an integer multiplied into the deviation; for example, MID 10.0,
                // STD 0.5 and P 2 give UPPER 11.0 and LOWER 9.0.
                up[i] = mid[i] + p[1] * sd[i];
                low[i] = mid[i] - p[1] * sd[i];
            }
            return new double[][]{mid, up, low};
        }

        @Override
        public int[] getPeriodParams(int n) {
            int[] r = new int[n];
            // All three lines wait for N records, the window shared by MA and STD.
            for (int i = 0; i < n; i++) r[i] = params()[0];
            return r;
        }
    }

    /** VOL: volume sticks and volume averages */
    public static class VOL extends PbBaseIndex {
        public VOL(PbIndexBean b) { super(b, false); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            double[][] r = new double[p.length + 1][];
            // Row 0 is a copy of the volumes, not the input array itself; rows from 1 on hold one
            // average per parameter.
            r[0] = v.clone();
            for (int i = 0; i < p.length; i++) r[i + 1] = ma(v, p[i]);
            return r;
        }

        @Override
        protected String lineName(int i) {
            // For example, params {5,10} give the titles VOL, MA5 and MA10.
            return i == 0 ? "VOL" : "MA" + params()[i - 1];
        }

        @Override
        protected String format(double v, PbStockRecord rec) {
            // Volumes show as whole numbers, without price formatting.
            return isNaN(v) ? "--" : String.valueOf(Math.round(v));
        }

        @Override
        public Pair<Pair<Double, Double>, Double> getRangeValue() {
            return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(0.0, 0.0), 0.0);
        }

        @Override
        public int[] getPeriodParams(int n) {
            int[] r = new int[n];
            int[] p = params();
            // Sticks start at the first record; each MA line uses its parameter, and the last
            // parameter repeats past the end.
            for (int i = 0; i < n; i++) r[i] = i == 0 ? 1 : p[Math.min(i - 1, p.length - 1)];
            return r;
        }
    }

    /** MACD(S,L,M): DIF = EMA(C,S)-EMA(C,L), DEA = EMA(DIF,M), MACD = 2*(DIF-DEA) */
    public static class MACD extends PbBaseIndex {
        public MACD(PbIndexBean b) { super(b, true); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            double[] s = ema(c, p[0]), lg = ema(c, p[1]);
            double[] dif = nanArray(c.length);
            // For example, a short EMA of 10.5 and a long EMA of 10.2 give DIF 0.3; a DEA of 0.1
            // then gives MACD 2*(0.3-0.1) = 0.4.
            for (int i = 0; i < c.length; i++) dif[i] = s[i] - lg[i];
            double[] dea = ema(dif, p[2]);
            double[] macd = nanArray(c.length);
            for (int i = 0; i < c.length; i++) macd[i] = 2 * (dif[i] - dea[i]);
            return new double[][]{dif, dea, macd};
        }

        @Override
        protected String lineName(int i) {
            return new String[]{"DIF", "DEA", "MACD"}[i];
        }

        @Override
        public boolean drawZeroLine() { return true; }

        @Override
        public int[] getPeriodParams(int n) { return new int[n]; }
    }

    /** KDJ(N,M1,M2): RSV over N bars, K = SMA(RSV,M1,1), D = SMA(K,M2,1), J = 3K-2D */
    public static class KDJ extends PbBaseIndex {
        public KDJ(PbIndexBean b) { super(b, false); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            int n = c.length;
            double[] rsv = nanArray(n);
            for (int i = 0; i < n; i++) {
                double hh = h[i], ll = l[i];
                // The window covers the last N bars and is shorter near the start; for example,
                // N=9 at i=3 covers bars 0 to 3.
                for (int j = Math.max(0, i - p[0] + 1); j <= i; j++) {
                    hh = Math.max(hh, h[j]);
                    ll = Math.min(ll, l[j]);
                }
                // A flat window, where the high equals the low, gives RSV 0 instead of dividing by
                // zero; for example, C=12, LL=10 and HH=15 give 40.
                rsv[i] = hh == ll ? 0 : (c[i] - ll) / (hh - ll) * 100;
            }
            double[] k = sma(rsv, p[1], 1), d = sma(k, p[2], 1), j = nanArray(n);
            // For example, K 60 and D 50 give J 80.
            for (int i = 0; i < n; i++) j[i] = 3 * k[i] - 2 * d[i];
            return new double[][]{k, d, j};
        }

        @Override
        protected String lineName(int i) {
            return new String[]{"K", "D", "J"}[i];
        }

        @Override
        public Pair<Pair<Double, Double>, Double> getRangeValue() {
            return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(100.0, 0.0), 100.0);
        }
    }

    /** RSI(N...): SMA(MAX(C-LC,0),N,1)/SMA(ABS(C-LC),N,1)*100 */
    public static class RSI extends PbBaseIndex {
        public RSI(PbIndexBean b) { super(b, false); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            int n = c.length;
            double[] up = nanArray(n), abs = nanArray(n);
            // The loop starts at 1 because each change needs a previous close.
            for (int i = 1; i < n; i++) {
                up[i] = Math.max(c[i] - c[i - 1], 0);
                abs[i] = Math.abs(c[i] - c[i - 1]);
            }
            double[][] r = new double[p.length][];
            for (int k = 0; k < p.length; k++) {
                double[] a = sma(up, p[k], 1), b = sma(abs, p[k], 1);
                r[k] = nanArray(n);
                // Zero total movement gives 0, while an undefined b stays NaN; for example, a=3
                // and b=4 give 75.
                for (int i = 0; i < n; i++) r[k][i] = b[i] == 0 ? (isNaN(b[i]) ? Double.NaN : 0) : a[i] / b[i] * 100;
            }
            return r;
        }

        @Override
        public Pair<Pair<Double, Double>, Double> getRangeValue() {
            return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(100.0, 0.0), 100.0);
        }
    }

    /** WR(N): 100*(HHV(H,N)-C)/(HHV(H,N)-LLV(L,N)) */
    public static class WR extends PbBaseIndex {
        public WR(PbIndexBean b) { super(b, false); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            double[][] r = new double[p.length][];
            for (int k = 0; k < p.length; k++) {
                double[] hh = hhv(h, p[k]), ll = llv(l, p[k]);
                r[k] = nanArray(c.length);
                // For example, HHV 20, LLV 10 and close 12 give 80; a flat range gives 0.
                for (int i = 0; i < c.length; i++) r[k][i] = hh[i] == ll[i] ? 0 : 100 * (hh[i] - c[i]) / (hh[i] - ll[i]);
            }
            return r;
        }

        @Override
        public Pair<Pair<Double, Double>, Double> getRangeValue() {
            return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(100.0, 0.0), 100.0);
        }
    }

    /** BIAS(N...): (C-MA(C,N))/MA(C,N)*100 */
    public static class BIAS extends PbBaseIndex {
        public BIAS(PbIndexBean b) { super(b, false); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            double[][] r = new double[p.length][];
            for (int k = 0; k < p.length; k++) {
                double[] m = ma(c, p[k]);
                r[k] = nanArray(c.length);
                // For example, close 10.5 against an MA of 10.0 gives 5.
                for (int i = 0; i < c.length; i++) r[k][i] = (c[i] - m[i]) / m[i] * 100;
            }
            return r;
        }

        @Override
        public boolean drawZeroLine() { return true; }
    }

    /**
     * Takes the largest of high minus low and the gaps from the previous close to this high and
     * low; bar 0 has only high minus low. For example, H 11, L 10 and a previous C of 12 give 2.
     */
    static double[] trueRange(double[] h, double[] l, double[] c) {
        double[] tr = new double[c.length];
        for (int i = 0; i < c.length; i++) {
            tr[i] = h[i] - l[i];
            if (i > 0) {
                tr[i] = Math.max(tr[i], Math.max(Math.abs(c[i - 1] - h[i]), Math.abs(c[i - 1] - l[i])));
            }
        }
        return tr;
    }

    /** ATR(N): MTR = true range, ATR = MA(MTR,N) */
    public static class ATR extends PbBaseIndex {
        public ATR(PbIndexBean b) { super(b, true); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            double[] tr = trueRange(h, l, c);
            // Row 0 is the raw true range (MTR), row 1 its N-bar average (ATR).
            return new double[][]{tr, ma(tr, p[0])};
        }

        @Override
        protected String lineName(int i) {
            return i == 0 ? "MTR" : "ATR";
        }

        @Override
        public int[] getPeriodParams(int n) {
            int[] r = new int[n];
            // MTR is drawn from the first record, ATR after N records.
            for (int i = 0; i < n; i++) r[i] = i == 0 ? 1 : params()[0];
            return r;
        }
    }

    /** DMI(N,M): PDI, MDI, ADX, ADXR */
    public static class DMI extends PbBaseIndex {
        public DMI(PbIndexBean b) { super(b, false); }

        @Override
        protected double[][] calc(double[] o, double[] h, double[] l, double[] c, double[] v, int[] p) {
            int n = c.length;
            double[] tr = trueRange(h, l, c), dp = new double[n], dm = new double[n];
            for (int i = 1; i < n; i++) {
                double hd = h[i] - h[i - 1], ld = l[i - 1] - l[i];
                // Only the larger of the up move and the down move counts, and only when positive;
                // for example, a high up 2 and a low up 1 give dp 2 and dm 0, and equal moves give
                // 0 for both.
                dp[i] = (hd > 0 && hd > ld) ? hd : 0;
                dm[i] = (ld > 0 && ld > hd) ? ld : 0;
            }
            double[] mtr = sum(tr, p[0]), sp = sum(dp, p[0]), sm = sum(dm, p[0]);
            double[] pdi = nanArray(n), mdi = nanArray(n), dx = nanArray(n);
            for (int i = 0; i < n; i++) {
                // Where the range sum is undefined or zero, all three values keep their initial
                // entries, so there is no division by zero.
                if (isNaN(mtr[i]) || mtr[i] == 0) continue;
                pdi[i] = sp[i] * 100 / mtr[i];
                mdi[i] = sm[i] * 100 / mtr[i];
                // For example, PDI 30 and MDI 10 give DX |10-30|/40*100 = 50.
                dx[i] = (pdi[i] + mdi[i]) == 0 ? 0 : Math.abs(mdi[i] - pdi[i]) / (mdi[i] + pdi[i]) * 100;
            }
            double[] adx = ma(dx, p[1]), adxr = nanArray(n);
            // ADXR averages ADX with its value M bars earlier, so it starts at index M.
            for (int i = p[1]; i < n; i++) adxr[i] = (adx[i] + adx[i - p[1]]) / 2;
            return new double[][]{pdi, mdi, adx, adxr};
        }

        @Override
        protected String lineName(int i) {
            return new String[]{"PDI", "MDI", "ADX", "ADXR"}[i];
        }

        @Override
        public Pair<Pair<Double, Double>, Double> getRangeValue() {
            return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(100.0, 0.0), 100.0);
        }

        @Override
        public int[] getPeriodParams(int n) {
            int[] p = params();
            int[] r = new int[n];
            // PDI and MDI need N bars, ADX another M, and ADXR M more; for example, N=14 and M=6
            // give {14,14,20,26}.
            for (int i = 0; i < n; i++) r[i] = i < 2 ? p[0] : (i == 2 ? p[0] + p[1] : p[0] + 2 * p[1]);
            return r;
        }
    }
}
