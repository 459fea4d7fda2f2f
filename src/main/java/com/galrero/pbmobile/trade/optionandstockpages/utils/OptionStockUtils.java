/*
 * Small static helpers shared by the option and stock lists. They format the price field of a row,
 * guard work that must stay off the main thread, build column configs, and test for an empty
 * array.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.os.Looper;

import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权和股票列表共用的小工具。
 */
public class OptionStockUtils {

    /**
     * 委托价（字段 129）：行里带 "reservedDecimal" 时按它的小数位，否则股票价格保留 3 位以内的有效小数（默认 2 位）。
     */
    public static String getStockPrice(JSONObject row) {
        // A missing or non-numeric price is returned unformatted, with null turned into an empty
        // string.
        String price = row.getAsString("129");
        if (!PbTradeDetailUtils.isNumeric(price)) {
            return price == null ? "" : price;
        }
        String decimal = row.getAsString("reservedDecimal");
        // A reservedDecimal of "3" formats the price with 3 digits. A missing or non-numeric
        // reservedDecimal uses 2.
        int digits = PbTradeDetailUtils.isNumeric(decimal) ? Integer.parseInt(decimal.trim()) : 2;
        return PbTradeDetailUtils.formatWithDigits(price, digits);
    }

    /**
     * 只能在工作线程调用的方法用它检查：在主线程调用时抛出 IllegalStateException，msg 为说明。
     */
    public static void checkIfMainThread(String msg) {
        // On a thread without a looper, Looper.myLooper returns null, which never equals the main
        // looper, so such threads pass the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(msg);
        }
    }

    /**
     * 列表的列配置：每项 {名称, 字段号[, 第二个字段号]} 生成 {"name","subscriptionInfo"[,"subscriptionInfo2"]}。
     */
    public static JSONArray columns(String[][] items) {
        JSONArray array = new JSONArray();
        for (String[] item : items) {
            JSONObject column = new JSONObject();
            column.put("name", item[0]);
            column.put("subscriptionInfo", item[1]);
            // {"买卖","112"} gives {"name":"买卖","subscriptionInfo":"112"}. A third element adds
            // "subscriptionInfo2", and elements after the third are ignored. An item with fewer
            // than two elements throws ArrayIndexOutOfBoundsException.
            if (item.length > 2) {
                column.put("subscriptionInfo2", item[2]);
            }
            array.add(column);
        }
        return array;
    }

    public static boolean isEmpty(JSONArray array) {
        // Both null and an empty array count as empty.
        return array == null || array.isEmpty();
    }
}
