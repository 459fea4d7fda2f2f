/*
 * Classifies a contract by its market id range and group flag. From that class it derives the
 * trade login type, the base price that changes are measured against, and back-adjusted prices,
 * and it also tests trade order status codes and splits option names. Most tests are plain range
 * checks on the market id, and the composite tests build on them. getLastBasePrice is the base
 * that quote texts and colours are measured from, and getTradeLoginType drives the search list
 * filter.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * Market-type tests by market id and group flag, base prices and trade-status tests.
 * Market ids: 1000-1999 Shanghai and 2000-2999 Shenzhen securities (xx90 their options), 3000-3999
 * domestic futures (xx00 futures, other endings futures options), 4000-4999 Shanghai Gold
 * Exchange (group flag 0 deferred T+D, else spot), 5000-5999 spot / cash markets (5500 and up cash
 * stocks), 6000-8999 foreign futures, 9000-9999 global indexes. Group flag 1 is an index,
 * 4 a block (plate) index.
 */
public class PbDataTools {
    public static final short GROUP_INDEX = 1;
    public static final short GROUP_BK_INDEX = 4;

    private static boolean inRange(int m, int from, int to) {
        return m >= from && m <= to;
    }

    /** Shanghai / Shenzhen securities market (stocks, funds, bonds, block indexes), not options or indexes. */
    public static boolean isStockZQ(short market, short groupFlag) {
        // Group flag 4 (block index) passes here, so block indexes count as securities while plain
        // indexes (flag 1) do not.
        return inRange(market, 1000, 2999) && !isStockQiQuan(market) && groupFlag != GROUP_INDEX;
    }

    /** Securities options (SSE / SZSE ETF options). */
    public static boolean isStockQiQuan(short market) {
        // An id ending in 90 marks an options market, e.g. 1090 or 2090.
        return inRange(market, 1000, 2999) && market % 100 == 90;
    }

    public static boolean isStockQH(int market, int groupFlag) {
        // Only 3000, 3100, up to 3900 are futures; every other id in the range is a futures
        // option, so this test and the next split the range with no overlap.
        return inRange(market, 3000, 3999) && market % 100 == 0;
    }

    public static boolean isStockQHQiQuan(int market, int groupFlag) {
        return inRange(market, 3000, 3999) && market % 100 != 0;
    }

    public static boolean isStockSHGoldTD(short market, short groupFlag) {
        return inRange(market, 4000, 4999) && groupFlag == 0;
    }

    public static boolean isStockSHGoldXH(short market, short groupFlag) {
        return inRange(market, 4000, 4999) && groupFlag != 0;
    }

    /** Precious-metal spot of any exchange. */
    public static boolean isStockGJSXH(short market, short groupFlag) {
        return isStockSHGoldXH(market, groupFlag);
    }

    /** Spot / cash commodity markets. */
    public static boolean isStockXH(short market, short groupFlag) {
        return inRange(market, 5000, 5999);
    }

    public static boolean isStockCash_QH(short market, short groupFlag) {
        // The lower half of the spot range; 5500-5999 belong to isStockCash_GuPiao, so the two
        // never both hold.
        return inRange(market, 5000, 5499);
    }

    public static boolean isStockCash_GuPiao(short market) {
        return inRange(market, 5500, 5999);
    }

    /** Foreign futures (外盘). */
    public static boolean isStockWH(short market, short groupFlag) {
        return inRange(market, 6000, 8999);
    }

    public static boolean isGlobalIndex(short market) {
        return inRange(market, 9000, 9999);
    }

    public static boolean isStockIndex(short market, short groupFlag) {
        // Any flag-1 contract counts whatever its market, and every 9000-9999 market counts
        // whatever its flag; block indexes (flag 4) are not caught here.
        return groupFlag == GROUP_INDEX || isGlobalIndex(market);
    }

    public static boolean isStockBKIndex(short market, short groupFlag) {
        // Needs a securities market and flag 4; a flag-1 contract never reaches the second test
        // because isStockZQ already rejects it.
        return isStockZQ(market, groupFlag) && groupFlag == GROUP_BK_INDEX;
    }

