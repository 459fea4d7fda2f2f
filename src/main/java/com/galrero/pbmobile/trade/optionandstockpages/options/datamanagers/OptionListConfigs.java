/*
 * Builds the three option list column configs once, in a lazily created synchronized singleton,
 * and gives the same arrays to every caller. Adapters and page holders read the same instance, so
 * their columns match. Changing a returned array changes every list that uses it.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;

import net.minidev.json.JSONArray;

/**
 * 期权成交、委托、持仓列表的列配置：{"name":列名,"subscriptionInfo":字段号[,"subscriptionInfo2":第二个字段]}。
 */
public class OptionListConfigs {
    private static OptionListConfigs instance;

    private final JSONArray dealingsJson;
    private final JSONArray entrustJson;
    private final JSONArray positionJson;

    public static synchronized OptionListConfigs getInstance() {
        if (instance == null) {
            instance = new OptionListConfigs();
        }
        return instance;
    }

    private OptionListConfigs() {
        dealingsJson = OptionStockUtils.columns(new String[][]{{"合约", "64"}, {"买卖", "112"}, {"开平", "117"}, {"成交价", "114"},
                {"成交量", "113"}, {"时间", "160"}});
        // Three-string entries name a second field; for example, 委托/成交 shows fields 130 and 113
        // joined by "/".
        entrustJson = OptionStockUtils.columns(new String[][]{{"合约", "64"}, {"买卖", "112"}, {"委托价", "129"}, {"委托/成交", "130", "113"},
                {"状态", "156"}});
        positionJson = OptionStockUtils.columns(new String[][]{{"合约", "64"}, {"持仓/可用", "135", "137"}, {"成本/现价", "136", "138"},
                {"浮动盈亏/比例", "141", "1010"}});
    }

    public JSONArray getDealingsJson() {
        return dealingsJson;
    }

    public JSONArray getEntrustJson() {
        return entrustJson;
    }

    public JSONArray getPositionJson() {
        return positionJson;
    }
}
