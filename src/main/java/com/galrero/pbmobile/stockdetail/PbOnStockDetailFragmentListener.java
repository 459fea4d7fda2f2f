/*
 * Single-method callback that hands the host the whole PbStockRecord of the shown contract.
 */
package com.galrero.pbmobile.stockdetail;

import com.galrero.uimanager.data.PbStockRecord;

/**
 * The host of a contract detail fragment: told of every new quote of the shown contract.
 */
public interface PbOnStockDetailFragmentListener {
    void updateStockData(PbStockRecord record);
}
