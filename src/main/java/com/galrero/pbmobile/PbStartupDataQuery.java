/*
 * A lazily created singleton. startDataQuery builds a JSON request from the watchlist and
 * subscribes it through the HQ module, setting a pending-reply count. checkHQDataReturn counts
 * replies down and tells its listener when the count reaches zero. The count moves only under this
 * object's lock.
 */
package com.galrero.pbmobile;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;

/**
 * The quote query made once market data is logged in at startup: the watchlist's quotes, so the
 * watchlist page has them when it opens. Pages that show the watchlist count the market-data
 * replies through checkHQDataReturn and are told when every reply of that query has come back.
 */
public class PbStartupDataQuery {

    public interface AllHQQueryReturnInterface {
        void onAllDataReturned();
    }

    private static PbStartupDataQuery instance;

    /** Replies still awaited from the startup query. */
    private int mPendingReturns = 0;

    public static synchronized PbStartupDataQuery getInstance() {
        if (instance == null) {
            instance = new PbStartupDataQuery();
        }
        return instance;
    }

    /**
     * Sends the startup quote query for page pageId. Returns false when the market-data module is
     * not there (the caller then shows its load-failure dialog).
     */
    public boolean startDataQuery(int pageId) {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        if (moduleObject.mModuleObj == null) {
            return false;
        }
        ArrayList<PbCodeInfo> selfStocks = PbSelfStockManager.getInstance().getSelfStockList();
        // An empty or missing watchlist sends no request and sets the count to 0. Later
        // checkHQDataReturn calls then never notify.
        if (selfStocks == null || selfStocks.isEmpty()) {
            synchronized (this) {
                mPendingReturns = 0;
            }
            return true;
        }
        PbJSONArray jArray = new PbJSONArray();
        for (PbCodeInfo info : selfStocks) {
            // Null watchlist entries are skipped rather than sent.
            if (info == null) {
                continue;
            }
            PbJSONObject object = new PbJSONObject();
            object.put("2", PbSTD.IntToString(info.MarketID), false);
            object.put("3", info.ContractID, false);
            jArray.add(object.getString());
        }
        PbJSONObject object = new PbJSONObject();
        object.put("1", jArray.getString(), true);
        synchronized (this) {
            // The count is set before subscribing, so a reply that arrives during the call is
            // still counted.
            mPendingReturns = 1;
        }
        ((PbHQService) moduleObject.mModuleObj).HQSubscribe(pageId, pageId, 0, object.toJSONString());
        return true;
    }

    /**
     * Counts one market-data reply; when the startup query has no replies left to wait for, the
     * listener is told (once per startup query).
     */
    public void checkHQDataReturn(AllHQQueryReturnInterface listener) {
        boolean allReturned = false;
        synchronized (this) {
            // Example: after a query the count is 1. The first check drops it to 0 and notifies,
            // and later checks find 0 and do nothing.
            if (mPendingReturns > 0) {
                mPendingReturns--;
                allReturned = mPendingReturns == 0;
            }
        }
        // The listener is called outside the lock, so it may call back into this object safely.
        if (allReturned && listener != null) {
            listener.onAllDataReturned();
        }
    }
}
