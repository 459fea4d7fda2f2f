package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One minute of the intraday trend: date yyyymmdd, time hhmm, now/average/open/high/low prices
 * (scaled ints), volume, amount, open interest (ccl).
 */
public class PbTrendRecord implements Serializable {
    public int date;
    public int time;
    public int now;
    public int average;
    public int open;
    public int high;
    public int low;
    public long volume;
    public double amount;
    public double ccl;

    public void Copy(PbTrendRecord o) {
        date = o.date;
        time = o.time;
        now = o.now;
        average = o.average;
        open = o.open;
        high = o.high;
        low = o.low;
        volume = o.volume;
        amount = o.amount;
        ccl = o.ccl;
    }
}
