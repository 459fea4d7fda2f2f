/*
 * Plain holder of four text fields for a trade item, with a readable toString.
 */
package com.galrero.uimanager.data;

public class PbTradeDataItem {
    /**
     * Each field starts as an empty string, so toString prints empty values rather than null
     * unless a field is reassigned.
     */
    public String tradeMarket = new String();
    public String hqCode = new String();
    public String strDWBZJ = new String();
    public String strMinPrice = new String();

    @Override
    public String toString() {
        return "PbTradeDataItem{" +
                "tradeMarket='" + tradeMarket + '\'' +
                ", hqCode='" + hqCode + '\'' +
                ", strDWBZJ='" + strDWBZJ + '\'' +
                ", strMinPrice='" + strMinPrice + '\'' +
                '}';
    }
}
