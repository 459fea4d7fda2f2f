/*
 * Holds the option terms of one contract and can copy them from another record.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Option terms of a contract: its underlying (StockMarket, StockCode), strike price (int, scaled
 * like prices), strike date yyyymmdd, contract unit, call/put flag ('C'/'P').
 */
public class PbOptionRecord implements Serializable {
    public short StockMarket;
    public String StockCode = "";
    public int StrikePrice;
    public int StrikeDate;
    public int StrikeUnit;
    public char OptionCP;

    /**
     * Copies all six fields from o, and StockCode ends up as the same String, which cannot change
     * because Strings are immutable; a null o leaves this record as it was.
     */
    public void copyData(PbOptionRecord o) {
        if (o == null) {
            return;
        }
        StockMarket = o.StockMarket;
        StockCode = o.StockCode;
        StrikePrice = o.StrikePrice;
        StrikeDate = o.StrikeDate;
        StrikeUnit = o.StrikeUnit;
        OptionCP = o.OptionCP;
    }
}
