/*
 * Per-instance cache of quote snapshots and stock base info, both keyed by market and code; the
 * public methods that touch the maps are synchronized on the store. PbHQDataManager creates
 * records through getOrCreate and edits them while holding the same lock, and readers receive
 * copies through getData, which also consumes the new-data flag.
 */
package com.galrero.uimanager.data;

import java.util.HashMap;

/**
 * 行情快照缓存（按市场和代码）：PbHQDataManager 按品种分三份（股票期权、期货期权、其它）。
 */
public class PbHQDataOther {
    protected final HashMap<String, PbStockRecord> mRecords = new HashMap<String, PbStockRecord>();
    protected final HashMap<String, PbStockBaseInfoRecord> mBaseInfos = new HashMap<String, PbStockBaseInfoRecord>();

    protected static String key(int market, String code) {
        // Market and code are joined by '|', so market 1 and code "IF" give "1|IF"; a null code
        // maps to the same key as an empty one.
        return market + "|" + (code == null ? "" : code);
    }

    /**
     * 缓存中有该合约时复制到 record 并返回 true。没有时，bFillName 为 true 则按码表填入名称等静态信息，返回 false。
     * 复制出的 bNewUpdated 表示自上次读取以来有新行情，读取后缓存中的标志清除。
     */
    public synchronized boolean getData(PbStockRecord record, short market, String code, boolean bFillName) {
        if (record == null) {
            return false;
        }
        PbStockRecord cached = mRecords.get(key(market, code));
        if (cached != null) {
            record.copyData(cached);
            // The caller gets the flag as it was, and the cached flag is cleared, so the next read
            // reports new data only after another update.
            cached.HQRecord.bNewUpdated = false;
            return true;
        }
        if (bFillName) {
            // On a miss the record still gets its ids and static name info, but false tells the
            // caller that no quote was found.
            record.MarketID = market;
            record.ContractID = code;
            PbHQDataManager.getInstance().fillNameInfo(record, market, code);
        }
        return false;
    }

    public synchronized boolean search(PbStockRecord record, short market, String code) {
        return getData(record, market, code, false);
    }

    /**
     * 加入或替换一条快照；bUpdateOnly 为 true 时只替换已有的记录。
     */
    public synchronized void addRecord(PbStockRecord record, boolean bUpdateOnly) {
        if (record == null) {
            return;
        }
        String k = key(record.MarketID, record.ContractID);
        if (bUpdateOnly && !mRecords.containsKey(k)) {
            return;
        }
        // The map keeps its own record filled by copyData, not the caller's object.
        PbStockRecord copy = new PbStockRecord();
        copy.copyData(record);
        mRecords.put(k, copy);
    }

    synchronized PbStockRecord getOrCreate(short market, String code) {
        String k = key(market, code);
        PbStockRecord rec = mRecords.get(k);
        if (rec == null) {
            rec = new PbStockRecord();
            rec.MarketID = market;
            rec.ContractID = code;
            rec.HQRecord.MarketID = market;
            rec.HQRecord.ContractID = code;
            // A new record gets its ids on both itself and its HQRecord, plus static name info,
            // once, at creation.
            PbHQDataManager.getInstance().fillNameInfo(rec, market, code);
            mRecords.put(k, rec);
        }
        return rec;
    }

    public synchronized boolean getStockBaseInfo(PbStockBaseInfoRecord info, short market, String code) {
        PbStockBaseInfoRecord cached = mBaseInfos.get(key(market, code));
        if (info == null || cached == null) {
            return false;
        }
        // Only FlowCapital is copied; a null target or a missing entry gives false.
        info.FlowCapital = cached.FlowCapital;
        return true;
    }

    synchronized void putStockBaseInfo(short market, String code, PbStockBaseInfoRecord info) {
        mBaseInfos.put(key(market, code), info);
    }

    /**
     * 期权的标的：先在本缓存找，再到其它品种的缓存找。
     */
    public boolean searchBiaoDi(PbStockRecord record, short market, String code) {
        if (search(record, market, code)) {
            return true;
        }
        PbHQDataManager manager = PbHQDataManager.getInstance();
        // Searches this store first, then the other-instruments store and the futures-option
        // store, skipping whichever one is this store; the stock-option store is searched only
        // when it is this store.
        return (this != manager.getHQData_Other() && manager.getHQData_Other().search(record, market, code))
                || (this != manager.getHQData_QHQQ() && manager.getHQData_QHQQ().search(record, market, code));
    }

    public synchronized void clear() {
        mRecords.clear();
        mBaseInfos.clear();
    }
}
