/*
 * Process-wide cache of quote data together with the JSON parsers that feed it. Name tables arrive
 * per market from native code and, with the market info table, supply the static fields such as
 * name, decimals and trading sessions that fillNameInfo copies into a quote record. Quote snapshot
 * rows are routed by market and group flag into one of three PbHQDataOther stores and merged field
 * by field into the cached record. Trend, K-line and tick replies are not cached but flattened
 * into fresh lists. Name tables should be loaded before quotes arrive, since store choice uses
 * their group flag and a cached record gets its static fields only when created.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 行情数据缓存：码表（按市场）、市场信息、行情快照（股票期权 / 期货期权 / 其它 三份），
 * 以及解析行情模块（90000）返回的 JSON。
 * <p>
 * 行情 JSON 的形式：{"Data":[{...}, ...]}，每行字段为字符串：
 * "10" 代码, "11" 市场, "20" 交易日 yyyymmdd, "21" 时间 HHMMSSmmm（分时行为 HHMM，K线和明细行为 HHMMSS）, "22" 更新日期,
 * "29" 最新价（整数，按 PriceRate 放大）, "30" 开盘, "31" 最高, "32" 最低, "33" 今结算, "34" 昨结算,
 * "35" 昨收, "36" 成交量, "37" 成交额, "38" 持仓量, "39" 现手, "40" 均价, "41" 交易状态,
 * "42" 内外盘标志, "50"/"51" 买价/买量数组, "52"/"53" 卖价/卖量数组, "60" 流通股本,
 * "70"/"71" 期权标的市场/代码, "72" 行权日, "73" 行权价, "74" 合约单位。
 * 市场状态推送（17）："Markets":[{"11":市场,"41":状态}]。
 */
public class PbHQDataManager {
    private static final String TAG = "PbHQDataManager";

    /**
     * Created lazily by getInstance, whose synchronized lock keeps two callers from each creating
     * an instance.
     */
    private static PbHQDataManager instance;

    /**
     * Keyed by market id and guarded by this object's lock through the synchronized accessors.
     */
    private final HashMap<Short, PbNameTable> mNameTables = new HashMap<Short, PbNameTable>();
    private final PbMarketInfoTable mMarketInfo = new PbMarketInfoTable();
    /**
     * Last status seen for each market, used to tell whether a status push changed anything.
     */
    private final HashMap<Integer, Integer> mMarketStatus = new HashMap<Integer, Integer>();
    private final PbHQDataOther mHQData_QQ = new PbHQDataOther();
    private final PbHQDataOther mHQData_QHQQ = new PbHQDataOther();
    private final PbHQDataOther mHQData_Other = new PbHQDataOther();
    /**
     * Replaced wholesale by parseGlobalParamInfoData; it starts as an empty object, so
     * getGlobalParam never returns null.
     */
    private JSONObject mGlobalParam = new JSONObject();

