/*
 * Serializable contract reference with three constructors that fill progressively more fields.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A contract reference: market, code, name and group of the name table.
 */
public class PbCodeInfo implements Serializable {
    public short MarketID;
    public String ContractID = "";
    public String ContractName = "";
    public short GroupOffset;
    public short GroupFlag;

    /**
     * Leaves MarketID, GroupOffset and GroupFlag at 0 and both strings empty.
     */
    public PbCodeInfo() {
    }

    /**
     * The name stays empty and both group fields stay 0.
     */
    public PbCodeInfo(short marketId, String contractId) {
        MarketID = marketId;
        ContractID = contractId;
    }

    public PbCodeInfo(short marketId, String contractId, short groupOffset, String contractName, short groupFlag) {
        MarketID = marketId;
        ContractID = contractId;
        GroupOffset = groupOffset;
        ContractName = contractName;
        GroupFlag = groupFlag;
    }
}
