/*
 * Holds one contract's static data and its latest quote. copyData turns this record into a copy of
 * another one: session arrays are cloned, the quote is copied into this record's own HQRecord
 * object, and a new OptionRecord is made, so the two records do not share these objects.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A contract with its static data (from the name table and market info) and its latest quote
 * (HQRecord). Trading sessions: TradeFields pairs of Start[i]/End[i] as hhmm.
 */
public class PbStockRecord implements Serializable {
    public short MarketID;
    public String ContractID = "";
    public String ContractName = "";
    public String ExchContractID = "";
    public String MarketCode = "";
    public short GroupFlag;
    public short GroupOffset;
    public String GroupCode = "";
    public int PriceDecimal = 2;
    public int PriceRate = 1;
    public int VolUnit = 1;
    public double Multiplier = 1;
    public float fShuiLv;
    public int TradeFields;
    /**
     * Each array starts with four slots, but copyData replaces both with clones of the source's
     * arrays, so their length then follows the source.
     */
    public short[] Start = new short[4];
    public short[] End = new short[4];
    public PbHQRecord HQRecord = new PbHQRecord();
    public PbOptionRecord OptionRecord;

    public void copyData(PbStockRecord o) {
        if (o == null) {
            return;
        }
        MarketID = o.MarketID;
        ContractID = o.ContractID;
        ContractName = o.ContractName;
        ExchContractID = o.ExchContractID;
        MarketCode = o.MarketCode;
        GroupFlag = o.GroupFlag;
        GroupOffset = o.GroupOffset;
        GroupCode = o.GroupCode;
        PriceDecimal = o.PriceDecimal;
        PriceRate = o.PriceRate;
        VolUnit = o.VolUnit;
        Multiplier = o.Multiplier;
        fShuiLv = o.fShuiLv;
        TradeFields = o.TradeFields;
        // clone gives this record arrays of its own; o.Start and o.End must be non-null, or this
        // throws.
        Start = o.Start.clone();
        End = o.End.clone();
        // The existing HQRecord object is reused when present, so anyone holding it sees the new
        // quote; a null source quote makes this one null as well.
        if (o.HQRecord != null) {
            if (HQRecord == null) {
                HQRecord = new PbHQRecord();
            }
            HQRecord.copyData(o.HQRecord);
        } else {
            HQRecord = null;
        }
        if (o.OptionRecord != null) {
            // A fresh OptionRecord is made every time rather than filling the old one, so an
            // object handed out earlier keeps its old terms.
            OptionRecord = new PbOptionRecord();
            OptionRecord.copyData(o.OptionRecord);
        } else {
            OptionRecord = null;
        }
    }
}