    public static synchronized PbHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbHQDataManager();
        }
        return instance;
    }

    public PbHQDataOther getHQData_QQ() {
        return mHQData_QQ;
    }

    public PbHQDataOther getHQData_QHQQ() {
        return mHQData_QHQQ;
    }

    public PbHQDataOther getHQData_Other() {
        return mHQData_Other;
    }

    /**
     * 按市场选快照缓存：股票期权、期货期权，其它品种。
     */
    public PbHQDataOther getHQDataStore(short market, int groupFlag) {
        // The stock-option test runs first, so a market that passes both tests lands in the
        // stock-option store; everything else falls to the other-instruments store.
        if (PbDataTools.isStockQiQuan(market)) {
            return mHQData_QQ;
        }
        if (PbDataTools.isStockQHQiQuan(market, groupFlag)) {
            return mHQData_QHQQ;
        }
        return mHQData_Other;
    }

    public boolean getHQData(PbStockRecord record, short market, String code, boolean bFillName) {
        // Looks in the stock-option store, then the futures-option store, then the
        // other-instruments store; only the last fills name info on a miss, and each hit clears
        // that store's new-data flag.
        return mHQData_QQ.search(record, market, code) || mHQData_QHQQ.search(record, market, code)
                || mHQData_Other.getData(record, market, code, bFillName);
    }

    // ---------------- 码表 ----------------

    public synchronized PbNameTable getNameTable(short market) {
        return mNameTables.get(market);
    }

    public synchronized boolean isNameTableExist(short market) {
        return mNameTables.containsKey(market);
    }

    public synchronized void setCodeTableDataFromNative(PbNameTable nameTable, int market) {
        if (nameTable != null) {
            // A null table is ignored, and a later table for the same market replaces the earlier
            // one; the int market is narrowed to short for the key.
            mNameTables.put((short) market, nameTable);
        }
    }

    /**
     * JSON 码表：{"Data":[{"10":代码,"11":市场,"12":名称,...}]}，交给码表对象解析。
     */
    public synchronized void parseCodeTableData(JSONObject json, int market) {
        if (json == null) {
            return;
        }
        PbLog.e(TAG, "parseCodeTableData: JSON name tables are not loaded, market " + market);
    }

    public PbNameTableItem getNameTableItem(short market, String code) {
        PbNameTable nameTable = getNameTable(market);
        if (nameTable == null) {
            return null;
        }
        // A fresh item is filled on each call, so callers own the result; null means either no
        // table for the market or no such code in it.
        PbNameTableItem item = new PbNameTableItem();
        if (nameTable.getItemData(item, market, code)) {
            return item;
        }
        return null;
    }

    /**
     * 把码表里的名称、小数位、倍率等静态信息、所属市场的代码（交易所）及其分组的交易时段填入快照。
     */
    void fillNameInfo(PbStockRecord record, short market, String code) {
        PbNameTableItem item = getNameTableItem(market, code);
        // Without a name-table entry the record keeps its existing static fields.
        if (item == null) {
            return;
        }
        record.ContractName = item.ContractName;
        record.PriceDecimal = item.PriceDecimal;
        record.PriceRate = item.PriceRate;
        record.VolUnit = item.VolUnit;
        record.GroupCode = item.GroupCode;
        record.GroupFlag = item.GroupFlag;
        record.GroupOffset = item.GroupOffset;
        record.ExchContractID = item.ExchContractID;
        record.Multiplier = item.Multiplier;
        PbMarketBasicInfo marketInfo = mMarketInfo.getItemByMarket(market);
        // The exchange-level market code is set only when market info for this market has been
        // loaded.
        if (marketInfo != null) {
            record.MarketCode = marketInfo.Code;
        }
        // the trading sessions of its group, which the intraday chart lays its minutes and times out by
        PbMarketBasicInfo.PbMarketGroupInfo group = mMarketInfo.searchMarketGroupInfo(market, null, item.GroupOffset);
        if (group != null) {
            record.TradeFields = group.TradeFields;
            PbSTD.memcpy(record.Start, group.Start, 4);
            PbSTD.memcpy(record.End, group.End, 4);
        }
    }

    // ---------------- 市场信息 ----------------

    public PbMarketInfoTable getMarketInfo() {
        return mMarketInfo;
    }

    public boolean isMarketInfoExist(int market) {
        return mMarketInfo.getItemByMarket((short) market) != null;
    }

    /**
     * 市场信息（HQGetMarketInfo 的结果）交给市场信息表解析保存。
     */
    public void parseMarketInfoData(JSONObject json, int market) {
        if (json == null) {
            return;
        }
        // The parsed market entry is added under the given market id narrowed to short.
        mMarketInfo.add(PbMarketInfoTable.parse(json, (short) market));
    }

    public synchronized void parseGlobalParamInfoData(JSONObject json) {
        // A null reply keeps the previous parameters.
        if (json != null) {
            mGlobalParam = json;
        }
    }

    public synchronized JSONObject getGlobalParam() {
        return mGlobalParam;
    }

    /**
     * 市场状态推送：状态有变化时返回 true，界面需要刷新。
     */
    public synchronized boolean parseMarketStatusData(JSONObject json) {
        JSONArray markets = json == null ? null : (JSONArray) json.get("Markets");
        if (markets == null) {
            return false;
        }
        boolean changed = false;
        // The loop never stops early, so every listed market's status is stored even after a
        // change has been found.
        for (int i = 0; i < markets.size(); i++) {
            JSONObject item = (JSONObject) markets.get(i);
            int market = PbSTD.StringToInt(item.getAsString("11"));
            int status = PbSTD.StringToInt(item.getAsString("41"));
            // put returns the previous status, and the comparison unboxes it to compare values, so
            // a first report or a differing value counts as a change; with status 0 stored for
            // market 1, a push of market 1 with status 2 returns true, and the same push again
            // returns false.
            Integer old = mMarketStatus.put(market, status);
            if (old == null || old != status) {
                changed = true;
            }
        }
        return changed;
    }

    // ---------------- 行情快照 ----------------

    private static JSONArray getRows(JSONObject json) {
        if (json == null) {
            return null;
        }
        return (JSONArray) json.get("Data");
    }

    private static boolean has(JSONObject row, String key) {
        // A missing key and a key mapped to JSON null both count as absent.
        return row.get(key) != null;
    }

    private static int intOf(JSONObject row, String key) {
        return PbSTD.StringToInt(row.getAsString(key));
    }

    private static double valueOf(JSONObject row, String key) {
        return PbSTD.StringToDouble(row.getAsString(key));
    }

    /**
     * 快照应答（10）和推送（10/16）：逐行更新缓存里的记录，只改 JSON 里出现的字段。
     */
    public void parseHQQuotationData(JSONObject json, int functionNo) {
        JSONArray rows = getRows(json);
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = (JSONObject) rows.get(i);
            String code = row.getAsString("10");
            short market = (short) intOf(row, "11");
            // Rows without a code are skipped, and nothing is created for them.
            if (code == null) {
                continue;
            }
            PbNameTableItem item = getNameTableItem(market, code);
            // The group flag is 0 when the name table has no entry for the code, and the store is
            // then chosen with that value.
            PbHQDataOther store = getHQDataStore(market, item != null ? item.GroupFlag : 0);
            // Locks the store itself, the same monitor its synchronized getData uses, so a reader
            // never copies a record halfway through this row's update.
            synchronized (store) {
                PbStockRecord rec = store.getOrCreate(market, code);
                updateHQRecord(rec.HQRecord, row);
                // Key 70 marks an option row; the option part is created the first time it is
                // needed, and keys 71 to 74 are read along with it.
                if (has(row, "70")) {
                    if (rec.OptionRecord == null) {
                        rec.OptionRecord = new PbOptionRecord();
                    }
                    rec.OptionRecord.StockMarket = (short) intOf(row, "70");
                    rec.OptionRecord.StockCode = row.getAsString("71");
                    rec.OptionRecord.StrikeDate = intOf(row, "72");
                    rec.OptionRecord.StrikePrice = intOf(row, "73");
                    rec.OptionRecord.StrikeUnit = intOf(row, "74");
                }
            }
        }
    }

    private static int[] intArray(JSONObject row, String key, int[] old) {
        JSONArray arr = (JSONArray) row.get(key);
        if (arr == null) {
            // A missing key leaves the current array untouched, even when it is null.
            return old;
        }
        // An existing array that is long enough is reused in place, and otherwise a new one of at
        // least 5 slots is made; with an old array of 5 and 3 new values, slots 3 and 4 keep their
        // earlier values, while 10 new values force a new array of 10.
        int[] result = old != null && old.length >= arr.size() ? old : new int[Math.max(arr.size(), 5)];
        for (int i = 0; i < arr.size(); i++) {
            result[i] = PbSTD.StringToInt(String.valueOf(arr.get(i)));
        }
        return result;
    }

    private static long[] longArray(JSONObject row, String key, long[] old) {
        JSONArray arr = (JSONArray) row.get(key);
        if (arr == null) {
            return old;
        }
        long[] result = old != null && old.length >= arr.size() ? old : new long[Math.max(arr.size(), 5)];
        for (int i = 0; i < arr.size(); i++) {
            // Each value goes through StringToDouble and is then truncated toward zero by the long
            // cast.
            result[i] = (long) PbSTD.StringToDouble(String.valueOf(arr.get(i)));
        }
        return result;
    }

    private void updateHQRecord(PbHQRecord hq, JSONObject row) {
        // Only keys present in the row overwrite fields, so a push carrying just the last price
        // leaves volume, open price and depth as they were.
        if (has(row, "20")) hq.nTradeDate = intOf(row, "20");
        if (has(row, "21")) hq.nUpdateTime = intOf(row, "21");
        if (has(row, "22")) hq.nUpdateDate = intOf(row, "22");
        if (has(row, "29")) hq.nLastPrice = intOf(row, "29");
        if (has(row, "30")) hq.nOpenPrice = intOf(row, "30");
        if (has(row, "31")) hq.nHighPrice = intOf(row, "31");
        if (has(row, "32")) hq.nLowPrice = intOf(row, "32");
        if (has(row, "33")) hq.nClearPrice = intOf(row, "33");
        if (has(row, "34")) hq.nLastClear = intOf(row, "34");
        if (has(row, "35")) hq.nLastClose = intOf(row, "35");
        if (has(row, "36")) hq.volume = valueOf(row, "36");
        if (has(row, "37")) hq.amount = valueOf(row, "37");
        if (has(row, "38")) hq.dOpenInterest = valueOf(row, "38");
        if (has(row, "39")) hq.currentCJ = valueOf(row, "39");
        if (has(row, "40")) hq.nAveragePrice = intOf(row, "40");
        // Status and direction are narrowed from the parsed int to char and to byte.
        if (has(row, "41")) hq.TradingStatus = (char) intOf(row, "41");
        if (has(row, "42")) hq.nTradeDirect = (byte) intOf(row, "42");
        hq.buyPrice = intArray(row, "50", hq.buyPrice);
        hq.buyVolume = longArray(row, "51", hq.buyVolume);
        hq.sellPrice = intArray(row, "52", hq.sellPrice);
        hq.sellVolume = longArray(row, "53", hq.sellVolume);
        // Both flags are set for every row, even one carrying nothing besides code and market;
        // getData clears bNewUpdated on each read from the cache.
        hq.bPriceOrVolumeUpdated = true;
        hq.bNewUpdated = true;
    }

    /**
     * 股票信息（2）：流通股本等基本资料，按市场代码存入其它品种缓存。
     */
    public void parseStockInfoData(JSONObject json) {
        JSONArray rows = getRows(json);
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = (JSONObject) rows.get(i);
            // Each row builds a new info object that replaces any earlier one, and all rows go to
            // the other-instruments store whatever their market.
            PbStockBaseInfoRecord info = new PbStockBaseInfoRecord();
            info.FlowCapital = valueOf(row, "60");
            mHQData_Other.putStockBaseInfo((short) intOf(row, "11"), row.getAsString("10"), info);
        }
    }

    /**
     * 期权信息（5）：标的、行权日、行权价、合约单位，写入期权快照。
     */
    public void parseOptionInfoData(JSONObject json) {
        // Option-info rows go through the snapshot parser, so any quote keys they carry also
        // update HQRecord and set its update flags.
        parseHQQuotationData(json, 5);
    }

    // ---------------- 分时 / K线 / 明细 ----------------

    public ArrayList<PbTrendRecord> parseHQTrendData(JSONObject json, PbStockRecord record) {
        JSONArray rows = getRows(json);
        if (rows == null) {
            return null;
        }
        // The points of every row's Trend array are flattened into one list in reply order; null
        // means there was no Data array, and an empty list means there were no trend points.
        ArrayList<PbTrendRecord> result = new ArrayList<PbTrendRecord>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = (JSONObject) rows.get(i);
            JSONArray points = (JSONArray) row.get("Trend");
            if (points == null) {
                continue;
            }
            for (int j = 0; j < points.size(); j++) {
                JSONObject p = (JSONObject) points.get(j);
                PbTrendRecord trend = new PbTrendRecord();
                // A point without its own date takes the date of its row.
                trend.date = has(p, "20") ? intOf(p, "20") : intOf(row, "20");
                trend.time = intOf(p, "21");
                trend.now = intOf(p, "29");
                trend.open = intOf(p, "30");
                trend.high = intOf(p, "31");
                trend.low = intOf(p, "32");
                trend.volume = (long) valueOf(p, "36");
                trend.amount = valueOf(p, "37");
                trend.ccl = valueOf(p, "38");
                trend.average = intOf(p, "40");
                result.add(trend);
            }
        }
        return result;
    }

    public ArrayList<PbKLineRecord> parseHQKLineData(JSONObject json) {
        JSONArray rows = getRows(json);
        if (rows == null) {
            return null;
        }
        // The same flattening as for trends, using each row's KLine array; amount is truncated to
        // long here, while trend amounts stay double.
        ArrayList<PbKLineRecord> result = new ArrayList<PbKLineRecord>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = (JSONObject) rows.get(i);
            JSONArray bars = (JSONArray) row.get("KLine");
            if (bars == null) {
                continue;
            }
            for (int j = 0; j < bars.size(); j++) {
                JSONObject b = (JSONObject) bars.get(j);
                PbKLineRecord kline = new PbKLineRecord();
                kline.date = intOf(b, "20");
                kline.time = intOf(b, "21");
                kline.close = intOf(b, "29");
                kline.open = intOf(b, "30");
                kline.high = intOf(b, "31");
                kline.low = intOf(b, "32");
                kline.clearPrice = intOf(b, "33");
                kline.volume = (long) valueOf(b, "36");
                kline.amount = (long) valueOf(b, "37");
                kline.ccl = valueOf(b, "38");
                result.add(kline);
            }
        }
        return result;
    }

    public ArrayList<PbDealRecord> parseHQDetailData(JSONObject json) {
        JSONArray rows = getRows(json);
        if (rows == null) {
            return null;
        }
        // Flattens each row's Tick array; the traded volume comes from key 39, the current-hand
        // field, and the in/out flag from key 42.
        ArrayList<PbDealRecord> result = new ArrayList<PbDealRecord>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = (JSONObject) rows.get(i);
            JSONArray ticks = (JSONArray) row.get("Tick");
            if (ticks == null) {
                continue;
            }
            for (int j = 0; j < ticks.size(); j++) {
                JSONObject t = (JSONObject) ticks.get(j);
                PbDealRecord deal = new PbDealRecord();
                deal.time = intOf(t, "21");
                deal.now = intOf(t, "29");
                deal.volume = valueOf(t, "39");
                deal.inoutflag = intOf(t, "42");
                result.add(deal);
            }
        }
        return result;
    }
}
