/*
 * Cancels quick orders automatically on the main thread. emmitToCancelQueue posts a delayed task
 * keyed by entrust number. When the task fires, it removes itself from the queue and looks the
 * order up in the current account's orders for the day. It sends a cancel only if the order is
 * neither filled nor blocked from cancelling. removeFromCancelQueue drops a pending task, and
 * isInCancelQueue tells whether one is waiting. The map is guarded by this object's lock, while
 * the tasks themselves run on the main looper.
 */
package com.galrero.pbmobile.trade.quick;

import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.PbGjsKJFSManager;
import com.galrero.pbmobile.trade.PbKJFSManager;
import com.galrero.pbmobile.trade.PbXhKJFSManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 快捷下单的自动撤单：委托排进队列，到时（PbEntrustNum.time 秒；为 0 时用该登录类型快捷设置里的秒数，
 * 也为 0 就不撤）还没成交、还能撤的就发撤单。委托推送报告已终结的委托由 KJFS 管理器从队列里拿掉。
 */
public class PbAutoCancelTransactionManager {
    private static PbAutoCancelTransactionManager instance;

    /**
     * Bound to the main looper, so tasks run on the UI thread whichever thread queued them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one pending task per entrust number. The Runnable is kept so it can also be
     * withdrawn from the handler.
     */
    private final HashMap<String, Runnable> queue = new HashMap<String, Runnable>();
    /**
     * Set by setOwnerAndReceiver before queueing; each task copies the values that are current
     * when it is queued.
     */
    private int owner;
    private int receiver;

    public static synchronized PbAutoCancelTransactionManager getInstance() {
        if (instance == null) {
            instance = new PbAutoCancelTransactionManager();
        }
        return instance;
    }

    public PbAutoCancelTransactionManager setOwnerAndReceiver(int owner, int receiver) {
        this.owner = owner;
        this.receiver = receiver;
        return this;
    }

    public void emmitToCancelQueue(final PbEntrustNum num) {
        // Without an entrust number the order could not be found later, so nothing is queued.
        if (num == null || num.wtbh == null || num.wtbh.isEmpty()) {
            return;
        }
        // A time of 3 waits 3 s. A time of 0 with a configured value of 10 waits 10 s. If both are
        // 0 or negative, nothing is queued.
        int seconds = num.time > 0 ? num.time : getAutoCancelTime(num.loginType);
        if (seconds <= 0) {
            return;
        }
        // Copied now, so a later setOwnerAndReceiver call does not change where this order's
        // cancel answer goes.
        final int cancelOwner = owner;
        final int cancelReceiver = receiver;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (PbAutoCancelTransactionManager.this) {
                    // The task removes its own entry before sending, so isInCancelQueue is already
                    // false while the cancel is in flight.
                    queue.remove(num.wtbh);
                }
                cancelIfOpen(num.wtbh, cancelOwner, cancelReceiver);
            }
        };
        synchronized (this) {
            // Queueing the same number again first withdraws the earlier task, so only the latest
            // delay counts. The lock is reentrant, so calling the synchronized remove while
            // holding it is allowed.
            removeFromCancelQueue(num.wtbh);
            queue.put(num.wtbh, task);
        }
        // seconds * 1000L is computed as a long, so a large number of seconds cannot overflow int.
        handler.postDelayed(task, seconds * 1000L);
    }

    public synchronized boolean isInCancelQueue(String wtbh) {
        return queue.containsKey(wtbh);
    }

    public synchronized void removeFromCancelQueue(String wtbh) {
        Runnable task = queue.remove(wtbh);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    private static int getAutoCancelTime(String loginType) {
        // The first manager whose login type equals loginType supplies the time. Login type "6"
        // reads the saved setting, where the default 0 means no auto cancel. Any other type, null
        // included, uses PbKJFSManager.
        if (PbGjsKJFSManager.getInstance().getLoginType().equals(loginType)) {
            return PbGjsKJFSManager.getInstance().getAutoCancelTime();
        } else if (PbXhKJFSManager.getInstance().getLoginType().equals(loginType)) {
            return PbXhKJFSManager.getInstance().getAutoCancelTime();
        } else if ("6".equals(loginType)) {
            return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 0);
        }
        return PbKJFSManager.getInstance().getAutoCancelTime();
    }

    /**
     * 在当前账号的当日委托里找到这笔委托；它还没成交且可撤时发撤单。
     */
    private void cancelIfOpen(String wtbh, int cancelOwner, int cancelReceiver) {
        // The current account is taken when the task fires. If its list does not hold this entrust
        // number, nothing is sent.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null || tradeData.GetDRWT() == null) {
            return;
        }
        JSONArray orders = (JSONArray) tradeData.GetDRWT().get("data");
        for (int i = 0; orders != null && i < orders.size(); i++) {
            JSONObject order = (JSONObject) orders.get(i);
            // Field "65" is the entrust number, the same field StockConfig shows as 委托编号.
            if (!wtbh.equals(order.getAsString("65"))) {
                continue;
            }
            String status = order.getAsString("156");
            if (!PbDataTools.isTradeSucceed(status) && PbDataTools.isCDStatusEnabled(status)) {
                // The cancel request carries the order's own fields, and its answer goes to the
                // owner and receiver copied when the order was queued.
                PbJYDataManager.getInstance().Request_WTCD(-1, cancelOwner, cancelReceiver, wtbh, order.getAsString("160"),
                        order.getAsString("52"), order.getAsString("54"), order.getAsString("63"),
                        order.getAsString("161"), order.getAsString("162"), null);
            }
            // The search stops at the first matching order, whether or not a cancel was sent.
            return;
        }
    }
}
