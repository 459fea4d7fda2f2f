/*
 * Holds the state of one trade connection: login details, the latest money, position, order and
 * fill replies, and static helpers that map trade market codes to quote markets. Each of the four
 * replies starts as {"data":[]} and is swapped as a whole by package-private setters under the
 * object lock, so a reader gets either the old reply object or the new one. GetDJSL and GetJCDJSL
 * scan the order reply to total the quantity of open closing orders against a position. The market
 * helpers read the market info and name tables of PbHQDataManager.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 一个交易连接（cid）的数据：登录信息，资金、持仓、当日委托、当日成交（交易模块应答的 JSON，{"data":[...]}），
 * 以及交易与行情两边市场代码的换算。
 */
public class PbTradeData {
    public PbModuleObject mTradeModule;
    public boolean mReconnected;
    public boolean mTradeLoginFlag;
    public int cid;
    public String zjzh;
    public String session;
    public String last_trade_date;
    public String trade_date;
    public String mJYGT;
    public ArrayList<PbTradeZJRecord> m_ZJDataList = new ArrayList<PbTradeZJRecord>();

    private String mKhmc;
    private int mZTMS;
    private PbCodeInfo mCurrentOption;

    /**
     * Each reply starts as an empty data array, so the getters never return null before the first
     * setter call and frozen can read "data" at once.
     */
    private JSONObject mMoney = emptyData();
    private JSONObject mHoldStock = emptyData();
    private JSONObject mDRWT = emptyData();
    private JSONObject mDRCJ = emptyData();

    public PbTradeData(PbModuleObject tradeModule) {
        mTradeModule = tradeModule;
    }

    private static JSONObject emptyData() {
        JSONObject json = new JSONObject();
        json.put("data", new JSONArray());
        return json;
    }

    public void setKhmc(String khmc) {
        mKhmc = khmc;
    }

    public String getKhmc() {
        return mKhmc;
    }

    public void setZTMS(int ztms) {
        mZTMS = ztms;
    }

    public int GetZTMS() {
        return mZTMS;
    }

    public void setCurrentOption(PbCodeInfo option) {
        mCurrentOption = option;
    }

    public PbCodeInfo getCurrentOption() {
        return mCurrentOption;
    }

    /**
     * Returns the held object itself, not a copy; the lock only orders this read against the swap
     * of the reference.
     */
    public synchronized JSONObject GetMoney() {
        return mMoney;
    }

    public synchronized JSONObject GetHoldStock() {
        return mHoldStock;
    }

    public synchronized JSONObject GetDRWT() {
        return mDRWT;
    }

    public synchronized JSONObject GetDRCJ() {
        return mDRCJ;
    }

    /**
     * Package-private, so only classes of this package can replace a reply.
     */
    synchronized void setMoney(JSONObject json) {
        mMoney = json;
    }

    synchronized void setHoldStock(JSONObject json) {
        mHoldStock = json;
    }

    /**
     * json must not be null, because frozen calls get on whatever GetDRWT returns.
     */
    synchronized void setDRWT(JSONObject json) {
        mDRWT = json;
    }

    synchronized void setDRCJ(JSONObject json) {
        mDRCJ = json;
    }

    /**
     * 未成交的平仓委托冻结的数量：代码和市场相同、方向平掉该持仓（多头持仓由卖单平），
     * 委托状态未终结（"156" 不是 全部成交/已撤单/部成部撤/废单）。nMode 0 计所有平仓，1 只计平今（"117"=="2"）。
     */
    private int frozen(String code, String market, boolean isBuyPosition, boolean closeTodayOnly) {
        // Sums over every matching order in the current order reply; with no orders, or with no
        // data array, the result is 0.
        int total = 0;
        // The reply is fetched once, so a swap by setDRWT during the loop cannot mix rows of two
        // replies.
        JSONArray orders = (JSONArray) GetDRWT().get("data");
        for (int i = 0; orders != null && i < orders.size(); i++) {
            JSONObject order = (JSONObject) orders.get(i);
            // Code and market are compared ignoring case, and an order that lacks either field is
            // skipped because equalsIgnoreCase(null) is false; code and market themselves must not
            // be null.
            if (!code.equalsIgnoreCase(order.getAsString("63")) || !market.equalsIgnoreCase(order.getAsString("54"))) {
                continue;
            }
            String kp = order.getAsString("117");
            // A missing or "0" field 117 is skipped, so only closing orders count, and with
            // closeTodayOnly only "2" counts. Example: an order with "1" counts for GetDJSL but
            // not for GetJCDJSL.
            if (kp == null || kp.equals("0") || (closeTodayOnly && !kp.equals("2"))) {
                continue;
            }
            // Any non-zero value of field 112 counts as a sell and 0 counts as a buy.
            boolean sell = PbSTD.StringToInt(order.getAsString("112")) != 0;
            if (sell != isBuyPosition) {
                continue;
            }
            String status = order.getAsString("156");
            // Any status outside "2" to "5", a missing one included, is treated as still open and
            // counted.
            if ("2".equals(status) || "3".equals(status) || "4".equals(status) || "5".equals(status)) {
                continue;
            }
            // Adds field 130 minus field 113. Example: values 10 and 3 add 7, so two such orders
            // give 14.
            total += PbSTD.StringToInt(order.getAsString("130")) - PbSTD.StringToInt(order.getAsString("113"));
        }
        return total;
    }