    /**
     * The trade login type of a contract's market: "0" securities, "6" securities options,
     * "8" futures and futures options, "7" gold, "10" spot; "" when no trade serves it.
     */
    public static String getTradeLoginType(short market, short groupFlag) {
        // Options are tested first; isStockZQ excludes them anyway, so the order of these two
        // tests does not change the result.
        if (isStockQiQuan(market)) {
            return "6";
        }
        if (isStockZQ(market, groupFlag)) {
            return "0";
        }
        if (isStockQH(market, groupFlag) || isStockQHQiQuan(market, groupFlag)) {
            return "8";
        }
        // 4000-4999 gives gold "7", 5000-5999 spot "10"; an index (flag 1) in 1000-2999, foreign
        // futures and global indexes fall through to "".
        if (inRange(market, 4000, 5999)) {
            return inRange(market, 4000, 4999) ? "7" : "10";
        }
        return "";
    }

    /**
     * The price changes are measured from: the previous settlement for futures, futures options and
     * gold deferred contracts, else the previous close (the previous settlement when no close is
     * known).
     */
    public static int getLastBasePrice(PbStockRecord record) {
        // A null record or a missing quote gives 0, which callers treat as no base, e.g. getZDF
        // returns "----" on base 0.
        if (record == null || record.HQRecord == null) {
            return 0;
        }
        if (isStockQH(record.MarketID, record.GroupFlag) || isStockQHQiQuan(record.MarketID, record.GroupFlag)
                || isStockSHGoldTD(record.MarketID, record.GroupFlag)) {
            return record.HQRecord.nLastClear;
        }
        int close = record.HQRecord.nLastClose;
        // A zero close means none was received, so the previous settlement is used instead; both
        // zero gives 0.
        return close != 0 ? close : record.HQRecord.nLastClear;
    }

    /** The base price of a K-line bar: taken from the bar before it when there is one. */
    public static int getLastBasePriceWithPreKLine(PbStockRecord record, PbKLineRecord preKLine) {
        if (preKLine == null) {
            return getLastBasePrice(record);
        }
        // For settlement-based contracts the previous bar's settlement is used unless it is 0,
        // when its close is used; a null record goes straight to the close.
        if (record != null && (isStockQH(record.MarketID, record.GroupFlag) || isStockQHQiQuan(record.MarketID, record.GroupFlag)
                || isStockSHGoldTD(record.MarketID, record.GroupFlag)) && preKLine.clearPrice != 0) {
            return preKLine.clearPrice;
        }
        return preKLine.close;
    }

    /** Back-adjusted (复权) price: price * a + b, b given in price units. */
    public static int convertPriceByFQBackWeightAB(int price, int priceRate, float a, float b) {
        int rate = priceRate <= 0 ? 1 : priceRate;
        // b is scaled to the stored int form: price 105000, rate 1, a 1.1, b 0.5 gives 115500 +
        // 5000 = 120500; a rate of 0 or below counts as 1.
        return (int) Math.round(price * (double) a + b * (double) PbViewTools.PRICE_SCALE / rate);
    }

    /** Order status: "2" all traded. */
    public static boolean isTradeSucceed(String status) {
        // Status codes are the trade server's strings; getWtztName gives the names of all of them.
        return "2".equals(status);
    }

    /** Orders in status "0" (reported) or "1" (part traded) may be cancelled. */
    public static boolean isCDStatusEnabled(String status) {
        return "0".equals(status) || "1".equals(status);
    }

    /**
     * Splits an option name after its call/put word ("购"/"沽"): "50ETF购3月2500" gives
     * ["50ETF购", "3月2500"]. False when the name has neither.
     */
    public static boolean separateStringByGouGuorCP(String name, ArrayList<String> out) {
        if (name == null || out == null) {
            return false;
        }
        // '购' is searched first, so a name holding both words splits after the call word.
        int pos = name.indexOf('购');
        if (pos < 0) {
            pos = name.indexOf('沽');
        }
        // A word at position 0 or as the last character gives false, so neither part is ever
        // empty; out is left untouched on every false return.
        if (pos <= 0 || pos >= name.length() - 1) {
            return false;
        }
        // Cleared so that a reused list holds exactly the two parts.
        out.clear();
        out.add(name.substring(0, pos + 1));
        out.add(name.substring(pos + 1));
        return true;
    }
}
