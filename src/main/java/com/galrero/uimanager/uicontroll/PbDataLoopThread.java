/*
 * Runs three worker threads that each take commands from their own queue (request, push, status)
 * and route them by command type to handlers, which update the shared data managers and post a
 * Message with code 1000 to 1004 to the UI handler. Each handler that sees module 90000 advances
 * requestSerial. Every 30 s a watchdog timer compares requestSerial with its last value and, when
 * nothing changed, reconnects the HQ service or parks a status command on retryQueue. A second
 * timer drains retryQueue every 2 s into message 2000. hqModule is resolved lazily through
 * PbPlatMainController, and nothing runs until start is called.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbDataLoopThread {
    /**
     * The caller supplies all four queues; only the first three get a consumer thread, while
     * retryQueue is filled by the reconnect logic and read by authExpiredTask.
     */
    PbDataLoopQueue requestQueue;
    PbDataLoopQueue pushQueue;
    PbDataLoopQueue statusQueue;
    PbDataLoopQueue retryQueue;

    private Handler uiHandler;

    Thread requestQueueThread;
    Thread pushQueueThread;
    Thread statusQueueThread;

    /**
     * Starts as an empty holder whose mModuleObj is filled by queryModule on first need; every HQ
     * call casts mModuleObj to PbHQService.
     */
    private PbModuleObject hqModule = null;
    private PbModuleObject secondModule = null;

    /**
     * Checked by each loop only between commands, so after stop a thread leaves once its current
     * getCommand call returns and its dispatch finishes.
     */
    private boolean running = false;

    /**
     * 行情数据到达计数，由重连定时器检查是否有变化
     */
    private long requestSerial = 0;

    Timer reconnectTimer = new Timer();
    /**
     * Watchdog run every 30 s: an unchanged requestSerial means no HQ traffic for a whole period.
     * The lastSerial != 0 test keeps it quiet until HQ data first arrives, since the handlers
     * never set the serial back to 0. Example: one run sees 57 against 0 and stores 57; if the
     * next run still sees 57, the reconnect path is taken.
     */
    TimerTask reconnectTask = new TimerTask() {
        long lastSerial = 0;

        @Override
        public void run() {
            if (lastSerial == requestSerial && lastSerial != 0) {
                // Asks the platform to fill the holder when the HQ service has not been resolved
                // yet.
                if (hqModule != null && hqModule.mModuleObj == null) {
                    PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                }
                if (hqModule == null)
                    return;
                if (hqModule.mModuleObj != null) {
                    // Reconnects only while the cloud certification token is valid; otherwise a
                    // module-90000 command built with 4 is queued for authExpiredTask instead.
                    if (!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                        ((PbHQService)hqModule.mModuleObj).HQReConnect(-1);
                        PbLog.d("HQREconnect");
                    } else {
                        PbDataCommand commandStatusChange = new PbDataCommand(4);
                        commandStatusChange.mModuleID = 90000;
                        // Enqueues only while the queue holds two or fewer entries, so repeated
                        // silent periods do not pile up retries.
                        if (retryQueue.getQueueSize() <= 2) {
                            retryQueue.enqueue(commandStatusChange);
                        }
                    }
                }
            } else {
                // Remembers the current count for comparison on the next run.
                lastSerial = requestSerial;
            }
        }

    };

    Timer authTimer = new Timer();
    /**
     * Every 2 s takes one command from retryQueue and posts message 2000 whose jData carries a
     * fixed text under "data" and err 0.
     */
    TimerTask authExpiredTask = new TimerTask() {
        @Override
        public void run() {
            final PbDataCommand command = retryQueue.getCommand();
            int moduleId = command.mModuleID;
            int status = command.mStatus;

            Message msg = uiHandler.obtainMessage();
            msg.what = 2000;
            Bundle bundle = new Bundle();
            JSONObject result = new JSONObject();
            result.put("data", "\u8ba4\u8bc1\u8fc7\u671f");
            result.put("err", 0);
            // Uses the same "jData" key as the other UI messages, so the UI reads every payload
            // the same way.
            bundle.putSerializable("jData", result);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    };


    /**
     * Created on HQ status 3 and replaced each time that status arrives again.
     */
    Timer activeCheckTimer;


    /**
     * Only stores the queues and handler and creates empty module holders; no thread or timer runs
     * until start.
     */
    public PbDataLoopThread(PbDataLoopQueue requestQueue,
                            PbDataLoopQueue pushQueue,
                            PbDataLoopQueue statusQueue,
                            PbDataLoopQueue retryQueue,
                            Handler uiHandlerInstance) {
        this.requestQueue = requestQueue;
        this.pushQueue = pushQueue;
        this.statusQueue = statusQueue;
        this.retryQueue = retryQueue;
        uiHandler = uiHandlerInstance;
        hqModule = new PbModuleObject();
        secondModule = new PbModuleObject();
    }

    /**
     * Each instance can be started only once: a second call, or a call after stop, makes
     * Timer.schedule throw IllegalStateException, because the tasks are already scheduled or the
     * timers are cancelled.
     */
    public void start() {
        running = true;
        requestQueueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = requestQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        requestQueueThread.start();
        // The first watchdog check comes 30 s after start, then every 30 s.
        reconnectTimer.schedule(reconnectTask, 30 * 1000, 30 * 1000);
        // The retry queue is polled after 2 s and then every 2 s.
        authTimer.schedule(authExpiredTask, 2000, 2000);

        pushQueueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = pushQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        pushQueueThread.start();

        statusQueueThread = new Thread( new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand  command = statusQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        statusQueueThread.start();

    }

    /**
     * Does not interrupt the worker threads; they exit only when their loop next checks running.
     */
    public void stop()
    {
        running = false;
        reconnectTimer.cancel();
        authTimer.cancel();
    }

    /**
     * The three worker threads all call this, so handlers can run at the same time and share
     * requestSerial and hqModule. A null command is ignored, and types outside 0 to 4 are dropped
     * without a UI message.
     */
    private void dispatchCommand(PbDataCommand command) {
        if ( command == null ) {
            return;
        }
        switch ( command.mCommandType ) {
            case 0:
                handleResponse(command);
                break;

            case 1:
                handleFrameResponse(command);
                break;

            case 2:
                handlePush(command);
                break;

            case 3:
                handleTimeout(command);
                break;

            case 4:
                handleStatusChange(command);
                break;

            default:
                break;
        } // end of switch
    }

    /**
     * For module 90000, function ids 2, 5, 10 and 999 are parsed into PbHQDataManager and marked
     * processed, so their UI message omits jData and the UI reads the manager instead. Trade data
     * (90002, non-zero function) and self-stock data (90005) are parsed but still attached,
     * because processed stays false for them.
     */
    private void handleResponse(PbDataCommand command) {
        int moduleId = command.mModuleID;
        int functionId = command.mFunctionNo;
        JSONObject json = command.mJsonData;
        boolean processed = false;
        if (moduleId == 90000) {
            // 更新行情数据计数
            requestSerial = (requestSerial + 1) % 10000;
            if(requestSerial == 0){
                requestSerial = 1;
            }
            // 更新行情协议返回的数据
            switch (functionId) {
                case 2:
                    // 股票信息
                    PbHQDataManager.getInstance().parseStockInfoData(json);
                    processed = true;
                    break;

                case 5:
                    // 期权信息
                    PbHQDataManager.getInstance().parseOptionInfoData(json);
                    processed = true;
                    break;

                case 10:
                    // 快照数据
                    PbHQDataManager.getInstance().parseHQQuotationData(json,functionId);
                    processed = true;
                    break;

                case 999:
                    PbHQDataManager.getInstance().parseGlobalParamInfoData(json);
                    processed = true;
                    break;

                default:
                    break;
            }
            // 启动查询管理器
            PbHQStartQueryManager.getInstance().processHQStartupQuery(command);
        } else if (moduleId == 90002) {
            if (functionId != 0) {
                PbJYDataManager.getInstance().parseJYData(json, functionId, command.mErrorcode, command.mhOwner, command.mhRecv, command.mReservid);
            }
        } else if (moduleId == 90005) {
            PbSelfStockManager.getInstance().parseSelfStock(json);
        }

        // 通知UI
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", functionId);
            bundle.putLong("errorCode", command.mErrorcode);
            bundle.putInt("isLastPack", command.mIsLastPack);
            bundle.putInt("size", command.mJsonDataSize);
            // Attaches the payload only when no data manager consumed it.
            if (!processed) {
                bundle.putSerializable("jData", command.mJsonData);
            }
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Forwards one frame of a multi-frame reply without parsing it, so jData is always attached;
     * HQ frames also count as activity for the watchdog.
     */
    private void handleFrameResponse(PbDataCommand command) {
        if(90000 == command.mModuleID)
        {
            requestSerial = (requestSerial + 1)%10000;
            if(requestSerial == 0)
            {
                requestSerial = 1;
            }

        }
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1001;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId",command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", command.mFunctionNo);
            bundle.putInt("allFrame", command.mAllFrame);
            bundle.putInt("currentFrame", command.mCurFrame);
            bundle.putInt("size", command.mJsonDataSize);
            bundle.putSerializable("jData", command.mJsonData);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * Handles unsolicited pushes: attachJson decides whether the payload rides along, and notifyUI
     * can suppress the message entirely.
     */
    private void handlePush(PbDataCommand command) {
        int moduleId = command.mModuleID;
        int functionId = command.mFunctionNo;
        JSONObject json = command.mJsonData;
        boolean attachJson = false;
        boolean notifyUI = true;
        if (moduleId == 90000) {
            // 更新行情数据计数
            requestSerial = (requestSerial + 1) % 10000;
            if(requestSerial == 0){
                requestSerial = 1;
            }
            // 更新行情的推送数据
            switch ( functionId ) {
                // A heartbeat still advances requestSerial, which keeps the watchdog from
                // reconnecting, but produces no UI message.
                case 0:
                    notifyUI = false;
                    PbLog.d("HQPUSH", "heartbeat" );
                    break;

                // Quote pushes are stored in the manager and also attached, so the UI gets the raw
                // update as well.
                case 10:
                case 16:
                    PbHQDataManager.getInstance().parseHQQuotationData(json, functionId);
                    attachJson = true;
                    break;

                // The UI is told only when parseMarketStatusData returns true, and without
                // payload.
                case 17:
                    notifyUI = PbHQDataManager.getInstance().parseMarketStatusData(json);
                    break;

                default:
                    attachJson = true;
                    break;
            }
        } else {
            // Every non-HQ push carries its payload; only trade pushes (90002) are parsed here
            // first.
            if (moduleId == 90002) {
                PbJYDataManager.getInstance().parseJYPushData(json, functionId, command.mErrorcode, command.mReservid);
            }
            attachJson = true;
        }

        // 通知UI
        if (uiHandler != null && notifyUI) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1002;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("functionNO", command.mFunctionNo);
            bundle.putInt("size", command.mJsonDataSize);
            if (attachJson) {
                bundle.putSerializable("jData", command.mJsonData);
            }
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * The startup query manager hears of every timeout first. An HQ timeout also advances
     * requestSerial, so it counts as traffic for the watchdog. Message 1003 has no payload.
     */
    private void handleTimeout(PbDataCommand command) {
        PbHQStartQueryManager.getInstance().processHQStartupQueryTimeout(command);

        if(90000 == command.mModuleID)
        {
            requestSerial = (requestSerial + 1)%10000;
            if(requestSerial == 0)
            {
                requestSerial = 1;
            }

        }
        if (uiHandler != null ) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1003;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", command.mFunctionNo);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Non-HQ statuses are marked processed, so their UI message never carries jData. HQ statuses
     * are acted on below, and any status left unprocessed (20, unknown, or a failed reconnect) is
     * sent to the UI with its payload.
     */
    private void handleStatusChange(PbDataCommand command) {
        PbLog.e("SKYTEST", "processStatusChange start");
        int moduleId = command.mModuleID;
        int status = command.mStatus;
        JSONObject json = command.mJsonData;
        boolean processed = false;
        if (90000 == moduleId) {
            // 更新行情数据计数
            requestSerial = (requestSerial + 1) % 10000;
            if(requestSerial == 0){
                requestSerial = 1;
            }
            // 更新行情的状态改变的通知数据，状态20不处理
            if (status != 20) {
                switch (status) {
                    // Example: ErrID "-1001" gives -1001 ≤ -1000, so no reconnect and the UI gets
                    // the payload; ErrID "-5" or no ErrID leads to a reconnect attempt.
                    case 1:
                        // ErrID <= -1000 时不重连；否则token未过期则重连，过期则放入认证过期队列。
                        String err = json.getAsString("ErrID");
                        boolean needReconnect = true;
                        if (err != null && !err.isEmpty()) {
                            int iErr = PbSTD.StringToInt(err);
                            if (iErr <= -1000) {
                                err = json.getAsString("Error");
                                needReconnect = false;
                            }
                        }

                        if (needReconnect) {
                            if (hqModule != null && hqModule.mModuleObj == null) {
                                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                            }
                            if (hqModule.mModuleObj != null) {
                                boolean tokenExpired = PbGlobalData.getInstance().isCloudCertifyTokenExpired();
                                // A reconnect marks the status handled. With an expired token, the
                                // same command is parked on retryQueue (only while it holds two or
                                // fewer entries) and still reaches the UI with payload.
                                if (tokenExpired == false) {
                                    ((PbHQService)hqModule.mModuleObj).HQReConnect(-1);
                                    PbLog.d("HQREconnect");
                                    processed = true;
                                } else {
                                    if (retryQueue.getQueueSize() <= 2) {
                                        retryQueue.enqueue(command);
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        PbLog.d("HQREconnect connecting");
                        processed = true;
                        break;
                    // Starts the periodic HQ liveness check; see startActiveCheck.
                    case 3:
                        // 启动active check.
                        startActiveCheck();
                        processed = true;
                        break;

                    // Both statuses read the "Markets" array and are marked processed even when
                    // json or Markets is absent. Status 4 loads market info tables, and status 5
                    // loads name tables through the native binary path.
                    case 4:
                    case 5:
                        if (json != null) {
                            JSONArray markets = (JSONArray) json.get("Markets");
                            if (markets != null) {
                                int marketsSize = markets.size();
                                if (hqModule != null && hqModule.mModuleObj == null) {
                                    PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                                }

                                if (status == 4) {
                                    int stringLen = 1024 * 6;
                                    // One 6 KB buffer is reused for every market in the loop.
                                    byte[] resultStr = new byte[stringLen];
                                    for (int i = 0; i < marketsSize; ++i) {
                                        int market = PbSTD.StringToInt(markets.get(i).toString());
                                        boolean marketTableExist = PbHQDataManager.getInstance().isMarketInfoExist(market);
                                        // Skips markets whose info PbHQDataManager already holds.
                                        if (!marketTableExist) {
                                            int tableSize = -1;
                                            if (hqModule.mModuleObj != null) {
                                                tableSize = ((PbHQService)hqModule.mModuleObj).HQGetMarketInfo(resultStr, stringLen, (short) market);
                                            }
                                            // Only a positive length is parsed. A parse failure
                                            // leaves result null, and null is still passed to
                                            // parseMarketInfoData.
                                            if (tableSize > 0) {
                                                JSONObject result = null;
                                                try {
                                                    result = (JSONObject) JSONValue.parse(resultStr);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                PbHQDataManager.getInstance().parseMarketInfoData(result, market);
                                            }
                                        }
                                    }
                                } else {
                                    loadNameTablesNative(markets);
                                }
                            }
                        }
                        processed = true;
                        break;

                    default:
                        break;
                }
            }
        } else {
            processed = true;
        }

        // 通知UI
        PbLog.e("SKYTEST", "processStatusChange before send");
        // Message 1004 is posted for every status, including 20.
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1004;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("status", command.mStatus);
            bundle.putInt("size", command.mJsonDataSize);
            if (!processed) {
                bundle.putSerializable("jData", command.mJsonData);
            }
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
            PbLog.e("SKYTEST", "processStatusChange end send");
        }
    }

    /**
     * JSON route for name tables: allocates one 2 MB buffer per call, fills it per missing table
     * through HQGetNameTable, and times each json-smart parse. A failed parse hands null to
     * parseCodeTableData.
     */
    private void parseNameTables( JSONArray markets )
    {
        final int tableSize = markets.size();
        long startTime = System.currentTimeMillis();
        int stringLen = 1024 * 1024 * 2;
        byte[] resultStr = new byte[stringLen];
        for ( int i = 0; i < tableSize; i++ ) {
            int table = PbSTD.StringToInt(markets.get(i).toString());
            boolean nameTableExistInUIManager = PbHQDataManager.getInstance().isNameTableExist((short)table);
            if (!nameTableExistInUIManager) {
                int paramLen = -1;
                if ( hqModule.mModuleObj != null ) {
                    paramLen = ((PbHQService)hqModule.mModuleObj).HQGetNameTable(resultStr, stringLen, (short)table);
                }
                if ( paramLen > 0 ) {
                    PbLog.e("SKYTESTs", "jsonsmart: before parse");
                    long timeTag = System.currentTimeMillis();
                    JSONObject result = null;
                    try {
                        result = (JSONObject)JSONValue.parse(resultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PbLog.e("SKYTESTs", "jsonsmart:"+ (System.currentTimeMillis() - timeTag));
                    PbHQDataManager.getInstance().parseCodeTableData(result, table);
                }
            }
        }
        long finishTime = System.currentTimeMillis();
        PbLog.d("tmark", " get name table parse jsonString. time:" + (finishTime - startTime));
    }

    /**
     * Converts every market entry to an int before loading any table, then logs the total load
     * time.
     */
    private void loadNameTablesNative(JSONArray markets) {
        final int tableSize = markets.size();
        long startTime = System.currentTimeMillis();
        int[] tables = new int[tableSize];
        for (int i = 0; i < tableSize; ++i) {
            tables[i] = PbSTD.StringToInt(markets.get(i).toString());
        }
        for (int i = 0; i < tableSize; ++i) {
            loadNameTable(tables[i]);
        }
        long finishTime = System.currentTimeMillis();
        PbLog.d("tmark", " get name table from native. time:" + (finishTime - startTime));
    }

    /**
     * Tables already held by PbHQDataManager are skipped, and so is every table when the HQ
     * service is not resolved. A PbNameTable is stored only when the native call returns a
     * positive length.
     */
    private void loadNameTable(int table) {
        boolean nameTableExistInUIManager = PbHQDataManager.getInstance().isNameTableExist((short)table);
        if (!nameTableExistInUIManager) {
            int paramLen = -1;
            if (hqModule.mModuleObj != null) {
                PbNameTable nameTable = new PbNameTable();
                paramLen = ((PbHQService) hqModule.mModuleObj).HQGetNameTableBinary(nameTable, table);
                if (paramLen > 0) {
                    PbHQDataManager.getInstance().setCodeTableDataFromNative(nameTable, table);
                }
            }
        }
    }


    /**
     * Cancelling and purging the previous timer first means a repeated status 3 leaves a single
     * checker. The new one calls HQCheckActive 30 s after start and then every 30 s, casting
     * hqModule.mModuleObj on each run.
     */
    private void startActiveCheck() {
        if (activeCheckTimer != null) {
            activeCheckTimer.cancel();
            activeCheckTimer.purge();
        }
        activeCheckTimer = new Timer();
        activeCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((PbHQService)hqModule.mModuleObj).HQCheckActive(-1);
            }
        }, 30 * 1000, 30 * 1000);
    }
}
