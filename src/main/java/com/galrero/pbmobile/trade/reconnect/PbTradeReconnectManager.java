/*
 * A process-wide singleton runs at most one reconnect pass at a time. startReconnectWork sets the
 * working flag and starts a named background thread over a snapshot of the kept cids. Nothing in
 * this class clears the flag again. Callers must call reset() once a result has been handled, or
 * every later startReconnectWork returns at once. With no kept cids the flag is never set and the
 * success report goes out on the calling thread.
 */
package com.galrero.pbmobile.trade.reconnect;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.ArrayList;

/**
 * Reconnects the trade connections whose cids PbGlobalData keeps after a connection error.
 * Each kept cid is reconnected through the trade module (PbJYDataManager.reconnectConnect) on a
 * worker thread; the login reply (6011) of a reconnected cid is handled by PbHandler, which drops
 * the cid. A cid that cannot be reconnected after the given number of attempts (3 for the
 * automatic retry, 1 for 重新连接) is reported through PbHandler.dispatchNetMsg with the error,
 * which shows the error dialog again. With no kept cid, 0 (success) is reported.
 */
public class PbTradeReconnectManager {

    private static final String TAG = "PbTradeReconnectManager";
    private static final long RETRY_INTERVAL_MS = 1000;

    private static PbTradeReconnectManager instance;

    /**
     * volatile so that a value written by reset on one thread is seen by isWorking and
     * startReconnectWork on another.
     */
    private volatile boolean working = false;

    public static synchronized PbTradeReconnectManager getInstance() {
        if (instance == null) {
            instance = new PbTradeReconnectManager();
        }
        return instance;
    }

    private PbTradeReconnectManager() {
    }

    public boolean isWorking() {
        return working;
    }

    /** Lets a new reconnect start; called when a reconnect result (6011 reply, 2001) arrives. */
    public void reset() {
        working = false;
    }

    public synchronized void startReconnectWork(final PbHandler handler, final int owner, final int recver, int attempts) {
        if (working) {
            return;
        }
        // The list is copied, so the worker walks a fixed snapshot even if the global cid list
        // changes during the pass.
        final ArrayList<Integer> cids = new ArrayList<Integer>(PbGlobalData.getInstance().getJYCidArray());
        if (cids.isEmpty()) {
            handler.dispatchNetMsg(0, owner, recver, 0);
            return;
        }
        working = true;
        // Zero or negative attempts become one, so every cid is tried at least once.
        final int maxTry = attempts < 1 ? 1 : attempts;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Integer cid : cids) {
                    int result = -1;
                    for (int i = 0; i < maxTry; i++) {
                        result = PbJYDataManager.getInstance().reconnectConnect(owner, recver, cid);
                        PbLog.d(TAG, "reconnect cid " + cid + " try " + (i + 1) + ": " + result);
                        if (result >= 0) {
                            break;
                        }
                        // The pause follows every failed try, including the last one. With three
                        // attempts, a cid that keeps failing is reported after about three seconds
                        // of waiting plus the call times. An interrupt ends the retries for that
                        // cid, which is then judged on its last result.
                        try {
                            Thread.sleep(RETRY_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    if (result < 0) {
                        handler.dispatchNetMsg(result, owner, recver, cid);
                        // The pass stops at the first cid that fails, so later cids are not tried.
                        // working stays true until reset is called.
                        return;
                    }
                }
            }
        }, TAG);
        thread.start();
    }
}
