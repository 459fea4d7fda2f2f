/*
 * Static helpers for the trade detail pages that do their decimal work in BigDecimal, which is
 * exact for decimal strings. Any string that BigDecimal cannot parse counts as not a number and
 * gets a fixed fallback result.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * 交易明细页的数值格式化、浮动盈亏计算和收起系统输入法。
 */
public class PbTradeDetailUtils {

    /**
     * 按 digits 位小数四舍五入显示；不是数字时原样返回（null 为 ""）。
     */
    public static String formatWithDigits(String value, int digits) {
        if (!isNumeric(value)) {
            return value == null ? "" : value;
        }
        // Rounds half up: "2.345" with 2 digits gives "2.35", and "7" gives "7.00". toPlainString
        // keeps exponent notation out of the result.
        return new BigDecimal(value.trim()).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 保留两位小数。
     */
    public static String roundDecimal(String value) {
        return formatWithDigits(value, 2);
    }

    public static boolean isNumeric(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            // Surrounding spaces are ignored and BigDecimal syntax is accepted, so " 1.5 " and
            // "1e3" both count as numbers.
            new BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 期权浮动盈亏：权利方 (现价-成本)×合约单位×数量，义务方 (成本-现价)×合约单位×数量，两位小数。
     */
    public static String calFloatingGain(boolean isQuanli, String price, String cost, int strikeUnit, String quantity) {
        if (!isNumeric(price) || !isNumeric(cost) || !isNumeric(quantity)) {
            // Any unparseable input yields "0", not an empty string.
            return "0";
        }
        BigDecimal diff = new BigDecimal(price.trim()).subtract(new BigDecimal(cost.trim()));
        if (!isQuanli) {
            diff = diff.negate();
        }
        // Example: holder side, price 1.25, cost 1.00, unit 10000, quantity 2 gives 0.25 × 10000 ×
        // 2 = "5000.00". The obligor side gives "-5000.00".
        return diff.multiply(BigDecimal.valueOf(strikeUnit)).multiply(new BigDecimal(quantity.trim()))
                .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 盈亏百分比：(现价-成本)/成本，义务方取反，形如 "12.50%"；成本为 0 或不是数字时 "-"。
     */
    public static String calFloatingGainPercent(boolean isQuanli, String price, String cost) {
        if (!isNumeric(price) || !isNumeric(cost) || new BigDecimal(cost.trim()).signum() == 0) {
            return "-";
        }
        BigDecimal costValue = new BigDecimal(cost.trim());
        BigDecimal diff = new BigDecimal(price.trim()).subtract(costValue);
        if (!isQuanli) {
            diff = diff.negate();
        }
        // Multiplying by 100 before dividing keeps two decimals of the percentage. Price 1.25 and
        // cost 1.00 give "25.00%", or "-25.00%" for the obligor side.
        return diff.multiply(BigDecimal.valueOf(100)).divide(costValue, 2, BigDecimal.ROUND_HALF_UP).toPlainString() + "%";
    }

    /**
     * 输入框获得焦点时不弹系统输入法（由自定义键盘代替），并收起已弹出的输入法。
     */
    public static void hideSoftInputMethod(View view, Activity activity) {
        if (view instanceof EditText) {
            ((EditText) view).setShowSoftInputOnFocus(false);
        }
        // If no input method service is returned, only the focus setting above applies.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
