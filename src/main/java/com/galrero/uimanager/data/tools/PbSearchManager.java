/*
 * Collects contracts for search from the quote name tables, either all of them or only those whose
 * market maps to one trade login type. Both public calls go through build, which scans market ids
 * 0 to 9999 on a new thread. The calling thread blocks until that thread ends, then gets the
 * filled list. The shared instance keeps no state between calls, so each call rescans every table.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;

/**
 * The contract search list: every contract of the name tables loaded so far, built on a worker
 * thread that the caller waits for.
 */
public class PbSearchManager {
    private static final int MAX_MARKET_ID = 9999;
    private static PbSearchManager sInstance;

    public static synchronized PbSearchManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbSearchManager();
        }
        return sInstance;
    }

    /** All contracts of the loaded name tables. */
    public ArrayList<PbStockSearchDataItem> getSearchList() throws InterruptedException {
        // A null type means no filter at all.
        return build(null);
    }

    /** The contracts traded under the login type (PbDataTools.getTradeLoginType). */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayByLoginType(String loginType) throws InterruptedException {
        // A null type becomes "", which matches only markets that getTradeLoginType maps to "",
        // not every market.
        return build(loginType == null ? "" : loginType);
    }

    private ArrayList<PbStockSearchDataItem> build(final String loginType) throws InterruptedException {
        final ArrayList<PbStockSearchDataItem> result = new ArrayList<PbStockSearchDataItem>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                PbHQDataManager hq = PbHQDataManager.getInstance();
                // Every id is probed; markets without a table give null and are skipped.
                for (int m = 0; m <= MAX_MARKET_ID; m++) {
                    PbNameTable table = hq.getNameTable((short) m);
                    if (table == null) {
                        continue;
                    }
                    // No size is read; the scan ends at the first index for which getItemData
                    // returns null.
                    for (int i = 0; ; i++) {
                        PbNameTableItem item = table.getItemData(i);
                        if (item == null) {
                            break;
                        }
                        // Rows whose market differs from the table being scanned are skipped, so
                        // each contract is listed once, under its own market.
                        if (item.MarketID != m) {
                            continue;
                        }
                        if (loginType != null && !loginType.equals(PbDataTools.getTradeLoginType(item.MarketID, item.GroupFlag))) {
                            continue;
                        }
                        PbStockSearchDataItem s = new PbStockSearchDataItem();
                        s.market = item.MarketID;
                        s.groupFlag = item.GroupFlag;
                        s.code = item.ContractID;
                        s.name = item.ContractName;
                        result.add(s);
                    }
                }
            }
        }, "PbSearchList");
        worker.start();
        // join makes the caller wait and makes the worker's additions to result visible here; if
        // the wait is interrupted, InterruptedException propagates and no list is returned.
        worker.join();
        return result;
    }
}
