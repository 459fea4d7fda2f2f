/*
 * Lists the contracts of every stock-option market in the main config, unsorted, as the item
 * source that the base contract list activity shows and filters.
 */
package com.galrero.pbmobile.hq;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * Stock-option filter (page 801201): the options of the stock-option markets, narrowed by code
 * or name.
 */
public class PbQQSaiXuanActivity extends PbHQContractListActivity {
    @Override
    protected String getPageTitle() {
        return "期权筛选";
    }

    @Override
    protected ArrayList<PbNameTableItem> loadItems() {
        return itemsOfMarkets(PbGlobalData.getInstance().getQQHQMarketFromMainCfg());
    }
}
