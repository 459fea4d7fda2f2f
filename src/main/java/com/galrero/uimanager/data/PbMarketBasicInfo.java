/*
 * Serializable holder for one market and its nested groups. PbMarketGroupInfo defaults to 2 price
 * decimals, a price rate of 1, a volume unit of 1 and four zeroed session slots, and
 * PbMarketInfoTable.parse overwrites all of these.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One market of the market-info table: id, code, name and its groups with their trading sessions.
 */
public class PbMarketBasicInfo implements Serializable {
    public short MarketID;
    public String Code = "";
    public String Name = "";
    public ArrayList<PbMarketGroupInfo> GroupArray = new ArrayList<PbMarketGroupInfo>();

    /** A group (product) of a market: offset, flag (the contracts' GroupFlag), code, name, sessions Start[i]/End[i] as hhmm. */
    public static class PbMarketGroupInfo implements Serializable {
        public short GroupOffset;
        public short Flag;
        public String Code = "";
        public String Name = "";
        public int PriceDecimal = 2;
        public int PriceRate = 1;
        public int VolUnit = 1;
        public int TradeFields;
        /**
         * Four session slots, where Start[i] pairs with End[i]. Slots beyond the sessions actually
         * given stay 0.
         */
        public short[] Start = new short[4];
        public short[] End = new short[4];
    }
}
