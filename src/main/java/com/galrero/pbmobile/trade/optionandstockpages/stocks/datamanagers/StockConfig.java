/*
 * Holds the column config of the stock entrust list and of its expanded rows, both built once
 * through OptionStockUtils.columns inside a lazily created singleton. getInstance is synchronized,
 * so concurrent first calls still create only one instance. Both getters return the same array
 * objects every time.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers;

import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;

import net.minidev.json.JSONArray;

/**
 * 股票当日委托列表的列配置（{"name","subscriptionInfo"}），以及行展开后的附加信息字段。
 */
public class StockConfig {
    private static StockConfig instance;

    private final JSONArray entrustJson;
    private final JSONArray entrustExtraJson;

    public static synchronized StockConfig getInstance() {
        if (instance == null) {
            instance = new StockConfig();
        }
        return instance;
    }

    private StockConfig() {
        // Five entries, so the header and each row get five cells.
        entrustJson = OptionStockUtils.columns(new String[][]{{"名称/代码", "64"}, {"买卖", "112"}, {"委托价", "129"}, {"委托量", "130"},
                {"状态", "156"}});
        // Four entries, shown in the expanded row's grid.
        entrustExtraJson = OptionStockUtils.columns(new String[][]{{"委托编号", "65"}, {"委托时间", "160"}, {"成交数量", "113"},
                {"股东账号", "52"}});
    }

    public JSONArray getEntrustJson() {
        return entrustJson;
    }

    public JSONArray getEntrustExtraJson() {
        return entrustExtraJson;
    }
}
