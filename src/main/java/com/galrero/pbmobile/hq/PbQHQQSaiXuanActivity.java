/*
 * Lists the contracts of every futures-option market in the main config, unsorted, as the item
 * source that the base contract list activity shows and filters.
 */
package com.galrero.pbmobile.hq;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * Futures-option filter (page 801311): the options of the futures-option markets, narrowed by
 * code or name.
 */
public class PbQHQQSaiXuanActivity extends PbHQContractListActivity {
    @Override
    protected String getPageTitle() {
        return "期货期权筛选";
    }

    @Override
    protected ArrayList<PbNameTableItem> loadItems() {
        return itemsOfMarkets(PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg());
    }
}
