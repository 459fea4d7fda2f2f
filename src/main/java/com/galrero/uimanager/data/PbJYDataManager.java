/*
 * Central trade-session state. Each connection id (cid) maps to its logged-in PbUser and its
 * PbTradeData, and the class tracks the current cid (-1 for none) and the login type to open next.
 * Outgoing requests go through request(). It looks up the trade module service lazily, substitutes
 * the current cid for a negative cid, and stamps the activity time that the online timer checks.
 * Replies and pushes come back through parseJYData and parseJYPushData, which write into the
 * PbTradeData of the cid they name. The two maps and the current cid are guarded by the instance
 * lock; logout calls the service outside that lock and then edits the maps inside it.
 */
package com.galrero.uimanager.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 交易会话：已登录的用户和每个连接（cid）的 PbTradeData，当前连接，要去登录的类型，
 * 经交易模块（PbModuleTrade）发出的请求，以及交易应答/推送（模块 90002）存入交易数据。
 * <p>
 * 功能号：6011 登录，6012 资金，6014 持仓，6018 风险提示，6019 当日委托，6020 当日成交，6022 撤单，
 * 6040 列表查询，6090 登录完成，6093 风险揭示书已读确认；推送 56005 委托变化，56006 成交变化。
 */
public class PbJYDataManager {
    private static final String TAG = "PbJYDataManager";

    public static final int FUNC_MONEY = 6012;
    public static final int FUNC_DRCJ = 6020;
    public static final int FUNC_HOLDSTOCK = 6014;
    public static final int FUNC_FXTZ = 6018;
    public static final int FUNC_DRWT = 6019;
    public static final int FUNC_WTCD = 6022;
    public static final int FUNC_LOGIN_OVER = 6090;
    public static final int FUNC_RISKBOOK_READ = 6093;

    private static PbJYDataManager instance;

    /**
     * Keyed by cid. Entries are added together with mUserMap in addUserAndTradeData and removed
     * together in logoutAccount, so both maps hold the same cids.
     */
    public HashMap<Integer, PbTradeData> mTradeDataMap = new HashMap<Integer, PbTradeData>();
    private final HashMap<Integer, PbUser> mUserMap = new HashMap<Integer, PbUser>();
    public boolean mIsNeedLoginRefresh = false;

    /**
     * -1 means no current connection. The getters keyed on it then return null unless some entry
     * was stored under cid -1.
     */
    private int mCurrentCid = -1;
    /**
     * "-1" means no pending login type; resetGotoLoginType restores that value.
     */
    private String mGotoLoginType = "-1";
    private boolean mNeedClearConnData = false;
    private Handler mHandler;
    private PbModuleObject mTradeModule = new PbModuleObject();
    private Handler mOnlineHandler;
    private Runnable mOnlineCheck;

