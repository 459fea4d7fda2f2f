/*
 * Pairs a trend reply with the index of the row it belongs to, so the receiver can update just
 * that row while still holding the whole list.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import java.util.List;

/**
 * A trend reply matched to its row: the whole trend list and the index of the row it filled.
 */
public class TrendRequestReturn {
    public List<TrendDataBean> trend;
    public int index;
}
