/*
 * Links the signed-in trading account to a cloud condition-order server and keeps one in-memory
 * record per login type, account and account type. startBindingAccount first rebuilds the current
 * user's record with registerUser, then runs registration, password encryption and a binding query
 * on a worker pool. Back on the main thread, the result becomes one of three things: a bind or
 * replace dialog, a one-shot completion callback, or an error popup. The dialog's answer comes
 * back through onUserConfirmBind or onUserCancel. onUserConfirmBind deletes and/or posts a
 * binding, and onUserCancel marks the stored record. Every step records its outcome in the shared
 * record's bindStatus, which getBindStatus reports. The two query methods reuse sendRequest to
 * fetch open order lists for a listener.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.register.PbRegisterDataManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

@SuppressWarnings("ALL")
public class PbBindAccountManager {

    /**
     * Key in the map that startBindingAccount emits, holding the BasicUserInfo the worker
     * resolved.
     */
    static final String userInfoKey = "userInfo";
    /**
     * Key holding the branch name the subscriber acts on: bindCurrentAccount,
     * explicitJumpingToCloudTradePage or replaceCurrentBound.
     */
    static final String operationKey = "operation";
    /**
     * Used as the JSON field name in server replies, as a key in the emitted map and as an Intent
     * extra name.
     */
    public static final String BINDID = "bindID";
    /**
     * volatile so the unsynchronized first read in getInstance sees a fully constructed manager.
     */
    private static volatile PbBindAccountManager instance;
    /**
     * When true, verifyPublicKey writes the received key to a file on external storage.
     */
    private boolean debugLogEnabled = true;
    /**
     * Set only by startBindingAccount: false when no cloud URL is configured, true once the
     * visitor check has passed.
     */
    private boolean cloudActivated = false;
    private String cloudTradeUrl;
    private PbTradeRequestService tradeService;
    /**
     * Runs the startBindingAccount pipeline and the record updates from onSuccessfulUnbound; three
     * threads.
     */
    private ExecutorService bindExecutor = Executors.newFixedThreadPool(3);
    /**
     * Runs both the delete-binding and the post-binding pipelines, despite its name.
     */
    private ExecutorService unbindExecutor = Executors.newFixedThreadPool(3);
    /**
     * One-shot: each success path calls it once and then clears it, so it must be set again before
     * the next binding run.
     */
    private OnBindingAccount bindListener;
    /**
     * Target for error popups, auth-error popups and bind dialogs; when null, each of those is
     * skipped without notice.
     */
    private Class<? extends Activity> popupActivity;
    /**
     * The progress screen is shown or dismissed only when both this class and
     * blockingProgressEnabled are set.
     */
    private Class<? extends Activity> progressActivity;
    private boolean blockingProgressEnabled = false;

    /**
     * Maps loginType to that login type's records. BasicUserInfo equality covers loginType,
     * account and type, so each set holds at most one record per triple.
     */
    private Map<String, LinkedHashSet<BasicUserInfo>> userInfoMap = new ConcurrentHashMap<>();
    /**
     * Used as the initial pwd of every new record and as the fallback return of getUserId.
     */
    private String placeholder;

    /**
     * Fetches the trade module through the platform controller; encryptPassword uses the resulting
     * service.
     */
    private PbBindAccountManager() {
        PbModuleObject tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        tradeService = (PbTradeRequestService) tradeModule.mModuleObj;
        placeholder = "";
    }

    public void setPopupActivity(Class<? extends Activity> popupActivity) {
        this.popupActivity = popupActivity;
    }

    public void setProgressActivity(Class<? extends Activity> progressActivity) {
        this.progressActivity = progressActivity;
    }

    public synchronized void setBlockingProgressEnable(boolean enable) {
        this.blockingProgressEnabled = enable;
    }

    public void setOnBindSuccessfulListener(OnBindingAccount bindSuccessfulListener) {
        this.bindListener = bindSuccessfulListener;
    }

    /**
     * Drops every record. The next startBindingAccount re-registers only the then-current user.
     */
    public void clearBindedUserInfo() {
        userInfoMap.clear();
    }

    /**
     * Double-checked locking: the fast path reads the volatile field once, and the locked path
     * re-reads it before creating the manager.
     */
    public static PbBindAccountManager getInstance() {
        PbBindAccountManager manager = instance;
        if (manager == null) {
            synchronized (PbBindAccountManager.class) {
                manager = instance;
                if (manager == null) {
                    manager = new PbBindAccountManager();
                    instance = manager;
                }
            }
        }
        return manager;
    }

    /**
     * Defaults: isReady false, no error listener, popup check enabled.
     */
    public void startBindingAccount() {
        startBindingAccount(false, null);
    }

    public void startBindingAccount(boolean isReady, OnQueryBoundAccountError l) {
        startBindingAccount(isReady, l, true);
    }

    public void startBindingAccount(boolean enabledPopup) {
        startBindingAccount(false, null, enabledPopup);
    }

    /**
     * Returns at once and does the network work on bindExecutor. Worked example for the current
     * user with loginType L, account A and type T. An empty server list emits bindCurrentAccount.
     * An entry with loginType L, account A and type T adopts its bindID and emits
     * explicitJumpingToCloudTradePage. An entry with L but account B emits replaceCurrentBound
     * with that entry's bindID. The loop stops at the first entry with loginType L, so entry order
     * decides between replace and jump.
     */
    public void startBindingAccount(boolean isReady, OnQueryBoundAccountError l, boolean enabledPopup) {
        // Without a cloud URL the feature is off and no record is registered.
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            cloudActivated = false;
            return;
        }
        if (isVisitor()) {
            return;
        }
        this.cloudTradeUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        cloudActivated = true;
        // The identity is captured on the calling thread. The worker looks it up, and the
        // subscriber later compares it with whoever is current then.
        final String account = PbJYDataManager.getInstance().getCurrentUser().getAccount();
        final String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        final String type = PbJYDataManager.getInstance().getCurrentUser().getAccountType();
        // Must run before the Observable is created, so that findUser on the worker finds a record
        // for this triple.
        registerUser();
        Observable.create((ObservableOnSubscribe<HashMap>) emitter -> {
            HashMap<String, Object> map = new HashMap<>();
            // The visitor state is read again on the worker, since login can change between the
            // call and the run.
            if (isVisitor()) {
                updateBindStatus(account, loginType, type, BindStatus.VISITOR_NO_TOKEN);
                emitter.onError(new Throwable("认证未登陆"));
                return;
            }
            // Null when no record matches, for example when clearBindedUserInfo ran in between.
            BasicUserInfo userInfo = findUser(account, loginType, type);
            if (userInfo == null) {
                emitter.onError(new Throwable("绑定错误: 用户不一致"));
                return;
            }
            // A certify user id that converts to "0" stops the flow before any request is sent.
            if ("0".equals(userInfo.id)) {
                updateBindStatus(userInfo, BindStatus.USER_USERID_ZERO);
                emitter.onError(new Throwable("绑定错误: user id is 0"));
                return;
            }
            map.put(userInfoKey, userInfo);
            // isUserCanceled survives registerUser, so a user who declined is not asked again.
            // Callers that pass enabledPopup false skip this check.
            if (userInfo.isUserCanceled && enabledPopup) {
                updateBindStatus(userInfo, BindStatus.USER_CANCEL);
                emitter.onError(new Throwable("用户已取消绑定"));
                return;
            }
            if (userInfo.bindStatus == BindStatus.BINDED_STATUS) {
                updateBindStatus(userInfo, BindStatus.BINDED_STATUS);
                emitter.onError(new Throwable("用户已绑定成功"));
                return;
            }
            if (userInfo.bindStatus == BindStatus.BIND_IN_PROCESS) {
                emitter.onError(new Throwable("正在绑定过程中"));
                return;
            }
            // Marked before the first request. Each failure inside sendRequest or verifyPublicKey
            // overwrites this with its own code.
            updateBindStatus(userInfo, BindStatus.BIND_IN_PROCESS);
            try {
                String param1 = CloudTradeInterface.getRegistrationParam();
                // The registration reply carries the publicKey that encryptPassword and
                // verifyPublicKey read.
                JSONObject object = sendRequest(CloudTradeInterface.postRegistration(), param1, "post", emitter, userInfo);
                if (object == null) return;
                // The password must be encrypted before verifyPublicKey(), which tests
                // userInfo.pwd; registerUser() leaves pwd as the empty placeholder, so skipping
                // this step always fails with USER_PWD_EMPTY.
                encryptPassword(userInfo, object);
                if (!verifyPublicKey(object, emitter, userInfo)) return;
                // A reply without a result array makes size() throw below, which lands in the
                // catch as BIND_EEROR.
                JSONObject jsonObject = sendRequest(CloudTradeInterface.getBindingQuery(userInfo), null, "get", emitter, userInfo);
                if (jsonObject == null) return;
                JSONArray result = (JSONArray) jsonObject.get("result");
                int size = result.size();
                // The server has no bindings for this user, so the current account is offered for
                // binding.
                if (size < 1) {
                    map.put(operationKey, "bindCurrentAccount");
                    emitter.onNext(map);
                    emitter.onComplete();
                    return;
                }
                for (int i = 0; i < result.size(); i++) {
                    JSONObject s = (JSONObject) result.get(i);
                    String bindingId = s.getAsString(PbBindAccountManager.BINDID);
                    String loginTypeServer = s.getAsString("loginType");
                    String account1 = s.getAsString("account");
                    String accountType1 = s.getAsString("type");
                    // Matching ignores case on all three fields.
                    if (userInfo.loginType.equalsIgnoreCase(loginTypeServer)
                            && userInfo.tradeAccount.equalsIgnoreCase(account1)
                            && userInfo.type.equalsIgnoreCase(accountType1)) {
                        // Adopts the server's bindID for the record.
                        userInfo.bindId = bindingId;
                        updateBindStatus(userInfo, BindStatus.BINDED_STATUS);
                        String bindParam = CloudTradeInterface.getBindingModificationParam(userInfo);
                        sendRequest(CloudTradeInterface.putBindingModification(userInfo.bindId), bindParam, "put", emitter, userInfo);
                        // Set again because a failed put makes sendRequest store an error code. In
                        // that case the put's error has already reached the subscriber, and the
                        // emitter drops the onNext that follows.
                        updateBindStatus(userInfo, BindStatus.BINDED_STATUS);
                        map.put(operationKey, "explicitJumpingToCloudTradePage");
                        emitter.onNext(map);
                        emitter.onComplete();
                        return;
                    } else if (userInfo.loginType.equalsIgnoreCase(loginTypeServer)) {
                        if (!userInfo.type.equalsIgnoreCase(accountType1) ||
                                !userInfo.tradeAccount.equalsIgnoreCase(account1)) {
                            map.put(operationKey, "replaceCurrentBound");
                            map.put(BINDID, bindingId);
                            emitter.onNext(map);
                            emitter.onComplete();
                            return;
                        }
                    }
                }
                // No server entry shares the user's login type.
                map.put(operationKey, "bindCurrentAccount");
                emitter.onNext(map);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                updateBindStatus(userInfo, BindStatus.BIND_EEROR);
                emitter.onError(new Throwable("绑定错误: 发生异常:" + (e.getMessage() == null ? "null" : e.getMessage())));
            }
        })
                .subscribeOn(Schedulers.from(bindExecutor))
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .doOnSubscribe((Consumer<Disposable>) disposable -> showProgress())
                .subscribe((Consumer<HashMap>) map -> {
                    // If the user became a visitor while the worker ran, the result is dropped.
                    if (isVisitor()) {
                        return;
                    }
                    BasicUserInfo userInfo = (BasicUserInfo) map.get(userInfoKey);
                    // The trading user may have switched during the requests. The record is then
                    // marked as not the current account and no dialog is shown.
                    if (userInfo != null &&
                            (!userInfo.tradeAccount.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccount())
                                    ||
                            !userInfo.loginType.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getLoginType())
                                || !userInfo.type.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccountType()))) {
                        updateBindStatus(userInfo, BindStatus.CURRENT_TRADE_ACCOUNT_NOT_BIND_ACCOUNT);
                        return;
                    }
                    String o = (String) map.get(operationKey);
                    // Already bound: the progress screen closes and the listener fires once.
                    if ("explicitJumpingToCloudTradePage".equalsIgnoreCase(o)) {
                        dismissProgress();
                        if (bindListener == null) return;
                        bindListener.onBindingComplete();
                        bindListener = null;
                        return;
                    }
                    if ("bindCurrentAccount".equalsIgnoreCase(o)) {
                        // Progress is not dismissed here; onComplete follows onNext and dismisses
                        // it.
                        showBindDialog(false, null, "是否绑定当前交易账号", "绑定", userInfo);
                    } else if ("replaceCurrentBound".equalsIgnoreCase(o)) {
                        // The bind id goes into the dialog as an extra, so onUserConfirmBind can
                        // delete that binding before binding the current account.
                        showBindDialog(true, (String) map.get(BINDID), "是否替换当前绑定交易账号,替换后将清空全部条件单数据", "替换", userInfo);
                    }
                }, e -> {
                    // Auth-token errors go to the auth popup. Other errors are shown and logged
                    // only if they have a message. The error listener gets isReady back unchanged.
                    dismissProgress();
                    if (e instanceof AuthTokenException) {
                        showAuthErrorMessage(e.getMessage());
                    } else if (!TextUtils.isEmpty(e.getMessage())) {
                        showErrorMessage(e.getMessage());
                        PbLog.e(e.getMessage());
                    }
                    if (l != null) {
                        l.onQueryError(isReady);
                    }
                }, () -> dismissProgress());
    }

    /**
     * Sends a dismiss request first, then a plain launch of the same activity. Both are skipped
     * unless a progress activity is set and blocking progress is enabled.
     */
    private void showProgress() {
        if (progressActivity == null || !blockingProgressEnabled) return;
        dismissProgress();
        Intent intent = new Intent(PbGlobalData.getInstance().getContext(), progressActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PbGlobalData.getInstance().getContext().startActivity(intent);
    }

    /**
     * Dismissing means launching the progress activity again with a dismissProgress extra. How
     * that extra is handled is left to the activity.
     */
    private void dismissProgress() {
        if (progressActivity == null || !blockingProgressEnabled) return;
        Intent intent = new Intent(PbGlobalData.getInstance().getContext(), progressActivity);
        intent.putExtra("dismissProgress", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PbGlobalData.getInstance().getContext().startActivity(intent);
    }

    /**
     * Returns false only after it has emitted an error and set a status, so the caller just
     * returns. pwd must already hold the encrypted value. The debug file is named after the
     * current epoch second.
     */
    private boolean verifyPublicKey(JSONObject object, ObservableEmitter emitter, BasicUserInfo myUserInfo) {
        String pubKey = object.getAsString("publicKey");
        if (TextUtils.isEmpty(pubKey)) {
            updateBindStatus(myUserInfo, BindStatus.PUBKEY_EMPTY);
            emitter.onError(new Throwable("从服务器获取公钥失败"));
            return false;
        }
        // trim() strips characters up to and including space, NUL among them. A password buffer
        // holding only zero bytes therefore counts as empty here.
        if (TextUtils.isEmpty(myUserInfo.pwd.trim())) {
            updateBindStatus(myUserInfo, BindStatus.USER_PWD_EMPTY);
            emitter.onError(new Throwable("密码为空"));
            return false;
        }
        if (debugLogEnabled) {
            String name = System.currentTimeMillis() / 1000 + ".txt";
            writeDebugLog(name, "pubkey=" + pubKey + "\r\n");
        }
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    private JSONObject sendRequest(BaseHttpBuilder builder, String param, String method
            , ObservableEmitter emitter, BasicUserInfo myUserInfo) {
        if (builder == null) {
            if (myUserInfo != null) updateBindStatus(myUserInfo, BindStatus.CONN_EMPTY);
            emitter.onError(new Throwable("Http连接为空"));
            return null;
        }
        String response;
        if (method.equals("get")) {
            try {
                // Only the GET call declares InterruptedException in this method.
                response = builder.get(null);
            } catch (InterruptedException interrupted) {
                if (myUserInfo != null) updateBindStatus(myUserInfo, BindStatus.CONN_INTERRUPT);
                emitter.onError(new Throwable("Http请求中断!" + builder.getUrl()));
                return null;
            }
        } else if (method.equals("put")) {
            response = builder.put(param, null);
        } else if (method.equals("delete")) {
            response = builder.delete(param, null);
        } else {
            response = builder.post(param, null);
        }
        if (TextUtils.isEmpty(response)) {
            if (myUserInfo != null) updateBindStatus(myUserInfo, BindStatus.RESPONSE_EMPTY);
            emitter.onError(new Throwable("无法连接后台服务器(100)"));
            return null;
        }
        // A body that is not a JSON object makes the cast or the following lookup throw, and the
        // caller's catch receives the exception.
        JSONObject object = (JSONObject) JSONValue.parse(response);
        String code = object.getAsString("code");
        if (TextUtils.isEmpty(code) || !code.equals("0")) {
            // A 401 code gets its own exception type, so subscribers can route it to the auth
            // popup.
            if ("401".equals(code)) {
                updateBindStatus(myUserInfo, BindStatus.AUTH_TOKEN_EXPIRED);
                emitter.onError(new AuthTokenException(object.getAsString("msg")));
            } else {
                updateBindStatus(myUserInfo, BindStatus.RETURN_CODE_NOT_OK);
                emitter.onError(new Throwable(object.getAsString("msg")));
            }
            return null;
        }
        return object;
    }

    /**
     * Marker type. The error handlers test for it with instanceof to show the auth popup instead
     * of the general one.
     */
    class AuthTokenException extends Throwable {

        public AuthTokenException(String message) {
            super(message);
        }
    }

    /**
     * Opens the popup activity as a new task with the text in the errMsg extra.
     */
    private void showErrorMessage(String error) {
        if (popupActivity == null) return;
        Context context = PbGlobalData.getInstance().getContext();
        Intent intent = new Intent(context, popupActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("errMsg", error);
        context.startActivity(intent);
    }

    /**
     * Same as showErrorMessage but uses the auth_errMsg extra, and skips empty messages.
     */
    private void showAuthErrorMessage(String error) {
        if (TextUtils.isEmpty(error)) return;
        if (popupActivity == null) return;
        Context context = PbGlobalData.getInstance().getContext();
        Intent intent = new Intent(context, popupActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("auth_errMsg", error);
        context.startActivity(intent);
    }

    /**
     * Negative values are failure or not-bound reasons, 0 means bound and 1 means a bind is
     * running. A newly built BasicUserInfo starts at USER_CANCEL.
     */
    public interface BindStatus {
        int VISITOR_NO_TOKEN = -1;
        int NO_TRADER_LOGIN = -2;
        int BIND_EEROR = -3;
        int USER_USERID_ZERO = -4;
        int USER_CANCEL = -5;
        int USER_MAP_EMPTY = -6;
        int USER_NOT_IN_MAP = -7;
        int PUBKEY_EMPTY = -8;
        int USER_PWD_EMPTY = -9;
        int CONN_EMPTY = -10;
        int CONN_INTERRUPT = -11;
        int RESPONSE_EMPTY = -12;
        int RETURN_CODE_NOT_OK = -13;
        int GET_EMPTY_BINDID = -14;
        int CURRENT_TRADE_ACCOUNT_NOT_BIND_ACCOUNT = -15;
        int AUTH_TOKEN_EXPIRED = -18;
        int BINDED_STATUS = 0;
        int BIND_IN_PROCESS = 1;
    }

    /**
     * Posts the app login credentials to the certify URL asynchronously. Only a loginUser object
     * with returnFlag 0 and a non-empty token is stored in global data. Otherwise its loginName
     * field is shown as the error text.
     */
    public void onUserConfirmRegister() {
        showProgress();
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        PbRequestParams params = new PbRequestParams();
        String appver = PbGlobalData.getInstance().getAppVersion();
        String oemno = PbGlobalData.getInstance().getPoboNumber();

        // A missing or empty number is replaced by a fixed default.
        if (oemno == null || oemno.isEmpty()) {
            oemno = "123";
        }

        params.put("poboNumber", oemno);
        params.put("loginName", PbGlobalData.getInstance().getLoginName());
        params.put("loginType", PbSTD.IntToString(PbGlobalData.getInstance().getLoginType()));
        String pwd = PbGlobalData.getInstance().getLoginPwd();
        // The secure flag decides whether the password goes under securePwd or pwd.
        if (PbGlobalData.getInstance().getLoginPwdSecure()) {
            params.put("securePwd", pwd);
        } else {
            params.put("pwd", pwd);
        }
        params.put("orgNumber", PbGlobalData.getInstance().getJGID());
        params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress());
        params.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        params.put("version", appver);

        client.post(PbGlobalData.getInstance().getCloudCertifyURL(), params, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                PbBindAccountManager.this.dismissProgress();
                // An empty reply closes the progress screen and shows nothing.
                if (response == null || response.isEmpty()) {
                    return;
                }
                try {
                    String msg;
                    JSONObject result = (JSONObject) JSONValue.parse(response);
                    if (result == null) {
                        msg = "服务器返回数据格式错误！";
                        showErrorMessage(msg);
                        return;
                    }
                    JSONObject retJson = (JSONObject) result.get("loginUser");
                    if (retJson == null) {
                        msg = "服务器返回数据格式错误！";
                        showErrorMessage(msg);
                        return;
                    }
                    // A missing returnFlag throws here, and the catch reports it as a format
                    // error.
                    int returnFlag = retJson.getAsNumber("returnFlag").intValue();
                    String token = retJson.getAsString("token");
                    if (returnFlag == 0 && token != null && !token.isEmpty()) {
                        PbGlobalData.getInstance().setCloudCertifyTokenInfo(retJson);
                        return;
                    }
                    msg = retJson.getAsString("loginName");
                    showErrorMessage(msg);
                } catch (Exception e) {
                    String msg = "服务器返回数据格式错误！";
                    showErrorMessage(msg);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                PbBindAccountManager.this.dismissProgress();
                String msg = "服务器通讯失败！";
                showErrorMessage(msg);
            }
        });
    }

    /**
     * 查询未触发的条件单
     */
    public void queryUnTriggerAlert(final OnQueryInterface listener) {
        Observable.create((ObservableOnSubscribe<LinkedList>) emitter -> {
                    LinkedList<PbCodeInfo> list = new LinkedList<>();
                    try {
                        String param1 = CloudTradeInterface.getRegistrationParam();
                        // No record is passed, so failures here change no bind status.
                        JSONObject object = sendRequest(CloudTradeInterface.postRegistration(), param1, "post", emitter, null);
                        if (object == null) return;
                        // sendRequest() returns null after it has already emitted the error.
                        JSONObject response = sendRequest(CloudTradeInterface.getAllUnDoneList("3"), null, "get", emitter, null);
                        if (response == null) return;
                        JSONObject jsonContai = (JSONObject) response.get("result");
                        if (jsonContai == null) {
                            emitter.onComplete();
                            return;
                        }
                        JSONArray jsonArray = (JSONArray) jsonContai.get("list");
                        if (jsonArray == null) {
                            emitter.onComplete();
                            return;
                        }
                        if (jsonArray.size() < 1) {
                            emitter.onNext(list);
                            emitter.onComplete();
                            return;
                        }
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            if (obj == null) continue;
                            // A conditionValue that is not a string throws ClassCastException, and
                            // the catch turns it into a generic error.
                            String conditionValue = (String) obj.get("conditionValue");
                            if (conditionValue == null) continue;
                            JSONObject resultObj = (JSONObject) JSONValue.parse(conditionValue);
                            if (resultObj == null) continue;
                            String stockCode = resultObj.getAsString("Stock");
                            if (stockCode == null) continue;
                            JSONObject stockObj = (JSONObject) JSONValue.parse(stockCode);
                            if (stockObj == null) continue;
                            String marketID = stockObj.getAsString("MarketID");
                            String PBCode = stockObj.getAsString("PBCode");
                            if (marketID == null || PBCode == null) continue;
                            PbCodeInfo codeInfo = new PbCodeInfo((short) PbSTD.StringToInt(marketID), PBCode);
                            list.add(codeInfo);
                        }
                        emitter.onNext(list);
                        emitter.onComplete();
                    } catch (Exception ex) {
                        emitter.onError(new Throwable("error occurred"));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe((Consumer<List>) objects -> {
                    if (listener != null) {
                        listener.onQueryOver(objects);
                    }
                }, throwable -> {
                    // Auth-token errors reach the listener as they are; this query shows no auth
                    // popup.
                    if (listener != null) {
                        listener.onQueryError(throwable);
                    }
                });
    }

    /**
     * 查询未完成的止损止盈单
     */
    @SuppressWarnings("unchecked")
    public void queryUnDoneZSZY(final OnQueryInterface listener, final String type) {
        final BasicUserInfo myUserInfo = getUser();
        if (myUserInfo == null || TextUtils.isEmpty(myUserInfo.bindId)) {
            return;
        }
        Observable.create((ObservableOnSubscribe<JSONArray>) emitter -> {
                    try {
                        JSONObject jsonContai = sendRequest(CloudTradeInterface.getAllUnDoneList(type), null, "get", emitter, myUserInfo);
                        // On a failed request sendRequest has already emitted an error, so this
                        // onComplete is ignored.
                        if (jsonContai == null) {
                            emitter.onComplete();
                            return;
                        }
                        jsonContai = (JSONObject) jsonContai.get("result");
                        if (jsonContai == null) {
                            emitter.onComplete();
                            return;
                        }
                        JSONArray jsonArray = (JSONArray) jsonContai.get("list");
                        if (jsonArray == null) {
                            emitter.onComplete();
                            return;
                        }
                        if (jsonArray.size() < 1) {
                            emitter.onNext(jsonArray);
                            emitter.onComplete();
                            return;
                        }
                        emitter.onNext(jsonArray);
                        emitter.onComplete();
                    } catch (Exception ex) {
                        emitter.onError(new Throwable("error occurred"));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe((Consumer<JSONArray>) objects -> {
                    if (listener != null) {
                        listener.onQueryOver(objects);
                    }
                }, throwable -> {
                    // Auth-token errors open the auth popup and are not passed to the listener.
                    if (throwable instanceof AuthTokenException) {
                        showAuthErrorMessage(throwable.getMessage());
                    } else if (listener != null) {
                        listener.onQueryError(throwable);
                    }
                });
    }

    public interface OnQueryBoundAccountError {
        /**
         * Receives the isReady value given to startBindingAccount.
         */
        void onQueryError(boolean times);
    }

    public interface OnQueryInterface {
        void onQueryOver(List<Object> list);

        void onQueryError(Throwable throwable);
    }

    /**
     * Synchronized on the manager. If no record matches the triple, nothing happens.
     */
    private synchronized void updateBindStatus(String tradeAccount, String loginType, String type, int bindStatus) {
        BasicUserInfo userInfo = findUser(tradeAccount, loginType, type);
        if (userInfo == null) return;
        userInfo.bindStatus = bindStatus;
    }

    /**
     * Hands the key bytes (platform default charset) to the trade service for the record's
     * connection id and reads back the encrypted password. Example: if the first call returns 40,
     * a 41-byte buffer is filled and all 41 bytes become pwd. If it returns 0 or less, pwd is
     * decoded from the untouched 255 zero bytes, which verifyPublicKey then rejects as empty.
     */
    private void encryptPassword(BasicUserInfo userInfo, JSONObject object) {
        String keyStr = object.getAsString("publicKey");
        int bytes1 = keyStr.getBytes().length;
        byte[] keyBytes = keyStr.getBytes();
        tradeService.WTSetPubKey(userInfo.tradeCid, keyBytes, bytes1);
        byte[] pwdBuff = new byte[255];
        int pwdLen = tradeService.WTGetEncryptPwd(userInfo.tradeCid, pwdBuff, 255);
        if (pwdLen > 0) {
            pwdBuff = new byte[pwdLen + 1];
            tradeService.WTGetEncryptPwd(userInfo.tradeCid, pwdBuff, pwdBuff.length);
        }
        userInfo.pwd = new String(pwdBuff);
    }

    /**
     * The map lookup uses loginType exactly; the loop then compares all three fields ignoring
     * case. Returns the first match or null.
     */
    private BasicUserInfo findUser(String tradeAccount, String loginType, String type) {
        LinkedHashSet<BasicUserInfo> list = userInfoMap.get(loginType);
        if (PbCloudUtils.isEmpty(list)) {
            return null;
        }
        Iterator<BasicUserInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            BasicUserInfo obj = iterator.next();
            if (obj.tradeAccount.equalsIgnoreCase(tradeAccount) && obj.loginType.equalsIgnoreCase(loginType) && obj.type.equalsIgnoreCase(type)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Maps any object with the same three fields, such as a parcelled copy from the popup, back to
     * the stored record.
     */
    private BasicUserInfo findUserByInfo(BasicUserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        return findUser(userInfo.tradeAccount, userInfo.loginType, userInfo.type);
    }

    /**
     * The record travels as a Parcelable extra, so the popup gets a copy; callbacks that receive
     * it look up the stored record by key. The Intent action is the popup's class name, and it
     * runs as a new task kept out of recents.
     */
    private void showBindDialog(boolean isReplace, String bindId, String dialogContent, @Nullable String positiveContent, BasicUserInfo info) {
        if (popupActivity == null) return;
        Intent intent = new Intent();
        Context context = PbGlobalData.getInstance().getContext();
        intent.setClass(context, popupActivity);
        if (!TextUtils.isEmpty(dialogContent)) {
            intent.putExtra("dialog_content", dialogContent);
        }
        if (!TextUtils.isEmpty(positiveContent)) {
            intent.putExtra("positive_btn_content", positiveContent);
        }
        intent.putExtra("isReplace", isReplace);
        if (bindId != null) intent.putExtra(BINDID, bindId);
        intent.setAction(popupActivity.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("current_user_info", info);
        context.startActivity(intent);

    }

    /**
     * Replace deletes the old binding first, then binds on success; otherwise the current account
     * is bound directly.
     */
    public void onUserConfirmBind(boolean isReplace, BasicUserInfo object, String bindID) {
        if (isReplace) {
            unboundAccount(object, bindID);
        } else {
            bindAccount(object);
        }
    }

    private void emitAuthError(ObservableEmitter emitter, String message) {
        emitter.onError(new AuthTokenException(message));
    }

    /**
     * After a successful delete, onNext calls bindAccount on the main thread. bindAccount only
     * schedules its work, so the unbind toast from onComplete appears before binding finishes. A
     * failed delete stops the chain and binds nothing.
     */
    public void unboundAccount(BasicUserInfo info, String bindID) {
        if (info == null) return;
        Observable.create((ObservableOnSubscribe<BasicUserInfo>) emitter -> {
                    JSONObject jsonObject = sendRequest(CloudTradeInterface.deleteBinding(bindID), null, "delete", emitter, info);
                    if (jsonObject == null) return;
                    emitter.onNext(info);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.from(unbindExecutor))
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe((Consumer<BasicUserInfo>) this::bindAccount, e -> {
                    dismissProgress();
                    if (e instanceof AuthTokenException) {
                        showAuthErrorMessage(e.getMessage());
                    } else if (!TextUtils.isEmpty(e.getMessage())) {
                        showErrorMessage(e.getMessage());
                        PbLog.e(e.getMessage());
                    }
                }, () -> Toast.makeText(PbGlobalData.getInstance().getContext(), "解绑成功", Toast.LENGTH_SHORT).show());
    }

    /**
     * Posts a new binding for the record, and stores the returned bindID on the stored record with
     * status BINDED_STATUS. A reply without bindID ends in GET_EMPTY_BINDID. Only onComplete
     * carries success, so the onNext consumer is empty.
     */
    private void bindAccount(BasicUserInfo info) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    updateBindStatus(info, BindStatus.BIND_IN_PROCESS);
                    JSONObject jsonObject = sendRequest(CloudTradeInterface.postBinding(), CloudTradeInterface.getBindingParam(info), "post", emitter, info);
                    if (jsonObject == null) return;
                    String id = jsonObject.getAsString(BINDID);
                    if (TextUtils.isEmpty(id)) {
                        updateBindStatus(info, BindStatus.GET_EMPTY_BINDID);
                        emitter.onError(new Throwable("绑定错误:bindID is empty"));
                        return;
                    }
                    updateBindStatus(info, BindStatus.BINDED_STATUS);
                    setBindId(info, id);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.from(unbindExecutor))
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe((Consumer<String>) s -> {
                }, e -> {
                    dismissProgress();
                    if (e instanceof AuthTokenException) {
                        showAuthErrorMessage(e.getMessage());
                    } else if (!TextUtils.isEmpty(e.getMessage())) {
                        showErrorMessage(e.getMessage());
                        PbLog.e(e.getMessage());
                    }
                }, () -> {
                    Toast.makeText(PbGlobalData.getInstance().getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    if (bindListener == null) return;
                    bindListener.onBindingComplete();
                    bindListener = null;
                });
    }

    @SuppressWarnings("ConstantConditions")
    private void setBindId(BasicUserInfo info, String bindId) {
        BasicUserInfo userInfo = findUserByInfo(info);
        if (userInfo == null) {
            return;
        }
        userInfo.bindId = bindId;
    }

    /**
     * Queued on bindExecutor, so it runs in order with pending binding checks. It clears bindId
     * and sets USER_CANCEL, but leaves isUserCanceled unchanged.
     */
    public void onSuccessfulUnbound(String loginType, String type, String tradeAccount) {
        bindExecutor.execute(() -> {
            BasicUserInfo userByInfo = findUser(tradeAccount, loginType, type);
            if (userByInfo == null) return;
            userByInfo.bindId = "";
            userByInfo.bindStatus = BindStatus.USER_CANCEL;
        });
    }

    /**
     * Returns null when no trading user is signed in, or when no record exists for that user's
     * triple.
     */
    public BasicUserInfo getUser() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        return findUser(currentUser.getAccount(), currentUser.getLoginType(), currentUser.getAccountType());
    }

    /**
     * Closes the progress screen even when info is null.
     */
    public void onUserCancel(BasicUserInfo info) {
        dismissProgress();
        if (info == null) return;
        // Marks the parcelled copy and the stored user found by key.
        info.isUserCanceled = true;
        BasicUserInfo stored = findUserByInfo(info);
        if (stored != null) stored.isUserCanceled = true;
        updateBindStatus(info, BindStatus.USER_CANCEL);
    }

    private boolean isVisitor() {
        return PbRegisterDataManager.getInstance().isVisitorWithoutToken();
    }

    public boolean isCloudActivated() {
        return cloudActivated;
    }

    /**
     * Returns the current user's bindId, not the record's id field.
     */
    public String getUserId() {
        return getUserId(PbJYDataManager.getInstance().getCurrentUser().getAccount()
                , PbJYDataManager.getInstance().getCurrentUser().getLoginType()
                , PbJYDataManager.getInstance().getCurrentUser().getAccountType());
    }

    /**
     * Falls back to the placeholder when no record exists. A record that was never bound returns a
     * null bindId.
     */
    public String getUserId(String account, String loginType, String type) {
        BasicUserInfo userByInfo = findUser(account, loginType, type);
        if (userByInfo == null) {
            return placeholder;
        }
        return userByInfo.bindId;
    }

    /**
     * A null current user gives a null loginType, but getBindStatus returns NO_TRADER_LOGIN before
     * the map is read.
     */
    public synchronized int getBindStatus() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        return getBindStatus(currentUser == null ? null : currentUser.getLoginType());
    }

    /**
     * Checks run in this order: visitor, no trading user, empty set, matching record, not found.
     * The argument only picks which set to search. Matching is against the current trading user,
     * so passing another login type normally gives USER_NOT_IN_MAP.
     */
    public synchronized int getBindStatus(String loginType) {
        if (isVisitor()) {
            return BindStatus.VISITOR_NO_TOKEN;
        }
        PbUser tradeUser = PbJYDataManager.getInstance().getCurrentUser();
        if (tradeUser == null) {
            return BindStatus.NO_TRADER_LOGIN;
        }
        LinkedHashSet<BasicUserInfo> userInfos = getUsersOfLoginType(loginType);
        if (PbCloudUtils.isEmpty(userInfos)) {
            return BindStatus.USER_MAP_EMPTY;
        }
        Iterator<BasicUserInfo> iterator = userInfos.iterator();
        while (iterator.hasNext()) {
            BasicUserInfo tempInfo = iterator.next();
            if (tempInfo == null) continue;
            if (tradeUser.getAccountType().equalsIgnoreCase(tempInfo.type)
                    && tradeUser.getAccount().equalsIgnoreCase(tempInfo.tradeAccount)
                    && tradeUser.getLoginType().equalsIgnoreCase(tempInfo.loginType)) {
                return tempInfo.bindStatus;
            }
        }
        return BindStatus.USER_NOT_IN_MAP;
    }

    /**
     * Returns the live set held in the map, or null if the login type has none.
     */
    public LinkedHashSet<BasicUserInfo> getUsersOfLoginType(String loginType) {
        return userInfoMap.get(loginType);
    }

    /**
     * A null info is ignored. The update goes through the key lookup, so the stored record changes
     * even when info is a copy.
     */
    private synchronized void updateBindStatus(BasicUserInfo info, int bindStatus) {
        if (info == null) return;
        updateBindStatus(info.tradeAccount, info.loginType, info.type, bindStatus);
    }

    /**
     * Builds a record from global certify data and the current trading user. Without a current
     * user, the strings become empty and the record is filed under an empty login type. The
     * password starts as the placeholder until encryptPassword fills it.
     */
    private void registerUser() {
        String pobousrid = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        String org = PbGlobalData.getInstance().getJGID();
        String phone = PbGlobalData.getInstance().getLoginName();
        String os = PbGlobalData.getInstance().getAndroidInfo();
        PbUser tempCurUser = PbJYDataManager.getInstance().getCurrentUser();
        String loginType = tempCurUser == null ? "" : tempCurUser.getLoginType();
        String account = tempCurUser == null ? "" : tempCurUser.getAccount();
        String account_type = tempCurUser == null ? "" : tempCurUser.getAccountType();
        int tradeCid = PbJYDataManager.getInstance().getCurrentCid();
        String seatNumber = tempCurUser == null ? "" : tempCurUser.getXwlb();
        BasicUserInfo info = new BasicUserInfo(token, org, pobousrid, phone, os, loginType, account, account_type, tradeCid, placeholder, seatNumber);
        LinkedHashSet<BasicUserInfo> userInfos = userInfoMap.get(loginType);
        if (userInfos == null) {
            userInfos = new LinkedHashSet<>();
            userInfoMap.put(loginType, userInfos);
        }
        // Remove then add is needed: add() on a LinkedHashSet keeps the old equal element, so this
        // swaps in fresh token and cid and drops the previous bindId and status; the cancel flag
        // is carried over.
        if (userInfos.contains(info)) {
            BasicUserInfo previous = findUserByInfo(info);
            if (previous != null && previous.equals(info)) info.isUserCanceled = previous.isUserCanceled;
            userInfos.remove(info);
        }
        userInfos.add(info);
    }

    /**
     * Creates the folder if it is missing and overwrites a file of that name. The writer is closed
     * in finally even when writing fails.
     */
    private void writeDebugLog(String templateName, String templateContent) {
        String folderPath = PbFileService.getSDCardDirectory() + "/PbMobile/CloudTradeDebug/";
        File templateFolder = new File(folderPath);
        if (!templateFolder.exists()) {
            templateFolder.mkdirs();
        }
        File templateFile = new File(templateFolder, templateName + ".txt");
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(templateFile));
            char[] charArray = templateContent.toCharArray();
            for (char c : charArray) {
                bufferedWriter.append(c);
            }
            bufferedWriter.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            PbCloudUtils.close(bufferedWriter);
        }
    }

    /**
     * Identity is the loginType, tradeAccount and type triple, used by both equals and hashCode.
     * All other fields are mutable state that the manager updates in place on the stored record.
     */
    public static class BasicUserInfo implements Parcelable {
        public String pwd;
        public String seatNumber;
        public String bindId;
        public int tradeCid;
        public String token;
        public String orgCode;
        public String id;
        public String marketAccount;
        public String os;
        public String loginType;
        public String tradeAccount;
        public String type;
        public boolean isUserCanceled;
        public boolean isBoundSuccessful = false;
        /**
         * Private, but the outer manager reads and writes it directly, as Java allows for nested
         * classes.
         */
        private int bindStatus = BindStatus.USER_CANCEL;

        /**
         * Reads fields in exactly the order writeToParcel writes them; a new field must be added
         * at the same position in both.
         */
        protected BasicUserInfo(Parcel in) {
            isBoundSuccessful = in.readByte() != 0;
            bindStatus = in.readInt();
            pwd = in.readString();
            seatNumber = in.readString();
            bindId = in.readString();
            tradeCid = in.readInt();
            token = in.readString();
            orgCode = in.readString();
            id = in.readString();
            marketAccount = in.readString();
            os = in.readString();
            loginType = in.readString();
            tradeAccount = in.readString();
            type = in.readString();
            isUserCanceled = in.readByte() != 0;
        }

        BasicUserInfo(String token, String org, String pobousrid, String phone, String os, String loginType, String account, String account_type, int tradeCid, String pwd, String seatNumber) {
            this.token = token;
            this.orgCode = org;
            this.id = pobousrid;
            this.marketAccount = phone;
            this.os = os;
            this.loginType = loginType;
            this.tradeAccount = account;
            this.type = account_type;
            this.tradeCid = tradeCid;
            this.pwd = pwd;
            this.seatNumber = seatNumber;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isBoundSuccessful ? 1 : 0));
            dest.writeInt(bindStatus);
            dest.writeString(pwd);
            dest.writeString(seatNumber);
            dest.writeString(bindId);
            dest.writeInt(tradeCid);
            dest.writeString(token);
            dest.writeString(orgCode);
            dest.writeString(id);
            dest.writeString(marketAccount);
            dest.writeString(os);
            dest.writeString(loginType);
            dest.writeString(tradeAccount);
            dest.writeString(type);
            dest.writeByte((byte) (isUserCanceled ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this to rebuild the copy the popup receives from the Intent extra.
         */
        public static final Creator<BasicUserInfo> CREATOR = new Creator<BasicUserInfo>() {
            @Override
            public BasicUserInfo createFromParcel(Parcel in) {
                return new BasicUserInfo(in);
            }

            @Override
            public BasicUserInfo[] newArray(int size) {
                return new BasicUserInfo[size];
            }
        };

        /**
         * Compares case-sensitively, while findUser matches ignoring case. A null key field throws
         * here.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BasicUserInfo that = (BasicUserInfo) o;
            return loginType.equals(that.loginType) && tradeAccount.equals(that.tradeAccount) && type.equals(that.type);
        }

        /**
         * Combines the same three fields as equals, so records with the same triple collide in the
         * LinkedHashSet as intended.
         */
        @Override
        public int hashCode() {
            int result = loginType.hashCode();
            result = 31 * result + tradeAccount.hashCode();
            result = 31 * result + type.hashCode();
            return result;
        }

        /**
         * Leaves out bindStatus, isUserCanceled and isBoundSuccessful.
         */
        @Override
        public String toString() {
            return "BasicUserInfo{" +
                    "pwd='" + pwd + '\'' +
                    ", seatNumber='" + seatNumber + '\'' +
                    ", bindId='" + bindId + '\'' +
                    ", tradeCid=" + tradeCid +
                    ", token='" + token + '\'' +
                    ", orgCode='" + orgCode + '\'' +
                    ", id='" + id + '\'' +
                    ", marketAccount='" + marketAccount + '\'' +
                    ", os='" + os + '\'' +
                    ", loginType='" + loginType + '\'' +
                    ", tradeAccount='" + tradeAccount + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
