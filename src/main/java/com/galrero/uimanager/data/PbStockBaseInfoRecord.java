/*
 * Plain holder of one contract's base figures, keyed by market id and contract id, with no
 * behaviour of its own.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Base data of a stock: total and tradable (flow) share capital, earnings and net assets per share.
 */
public class PbStockBaseInfoRecord implements Serializable {
    public short MarketID;
    public String ContractID = "";
    public double TotalCapital;
    public double FlowCapital;
    public double EPS;
    public double NAPS;
}
