/*
 * One K-line bar stored as plain public fields, where Copy overwrites every field from another
 * bar. All fields are primitives, so a copy shares nothing with its source.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One K-line bar: date yyyymmdd, time hhmmss, prices scaled ints, volume/amount, open interest (ccl),
 * settlement (clearPrice); volSell, raiseNum, fallNum for index bars.
 */
public class PbKLineRecord implements Serializable {
    public int date;
    public int time;
    public int open;
    public int high;
    public int low;
    public int close;
    public int clearPrice;
    public long volume;
    public long volSell;
    public long amount;
    public double ccl;
    public int raiseNum;
    public int fallNum;

    /**
     * A null argument throws NullPointerException, unlike PbHQRecord.copyData, which ignores null.
     */
    public void Copy(PbKLineRecord o) {
        date = o.date;
        time = o.time;
        open = o.open;
        high = o.high;
        low = o.low;
        close = o.close;
        clearPrice = o.clearPrice;
        volume = o.volume;
        volSell = o.volSell;
        amount = o.amount;
        ccl = o.ccl;
        raiseNum = o.raiseNum;
        fallNum = o.fallNum;
    }
}
