/*
 * Builds a ranking list by gathering the contracts of one market named in the intent, or of every
 * stock market in the main config, then sorting them by one quote field, largest value first.
 * loadItems supplies that list to the base list activity, and value reads each contract's cached
 * quote through the shared data manager and turns the field's display text into a number.
 */
package com.galrero.pbmobile.hq;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.commutils.strbuf.PbSTD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Market ranking (page 801107): the stock markets' contracts (extra "market" narrows to one
 * market) ranked by change rate (field "sortField", default 24), highest first.
 */
public class PbHQPaiXuActivity extends PbHQContractListActivity {
    @Override
    protected String getPageTitle() {
        return "排行";
    }

    @Override
    protected ArrayList<PbNameTableItem> loadItems() {
        ArrayList<String> markets = new ArrayList<String>();
        // A missing extra reads as 0, so any value of 0 or below falls through to the full market
        // list.
        short market = getIntent().getShortExtra("market", (short) 0);
        if (market > 0) {
            markets.add(PbSTD.IntToString(market));
        } else {
            markets.addAll(PbGlobalData.getInstance().getGPHQMarketFromMainCfg());
        }
        final int field = getIntent().getIntExtra("sortField", 24);
        ArrayList<PbNameTableItem> items = itemsOfMarkets(markets);
        // b is compared before a to get descending order, so values 3.2, -1.5 and 0.8 end up as
        // 3.2, 0.8, -1.5; each comparison looks up both quotes again.
        Collections.sort(items, new Comparator<PbNameTableItem>() {
            @Override
            public int compare(PbNameTableItem a, PbNameTableItem b) {
                return Double.compare(value(b, field), value(a, field));
            }
        });
        return items;
    }

    private static double value(PbNameTableItem item, int field) {
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, false);
        // Dropping "%" and "+" lets display text such as "+2.35%" parse as 2.35 and "-1.10%" as
        // -1.1.
        return PbSTD.StringToDouble(PbViewTools.getStringByFieldID(record, field).replace("%", "").replace("+", ""));
    }
}
