/*
 * Plain data holder for one watchlist cell: the raw quote records for the contract and, for
 * options, its underlying, plus the ready-made strings and the color the cell draws; other code
 * fills the public fields and the cell views read them.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.uimanager.data.PbStockRecord;

/**
 * One cell of the multi-column watchlist: the contract's records and the texts the cell shows.
 */
public class BasicInfoBean {
    // 合约行情
    public PbStockRecord contractInfo;
    // 标的行情 (期权)
    public PbStockRecord objectInfo;
    public String contractId;
    public String contractName;
    public short GroupFlag;
    public short marketId;
    public String contractNameLine01;
    public String contractNameLine02;
    // 涨跌
    public String incrementNum;
    // 涨跌幅
    public String incrementPercentage;
    public String currentPrice;
    public int currentPriceColor;
}