    public static synchronized PbJYDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYDataManager();
        }
        return instance;
    }

    /**
     * Queries the platform for "PbModuleTrade" only while mModuleObj is still null. It returns
     * null when the module is unavailable, and every caller checks for that before using the
     * service.
     */
    private PbTradeRequestService getService() {
        if (mTradeModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, mTradeModule);
        }
        return (PbTradeRequestService) mTradeModule.mModuleObj;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    // ---------------- 用户和连接 ----------------

    public synchronized void addUserAndTradeData(PbUser user, PbTradeData tradeData, int cid) {
        mUserMap.put(cid, user);
        mTradeDataMap.put(cid, tradeData);
    }

    public synchronized int getCurrentCid() {
        return mCurrentCid;
    }

    public synchronized void setCurrentCid(int cid) {
        mCurrentCid = cid;
    }

    public synchronized void clearCurrentCid() {
        mCurrentCid = -1;
    }

    /**
     * 已登录用户中账号、账号类型、登录类型都相同的那个成为当前连接。
     */
    public synchronized void resetCurrentCid(String account, String accountType, String loginType) {
        for (Map.Entry<Integer, PbUser> entry : mUserMap.entrySet()) {
            PbUser user = entry.getValue();
            if (same(user.getAccount(), account) && same(user.getAccountType(), accountType)
                    && same(user.getLoginType(), loginType)) {
                mCurrentCid = entry.getKey();
                return;
            }
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public synchronized PbTradeData getCurrentTradeData() {
        return mTradeDataMap.get(mCurrentCid);
    }

    public synchronized PbTradeData getCurrentTradeData(int cid) {
        return mTradeDataMap.get(cid);
    }

    public synchronized PbUser getCurrentUser() {
        return mUserMap.get(mCurrentCid);
    }

    public synchronized PbUser getUserByCid(int cid) {
        return mUserMap.get(cid);
    }

    /**
     * An unknown cid yields "" rather than null.
     */
    public synchronized String getLoginTypeByCid(int cid) {
        PbUser user = mUserMap.get(cid);
        return user == null ? "" : user.getLoginType();
    }

    /**
     * Returns a snapshot copy in HashMap order, which is not necessarily login order.
     */
    public synchronized ArrayList<PbUser> getAlreadyLoginUserArray() {
        return new ArrayList<PbUser>(mUserMap.values());
    }

    public synchronized ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(String loginType) {
        ArrayList<PbUser> users = new ArrayList<PbUser>();
        for (PbUser user : mUserMap.values()) {
            if (same(user.getLoginType(), loginType)) {
                users.add(user);
            }
        }
        return users;
    }

    public synchronized ArrayList<Integer> getCidArrayFromLoginType(String loginType) {
        ArrayList<Integer> cids = new ArrayList<Integer>();
        for (Map.Entry<Integer, PbUser> entry : mUserMap.entrySet()) {
            if (same(entry.getValue().getLoginType(), loginType)) {
                cids.add(entry.getKey());
            }
        }
        return cids;
    }

    public synchronized String getGotoLoginType() {
        return mGotoLoginType;
    }

    public synchronized void setGotoLoginType(String loginType) {
        mGotoLoginType = loginType;
    }

    public synchronized void resetGotoLoginType() {
        mGotoLoginType = "-1";
    }

    /**
     * 交易模块的连接列表：{"Count":n,"Accinfo":[{"CID","ServiceIP","Port"}]}。
     */
    public String getLoginList() {
        // Returns "" both when the service is missing and when it returns null, so callers only
        // need to check for an empty string.
        PbTradeRequestService service = getService();
        if (service == null) {
            return "";
        }
        String list = service.WTGetLoginList();
        return list == null ? "" : list;
    }

    /**
     * 退出一个连接：断开交易模块的连接，删除用户和交易数据；是当前连接时清掉当前连接。
     */
    public void logoutAccount(int cid) {
        // The service is asked to log out before the lock is taken. The user, the trade data and a
        // matching current cid are cleared even when no service exists.
        PbTradeRequestService service = getService();
        if (service != null) {
            service.WTLogout(cid);
        }
        synchronized (this) {
            mUserMap.remove(cid);
            mTradeDataMap.remove(cid);
            if (mCurrentCid == cid) {
                mCurrentCid = -1;
            }
        }
    }

    /**
     * 同一登录类型只保留一个账号：该类型的其它已登录连接退出。
     */
    public void checkLoginTypeAccounts(int owner, int receiver, String loginType, int keepCid) {
        // getCidArrayFromLoginType returns a copy, so logging out while looping does not modify
        // the map being iterated. Each Integer is unboxed, so the comparison with keepCid is by
        // value. If keepCid is not of this login type, every connection of that type is logged
        // out.
        for (Integer cid : getCidArrayFromLoginType(loginType)) {
            if (cid != keepCid) {
                logoutAccount(cid);
            }
        }
    }

    public synchronized boolean IsNeedClearConnData() {
        return mNeedClearConnData;
    }

    public synchronized void resetNeedClearConnData() {
        mNeedClearConnData = false;
    }

    /**
     * 清掉未登录成功（mTradeLoginFlag 为 false）的连接。
     */
    public void clearTradeConnectData() {
        // Stale cids are gathered under the lock and logged out after it is released.
        // logoutAccount removes entries from mTradeDataMap, so removing while iterating that map
        // would fail.
        ArrayList<Integer> stale = new ArrayList<Integer>();
        synchronized (this) {
            for (Map.Entry<Integer, PbTradeData> entry : mTradeDataMap.entrySet()) {
                if (!entry.getValue().mTradeLoginFlag) {
                    stale.add(entry.getKey());
                }
            }
        }
        for (Integer cid : stale) {
            logoutAccount(cid);
        }
    }

    public void clearHistoryConnData(int owner, int receiver) {
        clearTradeConnectData();
    }

    /**
     * 重连一个连接，返回 &lt; 0 表示失败。
     */
    public int reconnectConnect(int owner, int receiver, int cid) {
        // mReconnected is set only when the service call returns a value >= 0 and the cid has
        // trade data. A missing service returns -1 without calling anything.
        PbTradeRequestService service = getService();
        if (service == null) {
            return -1;
        }
        int ret = service.WTReConnect(owner, receiver, cid);
        PbTradeData data = getCurrentTradeData(cid);
        if (ret >= 0 && data != null) {
            data.mReconnected = true;
        }
        return ret;
    }

    /**
     * 在线计时：分钟数到了仍没有新的交易请求，当前账号退出，并向顶层页面发 504（在线时间超时，重新登录）。
     */
    private volatile long mLastActive = SystemClock.elapsedRealtime();

    /**
     * Cancels any earlier check and resets the activity clock. With minutes <= 0 it stops there,
     * so passing 0 turns the timer off. Otherwise a main-looper runnable runs every 60 s. Example:
     * minutes=5 with the last request at t=0. The checks at 60–240 s see less than 300000 ms and
     * repost; the check at 300 s sees ≥ 300000 ms and logs out the current cid. After firing it
     * does not repost, so the timer stays stopped until started again. mLastActive is volatile
     * because request() writes it on caller threads while this check reads it on the main thread.
     */
    public void startTradeOnlineTimer(final int owner, final int receiver, final int minutes) {
        if (mOnlineCheck != null) {
            // mOnlineCheck is only assigned after mOnlineHandler, so the handler exists whenever a
            // previous check does.
            mOnlineHandler.removeCallbacks(mOnlineCheck);
        }
        mLastActive = SystemClock.elapsedRealtime();
        if (minutes <= 0) {
            return;
        }
        mOnlineHandler = new Handler(Looper.getMainLooper());
        mOnlineCheck = new Runnable() {
            @Override
            public void run() {
                // Multiplying by 60L promotes the arithmetic to long, so large minute values
                // cannot overflow int.
                if (SystemClock.elapsedRealtime() - mLastActive >= minutes * 60L * 1000L) {
                    int cid = getCurrentCid();
                    logoutAccount(cid);
                    PbUIManager ui = PbUIManager.getInstance();
                    // Only the top page is notified. If it has no listener or handler, the logout
                    // still happens but no message is sent.
                    PbUIListener top = ui.getUIListener(ui.getTopPageId());
                    Handler handler = top != null ? top.getHandler() : null;
                    if (handler != null) {
                        Message msg = handler.obtainMessage(504);
                        Bundle data = new Bundle();
                        data.putInt("moduleId", 90002);
                        data.putInt("reservId", cid);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                } else {
                    mOnlineHandler.postDelayed(this, 60 * 1000L);
                }
            }
        };
        mOnlineHandler.postDelayed(mOnlineCheck, 60 * 1000L);
    }

    // ---------------- 请求 ----------------

    private int request(int cid, int owner, int receiver, int function, String data) {
        // Returns -1 when there is no service. Otherwise the activity time is refreshed before the
        // call, and a null payload is sent as "".
        PbTradeRequestService service = getService();
        if (service == null) {
            return -1;
        }
        if (cid < 0) {
            cid = getCurrentCid();
        }
        mLastActive = SystemClock.elapsedRealtime();
        return service.WTRequest(owner, receiver, cid, function, data == null ? "" : data);
    }

    public int Request_ListQuery(int function, int owner, int receiver, int cid, String data) {
        return request(cid, owner, receiver, function, data);
    }

    public int Request_Money(int cid, int owner, int receiver) {
        return request(cid, owner, receiver, FUNC_MONEY, "");
    }

    /**
     * Only non-empty market and code values are added, so passing null or "" for both sends "{}".
     */
    public int Request_HoldStock(int cid, int owner, int receiver, String market, String code) {
        JSONObject json = new JSONObject();
        if (market != null && !market.isEmpty()) {
            json.put("54", market);
        }
        if (code != null && !code.isEmpty()) {
            json.put("63", code);
        }
        return request(cid, owner, receiver, FUNC_HOLDSTOCK, json.toJSONString());
    }

    public int Request_DRWT(int cid, int owner, int receiver) {
        return request(cid, owner, receiver, FUNC_DRWT, "");
    }

    public int Request_DRCJ(int cid, int owner, int receiver) {
        return request(cid, owner, receiver, FUNC_DRCJ, "");
    }

    public int Request_FXTZ(int cid, int owner, int receiver) {
        return request(cid, owner, receiver, FUNC_FXTZ, "");
    }

    /**
     * owner is passed as both owner and receiver, so the reply goes back to the caller.
     */
    public int Request_LoginOverBat(int cid, int owner, String data) {
        return request(cid, owner, owner, FUNC_LOGIN_OVER, data);
    }

    public int Request_ComfirmRiskBookReadStatus(int cid, int owner, int receiver, String data) {
        return request(cid, owner, receiver, FUNC_RISKBOOK_READ, data);
    }

    /**
     * 撤单：委托编号、委托日期、股东账号、市场、代码、席位号、下单席位，kzzd 为扩展字段 JSON（可为 null）。
     */
    public int Request_WTCD(int cid, int owner, int receiver, String wtbh, String wtrq, String gdzh, String market,
                            String code, String xwh, String xdxw, String kzzd) {
        // kzzd is added only when non-empty, while the seven other fields are put as given, null
        // values included.
        JSONObject json = new JSONObject();
        json.put("65", wtbh);
        json.put("66", wtrq);
        json.put("53", gdzh);
        json.put("54", market);
        json.put("63", code);
        json.put("61", xwh);
        json.put("62", xdxw);
        if (kzzd != null && !kzzd.isEmpty()) {
            json.put("kzzd", kzzd);
        }
        return request(cid, owner, receiver, FUNC_WTCD, json.toJSONString());
    }

    // ---------------- 应答 ----------------

    /**
     * 交易应答存入该连接的交易数据：资金、持仓、当日委托、当日成交。
     */
    public void parseJYData(JSONObject json, int functionNo, long errorCode, int owner, int receiver, int cid) {
        // The reply is dropped when the cid has no trade data, json is null, errorCode is
        // negative, or "data" is not an array. Function numbers other than the four handled are
        // ignored, and the whole json object is handed to the matching setter.
        PbTradeData data = getCurrentTradeData(cid);
        if (data == null || json == null || errorCode < 0) {
            return;
        }
        if (!(json.get("data") instanceof JSONArray)) {
            return;
        }
        switch (functionNo) {
            case FUNC_MONEY:
                data.setMoney(json);
                break;
            case FUNC_HOLDSTOCK:
                data.setHoldStock(json);
                break;
            case FUNC_DRWT:
                data.setDRWT(json);
                break;
            case FUNC_DRCJ:
                data.setDRCJ(json);
                break;
            default:
                break;
        }
    }

    /**
     * 委托（56005）、成交（56006）推送：更新该连接的委托表（按委托编号 "65"）、成交表加一行。
     */
    public void parseJYPushData(JSONObject json, int functionNo, long errorCode, int cid) {
        // Edits happen while holding the PbTradeData object's lock. For 56005, each pushed row
        // replaces the stored order with the same "65" value or is appended. Example: stored A and
        // B, push B' and C, result A, B', C. A row whose "65" is null is always appended.
        PbTradeData data = getCurrentTradeData(cid);
        if (data == null || json == null) {
            return;
        }
        JSONArray rows = json.get("data") instanceof JSONArray ? (JSONArray) json.get("data") : null;
        if (rows == null) {
            return;
        }
        if (functionNo == 56005) {
            synchronized (data) {
                // The stored DRWT object's "data" must already be a JSONArray. It is edited in
                // place, so everything holding that object sees the change.
                JSONArray orders = (JSONArray) data.GetDRWT().get("data");
                for (Object o : rows) {
                    JSONObject row = (JSONObject) o;
                    String wtbh = row.getAsString("65");
                    boolean replaced = false;
                    for (int i = 0; i < orders.size(); i++) {
                        if (wtbh != null && wtbh.equals(((JSONObject) orders.get(i)).getAsString("65"))) {
                            orders.set(i, row);
                            replaced = true;
                            break;
                        }
                    }
                    if (!replaced) {
                        orders.add(row);
                    }
                }
            }
        } else if (functionNo == 56006) {
            // Pushed fills are appended with no duplicate check, so a repeated push adds the same
            // rows again.
            synchronized (data) {
                ((JSONArray) data.GetDRCJ().get("data")).addAll(rows);
            }
        }
    }
}
