/*
 * Holds the four pixel y positions of one candle as plain fields.
 */
package com.galrero.pbmobile.customui.indexgraph;

/**
 * Screen y coordinates (pixels) of one candle: open, high, low, close.
 */
public class PbYCandle {
    public int open;
    public int high;
    public int low;
    public int close;
}
