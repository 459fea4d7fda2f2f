package com.galrero.hqunit;

/**
 * Stands in for the native market-data module's name-table row (one contract of a market).
 */
public class PbNameTableItem {
    public short MarketID;
    public String ContractID = "";
    public String ContractName = "";
    public String ExchContractID = "";
    public String GroupCode = "";
    public short GroupFlag;
    public short GroupOffset;
    public short PriceDecimal;
    public int PriceRate = 1;
    public int VolUnit = 1;
    public int Multiplier = 1;

    public void copy(PbNameTableItem o) {
        MarketID = o.MarketID;
        ContractID = o.ContractID;
        ContractName = o.ContractName;
        ExchContractID = o.ExchContractID;
        GroupCode = o.GroupCode;
        GroupFlag = o.GroupFlag;
        GroupOffset = o.GroupOffset;
        PriceDecimal = o.PriceDecimal;
        PriceRate = o.PriceRate;
        VolUnit = o.VolUnit;
        Multiplier = o.Multiplier;
    }
}
