/*
 * A process-wide singleton runs the certification steps and reports every outcome as a Message to
 * the Handler that was set last, so a page registers itself before calling in. Synchronous
 * branches send their result at once on the calling thread. Certification with the saved account
 * runs on a new worker thread, and its result is posted to the main looper before it is sent.
 * doSuccessRegister shows the follow-up order: market-data login, then the watchlist store, then
 * the H5 data. All three read the token and user id kept in PbGlobalData.
 */
package com.galrero.pbmobile.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.sdk.pbcloudcertify.PbLogin;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Cloud certification of the app's user and the market-data login that follows it.
 * Results go to the handler of the page in front (setUIHandler):
 * - 200, arg1: 0 = a valid token is held, 1 = certified again with the saved account,
 *   -1 = certification failed (obj: the reason), -2 = no account: show the register page,
 *   -3 = no account, visitors allowed: log in as visitor;
 * - 103 / 201, arg1 = progress percent, obj = progress text (startup screen);
 * - 2000 (jData {"err","data"}) = the market-data link was refused: PbHandler certifies again.
 */
public class PbRegisterManager {

    /** Page of the H5 register page (PbWebViewNoNativeTitleActivity). */
    private static final int PAGE_REGISTER = 800001;
    /**
     * A relative page path; showRegisterPage appends the visitor flag as a query string.
     */
    private static final String REGISTER_URL = "web1/modules/reg/index.html";

    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static PbRegisterManager instance;

