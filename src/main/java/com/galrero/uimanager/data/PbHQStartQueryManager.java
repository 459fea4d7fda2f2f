/*
 * Process-wide singleton holding one flag that records whether the startup query for module 90000,
 * function 999 has finished. Either a reply or a timeout sets the flag, isZLHYUpdated reads it,
 * and resetZLHYState clears it. Every method synchronizes on the instance, so threads see a
 * consistent flag.
 */
package com.galrero.uimanager.data;

import com.galrero.uimanager.uicontroll.PbDataCommand;

/**
 * 行情启动查询的状态：主力合约（全局参数 999 里的 "ZLHY"）到达或超时后记为已更新，界面刷新后复位。
 */
public class PbHQStartQueryManager {
    private static PbHQStartQueryManager instance;
    private boolean mZLHYUpdated = false;

    public static synchronized PbHQStartQueryManager getInstance() {
        if (instance == null) {
            instance = new PbHQStartQueryManager();
        }
        return instance;
    }

    /**
     * A null command, or one with any other module or function number, leaves the flag untouched.
     */
    public synchronized void processHQStartupQuery(PbDataCommand command) {
        if (command != null && command.mModuleID == 90000 && command.mFunctionNo == 999) {
            mZLHYUpdated = true;
        }
    }

    /**
     * A timeout sets exactly the same flag as a reply, so readers of isZLHYUpdated cannot tell the
     * two outcomes apart.
     */
    public synchronized void processHQStartupQueryTimeout(PbDataCommand command) {
        if (command != null && command.mModuleID == 90000 && command.mFunctionNo == 999) {
            mZLHYUpdated = true;
        }
    }

    public synchronized boolean isZLHYUpdated() {
        return mZLHYUpdated;
    }

    public synchronized void resetZLHYState() {
        mZLHYUpdated = false;
    }
}
