/*
 * Plain holder of one order row's fields as strings, each starting empty so that a missing field
 * reads as "" rather than null.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * An order row kept for cancelling it: code, name, order number, exchange, account, seat, status,
 * underlying, price and quantity, as the trade server sends them.
 */
public class PbTradeLocalRecord implements Serializable {
    public String mStockCode = "";
    public String mStockMC = "";
    public String mMarketCode = "";
    public String mWTBH = "";
    public String mWTSHJ = "";
    public String mGDZH = "";
    public String mXWH = "";
    public String mXDXW = "";
    public String mWTZT = "";
    public String mWTZTMC = "";
    public String mBiaodiCode = "";
    public String mBiaodiMC = "";
    public String mWTPrice = "";
    public String mWTSL = "";
    public String mKZZD = "";
}
