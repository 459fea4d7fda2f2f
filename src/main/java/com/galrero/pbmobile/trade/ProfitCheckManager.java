/*
 * Lazily created single instance guarded by the class lock; clearContractMap empties the contract
 * table while holding the instance lock.
 */
package com.galrero.pbmobile.trade;

import java.util.HashMap;

/**
 * 盈亏检查用的持仓合约表（键为 市场|代码）。退出交易账号时清空。
 */
public class ProfitCheckManager {
    private static ProfitCheckManager instance;

    private final HashMap<String, Object> contractMap = new HashMap<String, Object>();

    public static synchronized ProfitCheckManager getInstance() {
        if (instance == null) {
            instance = new ProfitCheckManager();
        }
        return instance;
    }

    public synchronized void clearContractMap() {
        contractMap.clear();
    }
}