    /**
     * Counts all closing orders on the side that closes the position, close-today and other
     * closing orders alike.
     */
    public int GetDJSL(String code, String market, boolean isBuyPosition, int type) {
        return frozen(code, market, isBuyPosition, false);
    }

    /**
     * Counts only orders whose field 117 is "2".
     */
    public int GetJCDJSL(String code, String market, boolean isBuyPosition, int type) {
        return frozen(code, market, isBuyPosition, true);
    }

    // ---------------- 交易 / 行情 市场代码换算 ----------------

    /**
     * 交易市场代码（如 "SHFE"）对应的行情市场：市场信息表里代码相同的市场，
     * 有几个时取码表中含该合约的那个。找不到返回 -1。
     */
    public static int GetHQMarketFromTradeMarket(String tradeMarket, String tradeCode) {
        if (tradeMarket == null) {
            return -1;
        }
        // found keeps the first market whose code matches, as a fallback for when no name table
        // holds tradeCode.
        int found = -1;
        for (PbMarketBasicInfo info : PbHQDataManager.getInstance().getMarketInfo().getItems()) {
            if (!tradeMarket.equalsIgnoreCase(info.Code)) {
                continue;
            }
            if (found < 0) {
                found = info.MarketID;
            }
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(info.MarketID);
            // A market whose name table holds tradeCode is returned at once; getItemData is called
            // with null as its first argument and used only for its boolean result. Example: two
            // markets share the code and only the second table has the contract, so the first is
            // remembered and the second is returned.
            if (tradeCode != null && table != null && table.getItemData(null, info.MarketID, tradeCode)) {
                return info.MarketID;
            }
        }
        // Gives -1 when no market has the code, or the first matching market when none of them has
        // the contract.
        return found;
    }

    /**
     * 交易的市场和代码换成行情的：返回行情市场，hqCode 得到行情代码，hqName 得到合约名称（码表有时）。
     * 两个输出都可以为 null。
     */
    public static int GetHQMarketAndCodeFromTradeMarketAndCode(String tradeMarket, String tradeCode,
                                                               StringBuffer hqCode, StringBuffer hqName) {
        // The quote code is the trade code unchanged, and only the market is looked up.
        int market = GetHQMarketFromTradeMarket(tradeMarket, tradeCode);
        if (hqCode != null) {
            // setLength(0) clears whatever the caller's buffer held, so a reused buffer carries no
            // earlier text.
            hqCode.setLength(0);
            hqCode.append(tradeCode == null ? "" : tradeCode);
        }
        if (hqName != null) {
            hqName.setLength(0);
            // With no market found, the name stays empty; otherwise it comes from the found
            // market's name table.
            PbNameTableItem item = market < 0 ? null
                    : PbHQDataManager.getInstance().getNameTableItem((short) market, tradeCode);
            if (item != null && item.ContractName != null) {
                hqName.append(item.ContractName);
            }
        }
        return market;
    }

    /**
     * Returns the Code of the market's info entry, or "" when the market is unknown; this is the
     * reverse of GetHQMarketFromTradeMarket.
     */
    public static String GetTradeMarketFromHQMarket(short market, short groupFlag) {
        PbMarketBasicInfo info = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(market);
        return info == null ? "" : info.Code;
    }

    /**
     * 支持平今/平昨之分的交易所：上期所、上海能源中心。
     */
    public static boolean IsTradeMarketSupportPingJin(String tradeMarket) {
        // Case is ignored, so "shfe" also matches.
        return "SHFE".equalsIgnoreCase(tradeMarket) || "INE".equalsIgnoreCase(tradeMarket);
    }

    /**
     * 资金行里取字段值，主字段没有时用备用字段。
     */
    public static String GetFieldValueStringWithBackup(int field, int backupField, JSONObject row) {
        if (row == null) {
            return "";
        }
        // Field ids become string keys, because the reply rows are keyed by strings.
        String value = row.getAsString(PbSTD.IntToString(field));
        // The backup is tried only when backupField is positive and the main value is missing or
        // empty. Example: an empty main field with backupField 0 gives "".
        if ((value == null || value.isEmpty()) && backupField > 0) {
            value = row.getAsString(PbSTD.IntToString(backupField));
        }
        // Never returns null, so callers can use the result directly.
        return value == null ? "" : value;
    }
}
