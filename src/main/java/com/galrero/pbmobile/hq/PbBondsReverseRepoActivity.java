/*
 * Fills the shared contract list page with every search hit for the prefixes "204" and "1318",
 * reusing its filter, quotes and row taps unchanged.
 */
package com.galrero.pbmobile.hq;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.search.PbStockSearchActivity;

import java.util.ArrayList;

/**
 * Bond reverse repo (page 802152): the Shanghai (204xxx) and Shenzhen (1318xx) repo contracts of
 * the search list.
 */
public class PbBondsReverseRepoActivity extends PbHQContractListActivity {
    @Override
    protected String getPageTitle() {
        return "国债逆回购";
    }

    @Override
    protected ArrayList<PbNameTableItem> loadItems() {
        ArrayList<PbNameTableItem> items = new ArrayList<PbNameTableItem>();
        // The order of the two addAll calls fixes the list order: all "204" hits come before the
        // "1318" hits.
        items.addAll(PbStockSearchActivity.search("204"));
        items.addAll(PbStockSearchActivity.search("1318"));
        return items;
    }
}
