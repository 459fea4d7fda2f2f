/*
 * Every function returns a new array the length of its input, with NaN wherever no value is
 * defined, and leaves the input unchanged. std builds on ma. isNaN, which also counts infinities,
 * decides what is undefined for ma, ema and sma.
 */
package com.galrero.pbmobile.customui.indexgraph;

import java.util.Arrays;

/**
 * The series functions the indicators are built from (MA, EMA, SMA, STD, HHV, LLV, REF ...).
 * Undefined values are NaN.
 */
public class IndexCaculator {

    public static boolean isNaN(double d) {
        return Double.isNaN(d) || Double.isInfinite(d);
    }

    public static double[] nanArray(int n) {
        double[] ret = new double[n];
        Arrays.fill(ret, Double.NaN);
        return ret;
    }

    /** simple moving average over n values */
    public static double[] ma(double[] x, int n) {
        double[] ret = nanArray(x.length);
        // An n of zero or less yields all NaN.
        if (n <= 0) return ret;
        double sum = 0;
        int valid = 0;
        for (int i = 0; i < x.length; i++) {
            // An undefined value restarts the window, so output resumes only after n defined
            // values in a row.
            if (isNaN(x[i])) {
                sum = 0;
                valid = 0;
                continue;
            }
            sum += x[i];
            valid++;
            // Trace with n 3 over 1, 2, 3, 4: the sum is 6 at index 2, then 10 - 1 = 9 at index 3,
            // giving NaN, NaN, 2, 3.
            if (valid > n) {
                sum -= x[i - n];
                valid = n;
            }
            if (valid == n) ret[i] = sum / n;
        }
        return ret;
    }

    /** exponential moving average, weight 2/(n+1), started on the first defined value */
    public static double[] ema(double[] x, int n) {
        double[] ret = nanArray(x.length);
        double prev = Double.NaN;
        for (int i = 0; i < x.length; i++) {
            // Undefined inputs leave the output NaN but do not reset the running value.
            if (isNaN(x[i])) continue;
            // Trace with n 3 over 2, 4: the first value seeds 2, then (8 + 2*2)/4 = 3.
            prev = isNaN(prev) ? x[i] : (2 * x[i] + (n - 1) * prev) / (n + 1);
            ret[i] = prev;
        }
        return ret;
    }

    /** SMA(x, n, m): y = (m*x + (n-m)*y') / n, started on the first defined value */
    public static double[] sma(double[] x, int n, int m) {
        double[] ret = nanArray(x.length);
        double prev = Double.NaN;
        for (int i = 0; i < x.length; i++) {
            if (isNaN(x[i])) continue;
            // Trace with n 3, m 1 over 3, 6: the first value seeds 3, then (6 + 2*3)/3 = 4.
            prev = isNaN(prev) ? x[i] : (m * x[i] + (n - m) * prev) / n;
            ret[i] = prev;
        }
        return ret;
    }

    /** sample standard deviation over n values */
    public static double[] std(double[] x, int n) {
        double[] ret = nanArray(x.length);
        // An n of 0 or 1 would leave no positive divisor, so the result is all NaN.
        if (n <= 1) return ret;
        double[] avg = ma(x, n);
        for (int i = n - 1; i < x.length; i++) {
            if (isNaN(avg[i])) continue;
            double s = 0;
            for (int j = i - n + 1; j <= i; j++) {
                s += (x[j] - avg[i]) * (x[j] - avg[i]);
            }
            // Divides by n - 1: over 1, 2, 3 the mean is 2, the squares sum to 2, and the result
            // is 1.
            ret[i] = Math.sqrt(s / (n - 1));
        }
        return ret;
    }

    public static double[] hhv(double[] x, int n) {
        double[] ret = nanArray(x.length);
        // Windows start at index n - 1; an n of zero or less, or one longer than x, leaves all
        // NaN.
        for (int i = n - 1; i < x.length && n > 0; i++) {
            double m = x[i];
            // A NaN in the window makes the result NaN, since Math.max and Math.min return NaN for
            // it.
            for (int j = i - n + 1; j <= i; j++) m = Math.max(m, x[j]);
            ret[i] = m;
        }
        return ret;
    }

    public static double[] llv(double[] x, int n) {
        double[] ret = nanArray(x.length);
        for (int i = n - 1; i < x.length && n > 0; i++) {
            double m = x[i];
            for (int j = i - n + 1; j <= i; j++) m = Math.min(m, x[j]);
            ret[i] = m;
        }
        return ret;
    }

    /** sum over n values; n 0 = running sum */
    public static double[] sum(double[] x, int n) {
        double[] ret = nanArray(x.length);
        double s = 0;
        for (int i = 0; i < x.length; i++) {
            s += x[i];
            // Trace with n 2 over 1, 2, 3: NaN, 3, 5; with n 0: 1, 3, 6. A NaN input stays in s
            // from then on.
            if (n > 0 && i >= n) s -= x[i - n];
            if (n <= 0 || i >= n - 1) ret[i] = s;
        }
        return ret;
    }

    public static double[] ref(double[] x, int n) {
        double[] ret = nanArray(x.length);
        // Shifts the series right by n: n 1 over 5, 6, 7 gives NaN, 5, 6.
        for (int i = n; i < x.length; i++) ret[i] = x[i - n];
        return ret;
    }
}
