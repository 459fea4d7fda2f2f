/*
 * Ties one web page to the native side. parseUrl turns page paths into loadable URLs,
 * injectJsInterface registers this object as the JS bridge, and createJsModules builds the page's
 * module objects and remembers the web view. JS calls arrive on the web view's bridge thread and
 * reach native code in one of two ways: as Messages on the page's Handler, stamped with owner and
 * receiver, or through singletons and services. Module answers and pushed quotes come back as text
 * through returnToJs, which needs createJsModules to have run.
 */
package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexRemote;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.sdk.PbSDK;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;
import com.galrero.uimanager.sdk.minihq.PbMiniHqInterface;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The H5 engine of one page: resolves local page paths, is the JS bridge "pbE" (H5 requests reach
 * the page's handler as message 5000 with their PbKey_H5_* keys, progress as 5001), and hands the
 * page its module objects (pbWS, pbHQ, pbNavigator) and the OCR and video managers.
 */
public class PbEngine {
    /**
     * Prefix of pages served from the APK's assets folder.
     */
    public static final String ASSET_ROOT = "file:///android_asset/";

    // The pages' cloud-trade requests, one after another
    private static final ExecutorService CLOUD_REQUESTS = Executors.newSingleThreadExecutor();

    /**
     * Owner and receiver travel with every message to the page and are passed to the trade and
     * cloud-push requests.
     */
    private int mOwner;
    private int mReceiver;
    private final Handler mHandler;
    private final Activity mActivity;
    /**
     * Set only in createJsModules; until then answers to the page are dropped.
     */
    private PbWebView mWebView;

    public PbEngine(int owner, int receiver, Handler handler, Activity activity) {
        mOwner = owner;
        mReceiver = receiver;
        mHandler = handler;
        mActivity = activity;
    }

    /**
     * Affects messages and requests sent after the call.
     */
    public void setOwnerAndReceiver(int owner, int receiver) {
        mOwner = owner;
        mReceiver = receiver;
    }

    public int getOwner() {
        return mOwner;
    }

    public int getReceiver() {
        return mReceiver;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The loadable URL of a page: http(s)/file/javascript URLs stay as they are; a module path
     * ("web1/modules/main/index.html?x#/y", or "message/view/detail.html" under web1/modules)
     * becomes the page in the files dir's pbres (updated pages) or else in the app's assets.
     */
    public String parseUrl(String url) {
        // Full URLs of any scheme and javascript: URLs pass through untouched, as do null and
        // empty.
        if (url == null || url.isEmpty() || url.contains("://") || url.startsWith("javascript:")) {
            return url;
        }
        if (url.startsWith("pobo:")) {
            url = url.substring("pobo:".length());
        }
        // Paths outside web0/ and web1/ are taken to be under web1/modules/.
        if (!url.startsWith("web0/") && !url.startsWith("web1/")) {
            url = "web1/modules/" + url;
        }
        int cut = url.length();
        int q = url.indexOf('?');
        int h = url.indexOf('#');
        if (q >= 0) cut = q;
        // The path ends at the first '?' or '#', whichever comes first: "main/index.html#/y?z"
        // cuts at '#'.
        if (h >= 0 && h < cut) cut = h;
        String path = url.substring(0, cut);
        if (mActivity != null) {
            File updated = new File(mActivity.getFilesDir(), "pbres/" + path);
            // Only a regular file counts; an updated copy wins over the asset, keeping the query
            // and fragment.
            if (updated.isFile()) {
                return "file://" + updated.getAbsolutePath() + url.substring(cut);
            }
        }
        // Otherwise the asset URL keeps the whole rest, query and fragment included.
        return ASSET_ROOT + url;
    }

    /** Adds this engine as "pbE" and its modules to the web view. */
    public void injectJsInterface(PbWebView webView) {
        // The bridge name "pbE" is what the page's scripts call.
        webView.addJsBridge(this, "pbE");
    }

    /** Called by PbWebView.addJsBridge: the JS objects this engine hands to the page. */
    public Map<String, Object> createJsModules(PbWebView webView) {
        mWebView = webView;
        Map<String, Object> modules = new LinkedHashMap<>();
        // A new WS module on each call, bound to this engine so its answers come back through
        // returnModuleData.
        modules.put(PbMODULE_NAME.WS.getJsName(), new PbWSImpl(this));
        PbHQandTrade hq = PbSDK.newHQ();
        // The HQ object is given the page's handler, and its pushed quote and history data go to
        // the page as they arrive, unwrapped.
        hq.follow(mHandler);
        hq.setOnDataReceivedListener(new PbMiniHqInterface.OnDataReceived() {
            @Override
            public void onHQDataPush(String data) {
                returnToJs(data);
            }

            @Override
            public void onHistoryDataPush(String data) {
                returnToJs(data);
            }
        });
        modules.put(PbMODULE_NAME.HQ.getJsName(), hq);
        // The navigator is built for this engine's activity.
        modules.put(PbMODULE_NAME.NAVIGATOR.getJsName(), PbSDK.functionNavigator(mActivity));
        return modules;
    }

    /** A module's answer (e.g. 3001 with the body, 3002) to the page's JS callback. */
    void returnModuleData(PbMODULE_NAME module, int what, Object data) {
        // Builds {"module": JS name, "what": code, "data": text}; null data leaves the "data" key
        // out, as for 3002.
        JSONObject json = new JSONObject();
        json.put("module", module.getJsName());
        json.put("what", what);
        if (data != null) {
            // Any data object is sent as its toString() text.
            json.put("data", data.toString());
        }
        returnToJs(json.toJSONString());
    }

    private void returnToJs(String data) {
        if (mWebView != null) {
            mWebView.dataReturn(data);
        }
    }

    /**
     * An H5 request to native code, e.g. {"Pbkey_H5_Open_Account":"PbValue_H5_Home_QH_Open_Account"}
     * or {"PbKey_H5_Home_Auth_Data":"{...}"}: each key goes into the bundle of message 5000.
     */
    @JavascriptInterface
    public void sendH5Request(String json) {
        // Only a JSON object reaches the page; see sendToPage.
        sendToPage(5000, json);
    }

    /** Progress circle: {"Pbkey_Circle_MSG":"text"} shows it, an empty text hides it (5001). */
    @JavascriptInterface
    public void showCircle(String json) {
        Bundle bundle = new Bundle();
        // Unlike sendH5Request, the whole JSON text is passed unparsed under one key.
        bundle.putString("Pbkey_Default_Circle", json);
        send(5001, bundle);
    }

    /**
     * A trade query of the page on the current trade connection: 6012 money, 6014 positions or
     * 6019 orders (anything else is refused with -1). The reply comes to this engine's page as
     * 1000, and its host hands it on to the page.
     */
    @JavascriptInterface
    public int tradeQuery(int functionNo) {
        // Every other function number is refused here without a request.
        if (functionNo != PbJYDataManager.FUNC_MONEY && functionNo != PbJYDataManager.FUNC_HOLDSTOCK
                && functionNo != PbJYDataManager.FUNC_DRWT) {
            return -1;
        }
        // Otherwise the return value is whatever Request_ListQuery gives.
        return PbJYDataManager.getInstance().Request_ListQuery(functionNo, mOwner, mReceiver, -1, "");
    }

    /**
     * A request of the page to the cloud trade service: resource under android/JGID/ (e.g.
     * "condition/detail", "condition/undonelist?type=3"), method "get" or "post" with a JSON body.
     * It goes as the app's own cloud requests do: with the cloud login's uid/sid headers, the
     * cloud user registered first (as the alert query does). The reply comes back as pbWS's:
     * 3001 with the body, 3002 when there is none.
     */
    @JavascriptInterface
    public void cloudTradeRequest(final String resource, final String method, final String data) {
        // A single worker runs these requests one at a time, in the order they were made, off the
        // bridge thread.
        CLOUD_REQUESTS.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                BaseHttpBuilder registration = CloudTradeInterface.postRegistration();
                // Without a registration builder no request is made and the page gets 3002.
                if (registration != null) {
                    // The registration goes first on the same worker; its result is not checked.
                    registration.post(CloudTradeInterface.getRegistrationParam(), null);
                    BaseHttpBuilder request = CloudTradeInterface.getRegHttpConn(PbGlobalData.getInstance().getCloudTradeUrl()
                            + "android/" + PbGlobalData.getInstance().getJGID() + "/" + resource);
                    try {
                        // Any method other than "post" (case ignored) is sent as a GET, and data
                        // is dropped.
                        reply = "post".equalsIgnoreCase(method) ? request.post(data, null) : request.get(null);
                    } catch (InterruptedException e) {
                        // An interrupted request leaves reply null, so the page gets 3002.
                        e.printStackTrace();
                    }
                }
                final String body = reply;
                // The answer is handed to returnModuleData on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        returnModuleData(PbMODULE_NAME.WS, body == null ? 3002 : 3001, body);
                    }
                });
            }
        });
    }

    /**
     * The user's messages in the cloud-push module, as the launch notices read them: the headers
     * of a category ({"category":"1"} notices, "2" cloud trade; reply 111 {"data":[{"msgId","type","readed"}]})
     * and one message by id and type (reply 112: "title", "time", "content", "readed" ...). The
     * replies come to this engine's page as 1000, and its host hands them on to the page.
     */
    @JavascriptInterface
    public int queryMsgHead(String json) {
        PbYunTZRequestService service = cloudPush();
        // -1 when the cloud-push module is not available; otherwise the service's own return
        // value.
        return service == null ? -1 : service.QueryMsgHead(mOwner, mReceiver, json);
    }

    @JavascriptInterface
    public int getMsgInfo(int msgId, int type) {
        PbYunTZRequestService service = cloudPush();
        return service == null ? -1 : service.GetMsgInfoById(msgId, type, "");
    }

    /** Marks the message read, as the launch notices do (its notification, if any, cancelled). */
    @JavascriptInterface
    public void setMsgRead(String msgId) {
        PbYunTZRequestService service = cloudPush();
        // Without the module the call does nothing.
        if (service != null) PbYTZUtils.setMsgRead(service, mActivity, msgId, true);
    }

    private static PbYunTZRequestService cloudPush() {
        // Looks the module up by name on every call, so a module that becomes available later is
        // found; a null lookup gives null.
        return (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
    }

    @JavascriptInterface
    public void startOcr() {
        // Each OCR, liveness and authentication call builds a new manager given the page's handler
        // and activity.
        new PrideRexOcr(mHandler, mActivity).startOcr();
    }

    @JavascriptInterface
    public void startLiveTest() {
        new PrideRexManager(mHandler, mActivity).startLiveTest();
    }

    @JavascriptInterface
    public void startAuthProcess() {
        new PrideRexManager(mHandler, mActivity).startAuthProcess();
    }

    @JavascriptInterface
    public void startLivenessTest(String tokenJson) {
        new PrideRexRemote(mHandler, mActivity).startLivenessTest(tokenJson);
    }

    @JavascriptInterface
    public void startFingerPrintLogin() {
        // Fingerprint and qualerex calls go to app-wide singletons and do not carry this page's
        // owner or receiver.
        PbFingerPrintManager.getInstance().startFingerPrintLogin();
    }

    @JavascriptInterface
    public void startFingerPrintRegister(String user, String pin) {
        PbFingerPrintManager.getInstance().startFingerPrintRegister(user, pin);
    }

    @JavascriptInterface
    public int qualerexLogin(String json) {
        return PbQualerexManager.getInstance().QualerexLogin(json);
    }

    @JavascriptInterface
    public void qualerexStopQueuing(String queueId) {
        PbQualerexManager.getInstance().stopQueuing(queueId);
    }

    @JavascriptInterface
    public void qualerexLogout() {
        PbQualerexManager.getInstance().logout();
    }

    private void sendToPage(int what, String json) {
        // Text that doesn't parse to a JSON object, such as an array or null, gives no message at
        // all.
        Object parsed = json == null ? null : JSONValue.parse(json);
        if (!(parsed instanceof JSONObject)) {
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : ((JSONObject) parsed).entrySet()) {
            if (e.getValue() != null) {
                // Null values are skipped and others are sent as text: {"a":1,"b":null} gives
                // a="1" and no b.
                bundle.putString(e.getKey(), e.getValue().toString());
            }
        }
        send(what, bundle);
    }

    private void send(int what, Bundle bundle) {
        // Without a page handler the request is dropped.
        if (mHandler == null) {
            return;
        }
        // Set after the page's keys, so these two always win over same-named keys from the JSON.
        bundle.putInt("owner", mOwner);
        bundle.putInt("recver", mReceiver);
        Message msg = mHandler.obtainMessage(what);
        msg.setData(bundle);
        // The message is handled on the handler's own thread, not the bridge thread.
        msg.sendToTarget();
    }
}
