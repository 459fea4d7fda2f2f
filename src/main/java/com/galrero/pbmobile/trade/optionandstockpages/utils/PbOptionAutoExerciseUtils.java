/*
 * Turns the numeric codes of an option auto-exercise strategy into the text shown on screen, and
 * reads the counter type from a node's PPFType. Unknown scope or strategy codes give an empty
 * string, so the caller shows nothing instead of failing.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import com.galrero.commutils.strbuf.PbSTD;

/**
 * 期权自动行权策略的名称和显示规则。
 * 行权范围：1 按合约类型，2 按市场，3 按标的证券，4 按合约，5 全部持仓；
 * 策略类型：1 实值金额，2 实值比例，3 盈利金额，4 盈利比例（2、4 按百分比）。
 */
public class PbOptionAutoExerciseUtils {

    /**
     * 交易节点的柜台类型（节点配置 PPFType，数字）；为空或不是数字时 0。
     */
    public static int getJygtByPPFType(String ppfType) {
        if (ppfType == null) {
            return 0;
        }
        // The value is trimmed before conversion, so spaces around the number do not stop it from
        // being read.
        return PbSTD.StringToInt(ppfType.trim());
    }

    public static String getStrategyScopeName(int scope) {
        switch (scope) {
            case 1:
                return "按合约类型";
            case 2:
                return "按市场";
            case 3:
                return "按标的证券";
            case 4:
                return "按合约";
            case 5:
                return "全部持仓";
            default:
                // Scope 0 and codes above 5 fall here.
                return "";
        }
    }

    public static String getPrefixByStrategy(int strategyType) {
        switch (strategyType) {
            case 1:
                return "实值金额大于等于";
            case 2:
                return "实值比例大于等于";
            case 3:
                return "盈利金额大于等于";
            case 4:
                return "盈利比例大于等于";
            default:
                return "";
        }
    }

    public static boolean isStrategyPercent(int strategyType) {
        // Only types 2 and 4 return true. Every other code, unknown ones included, is treated as
        // an amount.
        return strategyType == 2 || strategyType == 4;
    }
}
