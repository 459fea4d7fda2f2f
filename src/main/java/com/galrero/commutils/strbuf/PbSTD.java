/*
 * Static helpers that turn text into numbers, pick fields out of separated text, and do clock
 * arithmetic on hhmm integers. The clock helpers work in minutes since midnight and convert back.
 */
package com.galrero.commutils.strbuf;

/**
 * String / number conversions and the date-time helpers the app uses everywhere. Conversions
 * never throw: text that is not a number gives 0. Dates are int yyyymmdd, times int hhmm.
 */
public class PbSTD {

    public static float StringToValue(String s) {
        return (float) StringToDouble(s);
    }

    public static double StringToDouble(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Integer value of the text; a decimal text gives its whole part ("12.9" -> 12), a value out of
     * the int range gives the nearest int.
     */
    public static int StringToInt(String s) {
        // Clamped before the cast: "99999999999" gives Integer.MAX_VALUE instead of a wrapped
        // value.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, StringToLong(s)));
    }

    public static long StringToLong(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // Falls back to the decimal parse, so "12.9" gives 12 and "1e3" gives 1000.
            return (long) StringToDouble(s);
        }
    }

    public static String IntToString(int value) {
        return String.valueOf(value);
    }

    public static String LongtoString(long value) {
        return String.valueOf(value);
    }

    /** Drops trailing zeros and a trailing dot of a decimal text: "12.50" -> "12.5", "3.00" -> "3". */
    public static String subZeroAndDot(String s) {
        if (s == null) {
            return null;
        }
        // Only a text with a dot after its first character is touched, so "100" keeps its zeros.
        if (s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /** The n-th (1-based) field of s split at sep; "" when there is no such field. */
    public static String GetValue(String s, int n, char sep) {
        if (s == null || n < 1) {
            return "";
        }
        int start = 0;
        // Skips n-1 separators: GetValue("a|b|c", 2, '|') gives "b", and asking for field 4 gives
        // "".
        for (int i = 1; i < n; i++) {
            int pos = s.indexOf(sep, start);
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        int end = s.indexOf(sep, start);
        if (end < 0) {
            end = s.length();
        }
        return s.substring(start, end);
    }

    public static void memcpy(short[] dst, short[] src, int count) {
        // Copies at most the shorter array's length.
        System.arraycopy(src, 0, dst, 0, Math.min(count, Math.min(src.length, dst.length)));
    }

    /** yyyymmdd as 8 digits. */
    public static String getDateSringyyyymmdd(int date) {
        // Pads with leading zeros: 101 gives "00000101".
        return String.format("%08d", date);
    }

    /** hhmm as "hh:mm". */
    public static String getTimeSringhhmm(int time) {
        // 905 gives "09:05".
        return String.format("%02d:%02d", (time / 100) % 100, time % 100);
    }

    /** Minutes from start to end (hhmm); a session that runs past midnight counts on into the next day. */
    public static int getMinutes(int start, int end) {
        int s = (start / 100) * 60 + start % 100;
        int e = (end / 100) * 60 + end % 100;
        // Example: 2100 to 0230 gives 1260 and 150 minutes; 150 becomes 1590, so the span is 330.
        if (e < s) {
            e += 24 * 60;
        }
        return e - s;
    }

    /** hhmm plus minutes, wrapped at midnight. */
    public static int getTimeWithAdd(int time, int minutes) {
        int m = (time / 100) * 60 + time % 100 + minutes;
        // Example: 2350 plus 20 gives 1430 minutes, wrapped to 10 and returned as 10 (00:10). 0010
        // minus 20 gives -10, lifted to 1430 and returned as 2350.
        m %= 24 * 60;
        if (m < 0) {
            m += 24 * 60;
        }
        return (m / 60) * 100 + m % 60;
    }

    /** The current time in milliseconds. */
    public static long getCurDataTime() {
        return System.currentTimeMillis();
    }
}