    /**
     * Replaced by each page that calls setUIHandler; results sent while it is null are dropped.
     */
    private Handler mUIHandler;
    /**
     * Bound to the main looper so that results from the worker thread reach mUIHandler from the
     * main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PbRegisterManager getInstance() {
        if (instance == null) {
            instance = new PbRegisterManager();
        }
        return instance;
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    /** True when the user has no cloud token (a visitor). */
    public boolean isVisitorWithoutToken() {
        return TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken());
    }

    /**
     * Startup certification: a token still valid goes on at once (0); an expired one is renewed
     * with the saved account (1 or -1); without an account the register page (-2) or a visitor
     * login (-3) follows, as the config's visitor loadType says (0 = visitors allowed).
     */
    public void doCloudCertify(boolean isStartup) {
        // Progress goes out before any check, so the startup screen moves to 30% even when a valid
        // token ends the flow at once.
        sendProgress(103, 30, "正在进行云认证...");
        PbGlobalData globalData = PbGlobalData.getInstance();
        if (TextUtils.isEmpty(globalData.getCloudCertifyToken())) {
            // The token is loaded from file only when the in-memory one is empty; a token already
            // in memory is used as it is, expired or not.
            globalData.initTokenInfoFromFile();
        }
        // Example: a token loaded from file that has not expired gives 200/0 with no network call;
        // an expired one falls through to the saved account.
        if (!TextUtils.isEmpty(globalData.getCloudCertifyToken()) && !globalData.isCloudCertifyTokenExpired()) {
            sendResult(200, 0, null);
            return;
        }
        // The saved account takes priority over the visitor setting: -2 or -3 is reported only
        // when no login name and password are stored.
        if (hasSavedAccount()) {
            certifyWithSavedAccount(1);
            return;
        }
        if (globalData.getRegLoadType() == 0) {
            sendResult(200, -3, null);
        } else {
            sendResult(200, -2, null);
        }
    }

    /**
     * Logs in to market data, with the cloud account (withAccount) or as a visitor. Returns -1
     * when the market-data module is missing, else the module's answer (its connection statuses
     * then arrive as message 1004).
     */
    public int doLogin(boolean withAccount) {
        PbModuleObject moduleObject = new PbModuleObject();
        // The module is looked up on every call. An empty mModuleObj means there is no such
        // module, and -1 is returned before any progress message.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        if (moduleObject.mModuleObj == null) {
            return -1;
        }
        sendProgress(201, 60, "正在连接行情服务器...");
        PbGlobalData globalData = PbGlobalData.getInstance();
        JSONObject param = new JSONObject();
        // A withAccount request still logs in as a visitor when no token is held, so the server
        // never gets an empty token with visitor 0.
        if (withAccount && !isVisitorWithoutToken()) {
            param.put("loginName", nullToEmpty(globalData.getLoginName()));
            param.put("token", globalData.getCloudCertifyToken());
            param.put("userId", PbSTD.LongtoString(globalData.getCloudCertifyUserId()));
            param.put("visitor", "0");
        } else {
            param.put("loginName", "");
            param.put("token", "");
            param.put("userId", "0");
            param.put("visitor", "1");
        }
        param.put("orgNumber", nullToEmpty(globalData.getJGID()));
        int ret = ((PbHQService) moduleObject.mModuleObj).HQLogin(800000, 800000, 0, param.toJSONString());
        // Any negative module answer becomes -1, so callers see the same code as for a missing
        // module.
        return ret < 0 ? -1 : ret;
    }

    /** The watchlist store follows the user: cloud-synced with a token, local for visitors. */
    public void initSelfData() {
        PbGlobalData globalData = PbGlobalData.getInstance();
        // Visitors get a local store with an empty token and user id 0. A signed-in user gets the
        // cloud store and an immediate sync.
        if (isVisitorWithoutToken()) {
            PbSelfStockManager.getInstance().modifySelfStockParam(true, "", 0);
        } else {
            PbSelfStockManager.getInstance().modifySelfStockParam(false,
                    globalData.getCloudCertifyToken(), globalData.getCloudCertifyUserId());
            PbSelfStockManager.getInstance().sycSelfStock(0, 0);
        }
    }

    /** The H5 pages read the cloud login (token, user id, name) from the app preferences. */
    public void initH5Data() {
        PbGlobalData globalData = PbGlobalData.getInstance();
        JSONObject auth = new JSONObject();
        auth.put("token", nullToEmpty(globalData.getCloudCertifyToken()));
        auth.put("userId", PbSTD.LongtoString(globalData.getCloudCertifyUserId()));
        auth.put("loginName", nullToEmpty(globalData.getLoginName()));
        // A null token or name is stored as an empty string, so the saved JSON always holds all
        // three keys.
        PbPreferenceEngine.getInstance().saveString(globalData.getAppPreferenceName(),
                "PbKey_H5_Cloud_Auth_Data", auth.toJSONString());
    }

    /** Opens the H5 register page (with the visitor button when withVisitor). */
    public void showRegisterPage(boolean withVisitor) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // Example: withVisitor true gives web1/modules/reg/index.html?visitor=1.
        intent.putExtra("url", REGISTER_URL + (withVisitor ? "?visitor=1" : ""));
        PbUIManager.getInstance().execUICommand(new PbUICommand(PAGE_REGISTER, activity, intent, false));
    }

    /** After the register page signed the user in: market data and the user's data follow. */
    public void doSuccessRegister() {
        // The three steps run back to back without waiting for the market-data connection, and
        // each reads the new token from PbGlobalData.
        doLogin(true);
        initSelfData();
        initH5Data();
    }

    /** Market data dropped at startup with a login error: certify again, then 200 as at startup. */
    public void doCertifyWhenStartUpDisconnect() {
        // Same branching as doCloudCertify, but without the token check and the progress message.
        if (hasSavedAccount()) {
            certifyWithSavedAccount(1);
        } else if (PbGlobalData.getInstance().getRegLoadType() == 0) {
            sendResult(200, -3, null);
        } else {
            sendResult(200, -2, null);
        }
    }

    /** Market data dropped with a login error after startup: the page's PbHandler certifies. */
    public void doCertifyWhenDisconnect() {
        // Copied to a local so the null check and the send use the same handler even if
        // setUIHandler runs in between.
        Handler handler = mUIHandler;
        if (handler == null) {
            return;
        }
        JSONObject jData = new JSONObject();
        jData.put("err", 0);
        jData.put("data", "");
        Message msg = handler.obtainMessage(2000);
        Bundle bundle = new Bundle();
        bundle.putSerializable("jData", jData);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** The H5 token expired: renew it with the saved account; 200 with 0, or -1 on failure. */
    public void doCertifyWhenH5AuthTokenExpired() {
        if (hasSavedAccount()) {
            // okCode 0 here, so a renewed H5 token reports the same 200/0 as a token that is still
            // valid at startup.
            certifyWithSavedAccount(0);
        } else {
            sendResult(200, -1, "认证失败");
        }
    }

    private boolean hasSavedAccount() {
        PbGlobalData globalData = PbGlobalData.getInstance();
        // A stored login name and a non-empty password are both needed; a name alone does not
        // count.
        return globalData.existHQLoginName() && !TextUtils.isEmpty(globalData.getLoginPwd());
    }

    /** Certifies with the saved account off the main thread; 200 with okCode, or -1 and the reason. */
    private void certifyWithSavedAccount(final int okCode) {
        final PbGlobalData globalData = PbGlobalData.getInstance();
        // The credentials are read on the calling thread before the worker starts, so later
        // changes in PbGlobalData do not affect this attempt.
        final String loginName = globalData.getLoginName();
        final String pwd = globalData.getLoginPwd();
        // The local IP address is sent as the device id, and null becomes empty.
        final String deviceId = nullToEmpty(globalData.getLocalIpAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reason = "认证失败";
                boolean ok = false;
                try {
                    String response = new PbLogin().loginCloudCertifyServerWithUserAccount(loginName, pwd, deviceId);
                    JSONObject root = (JSONObject) JSONValue.parse(response);
                    // A response that parses to null, or has no loginUser, keeps the default
                    // reason. A response that is not a JSON object throws in the cast and is
                    // reported as a connection failure.
                    JSONObject loginUser = root == null ? null : (JSONObject) root.get("loginUser");
                    if (loginUser != null) {
                        Number flag = loginUser.getAsNumber("returnFlag");
                        // Success needs returnFlag 0 and a token present in PbGlobalData
                        // afterwards; a flag of 0 with no token still counts as a failure.
                        ok = flag != null && flag.intValue() == 0 && !TextUtils.isEmpty(globalData.getCloudCertifyToken());
                        String msg = loginUser.getAsString("returnMsg");
                        // The server's returnMsg replaces the default reason only on failure, and
                        // only when it is non-empty.
                        if (!ok && !TextUtils.isEmpty(msg)) {
                            reason = msg;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, network or parsing, is reported with the connection-failure
                    // reason.
                    reason = "认证服务器连接失败";
                }
                final boolean success = ok;
                final String hint = reason;
                // Posting to the main looper hands the result back on the main thread, whichever
                // thread the worker was started from.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            sendResult(200, okCode, null);
                        } else {
                            sendResult(200, -1, hint);
                        }
                    }
                });
            }
        }).start();
    }

    private void sendResult(int what, int arg1, String obj) {
        Handler handler = mUIHandler;
        // Results are dropped silently when no page handler is set.
        if (handler == null) {
            return;
        }
        // obj carries the failure reason or the progress text; arg2 is always 0.
        Message msg = handler.obtainMessage(what, arg1, 0, obj);
        handler.sendMessage(msg);
    }

    private void sendProgress(int what, int percent, String text) {
        // Progress uses the result format: the percent in arg1 and the text in obj.
        sendResult(what, percent, text);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
