/*
 * Holds one row's parsed trend points; SelfStockDataManager fills only trend and leaves both
 * records unset.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;

public class TrendDataBean {
    //期权
    public PbStockRecord optionRecord;
    //股票
    public PbStockRecord stockRecord;
    public ArrayList<PbTrendRecord> trend;
}
