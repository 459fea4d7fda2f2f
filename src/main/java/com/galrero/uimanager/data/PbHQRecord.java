package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One contract's quote snapshot. Prices are ints: the price times PbViewTools.PRICE_SCALE (10000)
 * divided by the contract's PriceRate; nUpdateTime is HHMMSSmmm, nUpdateDate/nTradeDate yyyymmdd.
 */
public class PbHQRecord implements Serializable {
    public short MarketID;
    public String ContractID = "";
    public char TradingStatus = ' ';
    public int nUpdateDate;
    public int nUpdateTime;
    public int nTradeDate;
    public int nLastPrice;
    public int nOpenPrice;
    public int nHighPrice;
    public int nLowPrice;
    public int nAveragePrice;
    public int nClearPrice;
    public int nLastClear;
    public int nLastClose;
    public int nUpperLimit;
    public int nLowerLimit;
    public double dOpenInterest;
    public double dLastOpenInterest;
    public double volume;
    public double amount;
    public double currentCJ;
    public double currentCJAveragePrice;
    public int nTradeDirect;
    public int[] buyPrice = new int[10];
    public double[] buyVolume = new double[10];
    public int[] sellPrice = new int[10];
    public double[] sellVolume = new double[10];
    public boolean bPriceOrVolumeUpdated;
    public boolean bNewUpdated;

    public int getnLastPrice() {
        return nLastPrice;
    }

    public int getnLastClear() {
        return nLastClear;
    }

    public int getnLastClose() {
        return nLastClose;
    }

    public boolean isbNewUpdated() {
        return bNewUpdated;
    }

    public void copyData(PbHQRecord o) {
        if (o == null) {
            return;
        }
        MarketID = o.MarketID;
        ContractID = o.ContractID;
        TradingStatus = o.TradingStatus;
        nUpdateDate = o.nUpdateDate;
        nUpdateTime = o.nUpdateTime;
        nTradeDate = o.nTradeDate;
        nLastPrice = o.nLastPrice;
        nOpenPrice = o.nOpenPrice;
        nHighPrice = o.nHighPrice;
        nLowPrice = o.nLowPrice;
        nAveragePrice = o.nAveragePrice;
        nClearPrice = o.nClearPrice;
        nLastClear = o.nLastClear;
        nLastClose = o.nLastClose;
        nUpperLimit = o.nUpperLimit;
        nLowerLimit = o.nLowerLimit;
        dOpenInterest = o.dOpenInterest;
        dLastOpenInterest = o.dLastOpenInterest;
        volume = o.volume;
        amount = o.amount;
        currentCJ = o.currentCJ;
        currentCJAveragePrice = o.currentCJAveragePrice;
        nTradeDirect = o.nTradeDirect;
        buyPrice = o.buyPrice.clone();
        buyVolume = o.buyVolume.clone();
        sellPrice = o.sellPrice.clone();
        sellVolume = o.sellVolume.clone();
        bPriceOrVolumeUpdated = o.bPriceOrVolumeUpdated;
        bNewUpdated = o.bNewUpdated;
    }
}
