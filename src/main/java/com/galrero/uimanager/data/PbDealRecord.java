/*
 * Serializable tick holder; PbHQDataManager.parseHQDetailData fills time, now, volume and
 * inoutflag from the tick keys 21, 29, 39 and 42.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One trade tick of the deal list: time hhmmss, price (scaled int), volume, open-interest change and
 * the in/out flag (0 neutral, 1 buy side, 2 sell side).
 */
public class PbDealRecord implements Serializable {
    public int date;
    public int time;
    public int now;
    public double volume;
    public double ccl;
    public int inoutflag;
}
