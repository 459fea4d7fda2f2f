/*
 * Runs a chain of trade requests and prompts for an account after login, which covers a notice
 * acknowledgement, the evaluation record, risk-level and supplement prompts, a level confirmation,
 * an agreement notice and an ID-expiry notice. startProcessEligibility sends the first request
 * after one second, and after that the flow moves only through processMsg. processMsg routes each
 * reply by function number to a handler, and that handler either shows a dialog or sends the next
 * request, so the request → reply → dialog → request loop continues until a branch clears
 * mProcessing. Most query requests arm a 15-second timer that ends the flow if no reply cancels
 * it. onActivityResult picks the flow up again after the in-app evaluation page returns.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 功能：处理投资者权限管理、风险承受能力评测流程
 */
public class PbEligibilityManager {

    private static final String TAG = "PbEligibilityManager";
    /**
     * Multiplied by 1000L in startResponseTimeout, so this gives a 15000 ms delay.
     */
    private static final int REQUEST_TIMEOUT_SEC = 15;
    /**
     * 投资者权限管理 单例
     */
    private static PbEligibilityManager instance;
    /**
     * 发起者页面id
     */
    private int mCallerPageId;
    /**
     * 当前页面id
     */
    private int mCurrentPageId;
    /**
     * 交易账户 id
     */
    private int mCid;
    /**
     * 交易请求服务
     */
    private PbTradeRequestService mTradeService;
    /**
     * 各请求的返回值
     */
    private int[] mRequestResults;

    /**
     * Holds at most one pending timeout. startResponseTimeout replaces it, and
     * cancelResponseTimeout cancels it and sets it to null.
     */
    private Timer mTimeoutTimer;

    private boolean mTimeoutReady = true;
    /**
     * 是否正在处理风险评测内容
     */
    private boolean mProcessing;

    /**
     * The single worker thread runs the notice acknowledgement and the follow-up query in order,
     * off the dialog click thread.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set from key "574" of the evaluation record. It is kept so the reminder dialog can format it
     * into its text.
     */
    private String mRiskDescription;
    /**
     * 退出代码
     */
    private String mForceQuitCode;
    /**
     * 投资协议代码
     */
    private String mInvestAgreementCode;

    /**
     * These are risk-level thresholds chosen by login type "0", "5" and "6" in checkRiskLevel.
     * Each defaults to 2 when the config has no value.
     */
    private int mLowestStockLevel;
    private int mLowestRzrqLevel;
    private int mLowestOptionLevel;

    /**
     * These hold dialog texts read once from the config. They start empty and stay empty when the
     * key is absent.
     */
    private String mRiskNoLevelText = "";
    private String mRiskLowLevelText = "";
    private String mRiskPastText = "";
    private String mRiskConfirmText = "";

    /**
     * Chooses the first request: 1 sends 20010 and 0 sends 6406. Any other value sends nothing and
     * leaves mProcessing true.
     */
    private int mRiskSupportMode = 1;
    /**
     * Creates the single instance lazily on the first call. The constructor reads the trade module
     * and the config at that moment.
     */
    public static PbEligibilityManager getInstance() {
        if (instance == null) {
            instance = new PbEligibilityManager();
        }
        return instance;
    }

    /**
     * Gets the trade request service from the platform controller's "PbModuleTrade" module. Every
     * request in this flow goes through that service.
     */
    private PbEligibilityManager() {
        PbModuleObject tradeObj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeObj);
        mTradeService = (PbTradeRequestService) tradeObj.mModuleObj;
        // Four slots keep the send results of 20001, 20004, 6406 and 20007, in that order.
        mRequestResults = new int[4];
        loadRiskConfig();
    }

    /**
     * Reads every value from the "Appropriate" section of the trade config. Changes to the config
     * after the instance exists are not reloaded.
     */
    private void loadRiskConfig() {
        PbIniFile tradeCfg = PbGlobalData.getInstance().getTradeCfgIni();
        mLowestStockLevel = tradeCfg.ReadInt("Appropriate", "LowestPJDJStock", 2);
        mLowestRzrqLevel = tradeCfg.ReadInt("Appropriate", "LowestPJDJRZRQ", 2);
        mLowestOptionLevel = tradeCfg.ReadInt("Appropriate", "LowestPJDJOption", 2);

        String rawRiskNoLevel = tradeCfg.ReadString("Appropriate",
                "RiskNoLevelOrPast", "");
        mRiskNoLevelText = replaceEscapedNewlines(rawRiskNoLevel);

        String rawRiskLowLevel = tradeCfg.ReadString("Appropriate",
                "RiskLowLevel", "");
        mRiskLowLevelText = replaceEscapedNewlines(rawRiskLowLevel);

        String rawRiskPast = tradeCfg.ReadString("Appropriate",
                "RiskLevelWillPast", "");
        mRiskPastText = replaceEscapedNewlines(rawRiskPast);

        String rawRiskConfirm = tradeCfg.ReadString("Appropriate",
                "RiskNeedConfirm", "");
        mRiskConfirmText = replaceEscapedNewlines(rawRiskConfirm);

        mRiskSupportMode = tradeCfg.ReadInt("Appropriate",
                "RiskSupport", 1);
    }

    /**
     * INI values keep a newline as the two characters backslash and n. This turns each pair into a
     * real newline, so "a\nb" typed in the file shows as two lines.
     */
    private String replaceEscapedNewlines(String input) {
        if (input.contains("\\n")) {
            return input.replace("\\n", "\n");
        }
        return input;
    }

    /**
     * Each reply must pass several gates before it is handled: the flow is active, a bundle is
     * present, trade data exists for mCid and is logged in, msg.what is 1000, moduleId is 90002,
     * the user found by reservId has login type "0", "5" or "6", and "jData" is present.
     */
    public void processMsg(Message msg) {
        // Once a timeout or a final branch clears this flag, every later reply is dropped here.
        if (!mProcessing) {
            return;
        }
        Bundle data = msg.getData();
        if (null == data) {
            return;
        }
        int nFuncNo = data.getInt("functionNO");
        data.getInt("requestNO");
        int moduleId = data.getInt("moduleId");
        int reservId = data.getInt("reservId");
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(mCid);
        if (tradeData == null) {
            return;
        }
        if (!tradeData.mTradeLoginFlag) {
            return;
        }
        // The user is looked up by reservId, which may differ from mCid. That id is also the one
        // passed on to the handlers as cid.
        PbUser user = PbJYDataManager.getInstance().getUserByCid(reservId);
        if (msg.what == 1000) {
            if (moduleId == 90002) {
                if (user == null) {
                    return;
                }
                String strLoginType = user.getLoginType();
                if (!"0".equalsIgnoreCase(strLoginType)
                        && !"5".equalsIgnoreCase(strLoginType)
                        && !"6".equalsIgnoreCase(strLoginType)) {
                    return;
                }
                Serializable dataSet = data.getSerializable("jData");
                if (dataSet == null) {
                    return;
                }
                // Key "1" holds the error number. Any negative value counts as a failure in the
                // branches below.
                int errorNo = PbSTD.StringToInt(((JSONObject) dataSet).getAsString("1"));

                // Handles the 20010 reply. If the reply is empty or failed, the flow skips
                // straight to the 20001 query. Otherwise only the first row is shown in the notice
                // dialog.
                if (nFuncNo == 20010) {
                    cancelResponseTimeout();
                    JSONArray dataArray = (JSONArray) ((JSONObject) dataSet).get("data");
                    // The empty check runs before the error check, so an empty result is treated
                    // like a failure and also falls through to 20001.
                    if (dataArray == null || dataArray.isEmpty()) {
                        requestEligibilityQuery();
                        return;
                    }
                    if (errorNo < 0) {
                        requestEligibilityQuery();
                        return;
                    } else {
                        showInadequacyDialog((JSONObject) dataArray.get(0), reservId);
                    }
                } else if (nFuncNo == 20001) {
                    // Handles the 20001 reply. A failed or empty reply ends the whole flow instead
                    // of moving on.
                    cancelResponseTimeout();
                    if (errorNo < 0) {
                        setProcessing(false);
                        return;
                    }
                    JSONArray dataArray2 = (JSONArray) ((JSONObject) dataSet).get("data");
                    if (dataArray2 == null || dataArray2.isEmpty()) {
                        setProcessing(false);
                        return;
                    }
                    handleRiskEvaluation((JSONObject) dataArray2.get(0), reservId);
                } else if (nFuncNo == 6406) {
                    // Handles the 6406 reply. The first row decides whether the ID-expiry dialog
                    // appears, and every path out of that dialog ends the flow.
                    cancelResponseTimeout();
                    if (errorNo < 0) {
                        setProcessing(false);
                        return;
                    }
                    JSONArray dataSet2 = (JSONArray) ((JSONObject) dataSet).get("data");
                    if (dataSet2 == null || dataSet2.isEmpty()) {
                        setProcessing(false);
                        return;
                    }
                    showIdExpiryDialog((JSONObject) dataSet2.get(0), reservId);
                } else if (nFuncNo == 20007) {
                    // Handles the 20007 reply. A failure moves on to 9134, so a missing level list
                    // does not stop the flow.
                    cancelResponseTimeout();
                    JSONArray dataSet3 = (JSONArray) ((JSONObject) dataSet).get("data");
                    if (Utils.isEmpty(dataSet3) || errorNo < 0) {
                        // 查询数据失败
                        requestRiskStatus();
                        return;
                    }
                    handleRiskLevelResponse(dataSet3, reservId);
                } else if (nFuncNo == 20008) {
                    // The content of the 20008 reply is not examined. Any 20008 reply moves on to
                    // the 9134 query.
                    cancelResponseTimeout();
                    // 确认完风险信息，查询一下当前适当性状态
                    requestRiskStatus();
                } else if (nFuncNo == 9134) {
                    // Handles the 9134 reply. A failure goes to 6406 and success shows the notice
                    // dialog, so both paths end at the ID-expiry check.
                    cancelResponseTimeout();
                    JSONArray dataSet4 = (JSONArray) ((JSONObject) dataSet).get("data");
                    if (Utils.isEmpty(dataSet4) || errorNo < 0) {
                        // 查询数据失败
                        requestSuitabilityCheck();
                        return;
                    }
                    showTzxxNotice(dataSet4, reservId);
                }
            }
        }

    }

    /**
     * Key "974" of the first row decides whether confirmation is needed. For example, empty, "0"
     * or "1" skip to 9134, while "2" opens the confirmation dialog.
     */
    private void handleRiskLevelResponse(@NonNull JSONArray dataArray, int reservId) {
        int needCheck = 1;
        String riskCheck = ((JSONObject) dataArray.get(0)).getAsString("974");
        if (TextUtils.isEmpty(riskCheck) || "1".equals(riskCheck) || "0".equals(riskCheck)) {
            // 不需要风险确认
            needCheck = 0;
        }
        if (0 == needCheck) {
            requestRiskStatus();
            return;
        }

        showRiskConfirmDialog(dataArray);
    }

    /**
     * Joins the text of every row with no separator. Rows that are null or have an empty "972" are
     * skipped.
     */
    private void showRiskConfirmDialog(@NonNull JSONArray dataArray) {
        StringBuilder riskInfo = new StringBuilder();
        for (Object object : dataArray) {
            JSONObject jRiskLevel = (JSONObject) object;
            if (null == jRiskLevel) continue;
            String strRiskInfo = jRiskLevel.getAsString("972");
            if (TextUtils.isEmpty(strRiskInfo)) continue;
            riskInfo.append(strRiskInfo);
        }
        // The level sent back on confirm comes only from the first row, even when several rows
        // supplied text.
        String riskLevel = ((JSONObject) dataArray.get(0)).getAsString("973");
        Activity cur = PbActivityStack.getInstance().currentActivity();
        // With no current activity, the method returns without showing a dialog or sending a
        // request.
        if (cur == null) {
            return;
        }
        RiskPromptDialog dialog = new RiskPromptDialog(cur);
        dialog.dialogContent.set(buildRiskText(riskInfo));
        dialog.dialogTitle.set("越级交易风险确认书");
        // Declining sends 9134. Confirming sends 20008, and its reply also leads to 9134.
        dialog.setOnNegativeBtnClicked(v -> requestRiskStatus()).setOnPositiveBtnClicked(v -> {
            submitRiskConfirmation(riskLevel, riskInfo.toString());
        }).show();
    }

    /**
     * 投资者需要提交风险等级信息
     */
    private void submitRiskConfirmation(String riskLevel, String riskContent) {
        // The confirmation sends back the exact text that was shown, together with the level taken
        // from the first row.
        JSONObject data = new JSONObject();
        data.put("972", riskContent);
        data.put("973", riskLevel);
        mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 20008, data.toJSONString());
    }

    /**
     * 适当性弹框的触发逻辑
     */
    public void startProcessEligibility(int cid) {
        // The reset runs before the cid check, so an invalid cid still clears the state of any
        // earlier flow.
        resetRequestState();
        mCid = cid;
        // A cid of 0 or less leaves the flow inactive, and processMsg then ignores all replies.
        if (mCid <= 0) {
            return;
        }
        setProcessing(true);
        // A new Timer thread is created for each start. After 1000 ms it reads the top page ids
        // and sends the first request on that thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                refreshTopPageIds();
                // The 20010 branch does not arm the response timeout. Only the 6406 branch goes
                // through requestSuitabilityCheck, which does.
                if (mRiskSupportMode == 1) {
                    requestRiskEvaluation();
                } else if (mRiskSupportMode == 0) {
                    requestSuitabilityCheck();
                }
            }
        }, /* 延时1秒 */ 1000);

    }

    /**
     * The reply arrives in processMsg under nFuncNo 20010.
     */
    private void requestRiskEvaluation() {
        mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 20010, "");

    }

    /**
     * Keys "233", "234" and "243" must all be non-empty. Otherwise, or when no activity is
     * available, the flow goes on to 20001 with no dialog. The dialog shows key "243" as HTML
     * under a fixed title, not the text of "234".
     */
    private void showInadequacyDialog(JSONObject report, int reservId) {
        String jpushId = report.getAsString("233");
        String title = report.getAsString("234");
        String content = report.getAsString("243");

        if (TextUtils.isEmpty(jpushId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            requestEligibilityQuery();
            return;
        }

        Activity cur = PbActivityStack.getInstance().currentActivity();
        if (cur == null) {
            requestEligibilityQuery();
            return;
        }
        PbInadequecyDialog dialog = new PbInadequecyDialog(cur);
        dialog.dialogContent.setText(Html.fromHtml(content));
        dialog.dialogTitle.setText("温馨提示");
        // The dialog cannot be dismissed, so the positive button is the only way forward. It sends
        // 20011 with "233", "243" and "362"="1", then sends 20001, both on the executor thread.
        dialog.setOnPositiveBtnClicked(v -> mExecutor.execute(() -> {
            JSONObject data = new JSONObject();
            data.put("233", jpushId);
            data.put("243", content);
            data.put("362", "1");
            mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 20011, data.toJSONString());
            requestEligibilityQuery();
        })).setCancelable(false).setCanceledOnTouchOutside(false).show();
    }

    /**
     * Clears all four send results and ends any active flow before a new one starts.
     */
    private void resetRequestState() {
        mCid = 0;
        mRequestResults[0] = 0;
        mRequestResults[1] = 0;
        mRequestResults[2] = 0;
        mRequestResults[3] = 0;
        // 本地标记
        setProcessing(false);
        mTimeoutReady = true;
    }

    private void setProcessing(boolean processing) {
        mProcessing = processing;
    }

    /**
     * 当前顶页 id 会实时变化，此数据给交易响应回来的时候使用
     */
    private void refreshTopPageIds() {
        // Both page ids are read from the UI manager's top page. Every later request sends these
        // ids, so they are captured once, after the one-second delay.
        if (mProcessing) {
            final int id = PbUIManager.getInstance().getTopPageId();
            mCallerPageId = id;
            final int topPageId = PbUIManager.getInstance().getTopPageId();
            mCurrentPageId = topPageId == id ? topPageId : topPageId;
        }
    }

    /**
     * 查询评测资料
     */
    private void requestEligibilityQuery() {
        // The send result is kept in slot 0. The timeout is armed after the send.
        mRequestResults[0] = mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 20001, "");
        startResponseTimeout();
    }

    /**
     * Renders the text as HTML only when the whole trimmed string fits the open-tag … close-tag
     * shape. For example, "<b>x</b>" is rendered as HTML and "x" stays plain. With default regex
     * flags "." does not match a newline, so multi-line text stays plain.
     */
    private CharSequence buildRiskText(StringBuilder info) {
        String riskStr = info.toString().trim();
        // Pattern.matches must match the entire string, not just part of it.
        if (Pattern.matches("<.*>.*</.*>", riskStr)) {
            return Html.fromHtml(riskStr);
        }
        return riskStr;
    }


    /**
     * Sends 20004 with keys "937", "938", "362" (either "1" or "0") and "190". The caller moves on
     * at once without waiting for this reply.
     */
    private void submitRiskDecision(String riskLevel, String ignoreRisk, boolean isAgree, String riskInfo) {
        JSONObject req = new JSONObject();
        req.put("937", riskLevel);
        req.put("938", ignoreRisk);
        req.put("362", isAgree ? "1" : "0");
        req.put("190", riskInfo);
        String dataStr = req.toJSONString();
        // The send result is stored in slot 1 and is not read anywhere in this file.
        mRequestResults[1] = mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 20004, dataStr);
    }


    /**
     * Its reply is handled under 9134 in processMsg, which shows the agreement notice or falls
     * back to 6406.
     */
    private void requestRiskStatus() {
        mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 9134, "");
        startResponseTimeout();
    }

    /**
     * Sends 9135 with "362" as "1" or "0". processMsg has no branch for 9135, so the flow
     * continues without its reply.
     */
    private void submitRiskAgreement(boolean isAgree) {
        JSONObject req = new JSONObject();
        req.put("362", isAgree ? "1" : "0");
        String dataStr = req.toJSONString();
        mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 9135, dataStr);
    }

    /**
     * This is the last query of the chain. Its reply leads to the ID-expiry check, and every
     * branch of that check ends the flow.
     */
    private void requestSuitabilityCheck() {
        mRequestResults[2] = mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 6406, "");
        startResponseTimeout();
    }


    /**
     * Only one timeout is pending at a time. A new request replaces the timer of the previous one.
     */
    private void startResponseTimeout() {
        cancelResponseTimeout();
        mTimeoutReady = false;
        mTimeoutTimer = new Timer();
        // When the delay runs out, the flow ends and later replies are dropped by processMsg.
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelResponseTimeout();
                // 中断当前流程
                setProcessing(false);
            }
        }, REQUEST_TIMEOUT_SEC * 1000L);
    }

    /**
     * Called at the top of each handled reply and before the evaluation page opens, so that user
     * time on a dialog or page does not end the flow.
     */
    private void cancelResponseTimeout() {
        mTimeoutReady = true;
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
        mTimeoutTimer = null;
    }

    /**
     * 处理评测资料查询结果
     */
    private void handleRiskEvaluation(JSONObject reportData, int cid) {
        // Three values are saved in fields first, because the dialogs and onActivityResult read
        // them later. These are the force-quit code from "957", the agreement code from "976" and
        // the description from "574".
        String riskComplete = reportData.getAsString("572");
        String riskInvalid = reportData.getAsString("672");
        mForceQuitCode = reportData.getAsString("957");
        String riskPrompt = reportData.getAsString("935");
        mInvestAgreementCode = reportData.getAsString("976");
        mRiskDescription = reportData.getAsString("574");
        // Key "935" equal to "1" skips every risk prompt and goes straight to the 6406 query.
        if (!TextUtils.isEmpty(riskPrompt) && riskPrompt.equals("1")) {
            requestSuitabilityCheck();
            return;
        }
        // 如果风险测评结果无效，直接显示风险测评弹框
        if (!TextUtils.isEmpty(riskInvalid) && (riskInvalid.equals("1") || riskInvalid.equals("3"))) {
            // 提示投资者选风评问卷/测评到期,提示请重新评测风评
            showRiskReminderDialog(cid, mForceQuitCode, mRiskDescription, REQUEST_CODE_RISK_TEST);
            return;
        }

        // Both branches call checkRiskLevel, so the value of "572" does not change the path taken
        // here.
        if (!"3".equals(riskComplete) && !"4".equals(riskComplete) && !"5".equals(riskComplete)) {
            checkRiskLevel(reportData, cid);
        } else {
            checkRiskLevel(reportData, cid);
        }
    }


    // 风险测评弹框
    private void showRiskReminderDialog(int cid, String quitCode, String strDescription, int requestCode) {
        // An empty configured text is replaced by a built-in message. When the text contains %s,
        // the description is formatted into it.
        String message = mRiskNoLevelText;
        if (TextUtils.isEmpty(mRiskNoLevelText)) {
            message = "您需要进行最新的\r\n适当性风险等级测评";
        }
        // The format call uses the configured text as its pattern, and the description fills the
        // %s.
        if (message.contains("%s")) {
            message = String.format(mRiskNoLevelText, strDescription);
        }

        Activity cur = PbActivityStack.getInstance().currentActivity();
        new NormalPromptDialog(cur).setContent(message).setCancelable(false).setCanceledOnTouchOutside(false)
                .setOnNegativeBtnClicked(v -> {
                    // 选择任务处理 ，不风评
                    if (Utils.forceQuit(quitCode)) {
                        // 结束当前流程
                        setProcessing(false);
                        // The force-quit check on the code saved from the evaluation record
                        // decides the branch: it either ends the flow and logs out, or goes on to
                        // 6406.
                        forceLogout(cid);
                    } else {
                        // 走适当性查询与判断流程
                        requestSuitabilityCheck();
                    }
                }).setOnPositiveBtnClicked(v -> {
                    // 选择任务处理 ，去风评
                    openRiskTestPage(requestCode);
                }).show();
    }

    // 进入风评页面
    private void openRiskTestPage(int requestCode) {
        // 风评/适当性确认不要走超时
        cancelResponseTimeout();
        // The response timeout was cancelled just above, so the flow waits for the page without a
        // time limit.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        String url = PbGlobalData.getInstance().getRiskTestUrl();
        // An empty configured URL opens the built-in web page for a result, and the flow resumes
        // in onActivityResult with requestCode. The host activity must forward that result to this
        // manager.
        if ("".equals(url)) {
            url = "web0/modules/PbRiskEvaluatingPage/page.html";
            final Intent goWebIntent = new Intent(activity, PbWebViewNoNativeTitleActivity.class);
            Bundle webViewData = new Bundle();
            webViewData.putString("url", url);
            goWebIntent.putExtras(webViewData);
            goWebIntent.putExtra("goback", "goback" + "=0");
            activity.startActivityForResult(goWebIntent, requestCode);
        } else {
            // A configured URL opens in an external viewer with no result to wait for, so 6406 is
            // sent at once.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            // 适当性查询与判断的具体流程
            requestSuitabilityCheck();
        }
    }

    /**
     * Does a full logout only when cid is the current account and a trade page is on top. In every
     * other case the account is logged out and removed without any change to navigation.
     */
    private void forceLogout(int cid) {
        if (PbJYDataManager.getInstance().getCurrentCid() == cid && PbHandler.isJYPage(PbUIManager.getInstance().getTopPageId())) {
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            int logoutCid = PbJYDataManager.getInstance().getCurrentCid();
            PbJYDataManager.getInstance().logoutAccount(logoutCid);
            PbJYDataManager.getInstance().clearCurrentCid();
            ProfitCheckManager.getInstance().clearContractMap();
            PbGlobalData.getInstance().removeCid(logoutCid);

            // The detail activity is finished. Any other activity is sent to page 802002 through a
            // UI command.
            if (PbActivityStack.getInstance().currentActivity() instanceof PbTradeDetailActivity) {
                PbActivityStack.getInstance().currentActivity().finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802002);
                PbUICommand uiCommand = new PbUICommand(802002, PbActivityStack.getInstance().currentActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(uiCommand);
            }
        } else {
            PbJYDataManager.getInstance().logoutAccount(cid);
            PbGlobalData.getInstance().removeCid(cid);
        }
    }

    /**
     * Chooses a threshold by login type and compares the level from key "572" against it. Then it
     * shows the supplement dialog, the low-level dialog or neither. The supplement dialog takes
     * priority.
     */
    private void checkRiskLevel(JSONObject reportData, int cid) {
        // This default applies when the user is missing or has a login type other than "0", "5" or
        // "6".
        String strLowestRiskLevel = "2";    // 最低可接受的风险等级
        PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
        if (user != null) {
            String strLoginType = user.getLoginType();
            if ("0".equalsIgnoreCase(strLoginType)) {
                strLowestRiskLevel = "" + mLowestStockLevel;
            } else if ("5".equalsIgnoreCase(strLoginType)) {
                strLowestRiskLevel = "" + mLowestRzrqLevel;
            } else if ("6".equalsIgnoreCase(strLoginType)) {
                strLowestRiskLevel = "" + mLowestOptionLevel;
            }
        }
        String strRiskLevel = reportData.getAsString("572");
        // An empty "572" counts as level 2. With the default threshold of 2 it is therefore
        // treated as low.
        int riskLevel = 2;
        if (!TextUtils.isEmpty(strRiskLevel)) {
            riskLevel = PbSTD.StringToInt(strRiskLevel);
        }

        reportData.getAsString("672");

        String strRepletionFlag = reportData.getAsString("937");
        String strRepletionObject = reportData.getAsString("938");
        reportData.getAsString("957");
        String strRiskDescription = reportData.getAsString("574");
        boolean isNeedRepletion = false;// 是否需要补充资料

        boolean isLowerLimit = false;
        // The check includes the threshold itself. For example, with threshold 2, levels 1 and 2
        // are low and level 3 is not.
        if (riskLevel <= PbSTD.StringToInt(strLowestRiskLevel)) {
            isLowerLimit = true;
        }
        // Key "937" must convert to exactly 1 to need the supplement dialog. Any other value, or
        // an empty one, does not.
        if (!TextUtils.isEmpty(strRepletionFlag) && 1 == (int) PbSTD.StringToValue(strRepletionFlag)) {
            isNeedRepletion = true;
        }

        final Activity cur = PbActivityStack.getInstance().currentActivity();

        // Confirm and refuse both send 20004 with the shown text and then continue to
        // handleEligibilityResult. Only the agree flag differs between them.
        if (isNeedRepletion) {
            String riskTexts = mRiskConfirmText;
            if (riskTexts.contains("%s")) {
                riskTexts = String.format(mRiskConfirmText, strRiskDescription);
            }
            final String confirmTexts = riskTexts;
            new PbAlertDialog(cur).builder().setMsg(confirmTexts).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", v -> {
                submitRiskDecision(strRepletionFlag, strRepletionObject, true,
                        confirmTexts);
                handleEligibilityResult(reportData, cid);
            }).setNegativeButton("拒绝", v -> {
                submitRiskDecision(strRepletionFlag, strRepletionObject, false, confirmTexts);
                handleEligibilityResult(reportData, cid);
            }).show();
        } else if (isLowerLimit) {    // 如果是低风险等级用户
            // This text is used without formatting, unlike the supplement text above.
            String riskTexts = mRiskLowLevelText;
            new PbAlertDialog(cur).builder().setMsg(riskTexts).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", v -> {
                submitRiskDecision(strRepletionFlag, strRepletionObject, true,
                        riskTexts);
                handleEligibilityResult(reportData, cid);
            }).setNegativeButton("拒绝", v -> {
                submitRiskDecision(strRepletionFlag, strRepletionObject,
                        false, riskTexts);
                handleEligibilityResult(reportData, cid);
            }).show();
        } else {
            // 查询适当性, 并判断用户能不能正常交易
            handleEligibilityResult(reportData, cid);
        }
    }

    /**
     * These request codes link the evaluation page opened by openRiskTestPage to the matching case
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_RISK_TEST = 1001;
    private static final int REQUEST_CODE_RISK_UPDATE = 1002;


    /**
     * 页面结果回调  处理评测相关交互
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK always goes on to 6406. Any other result, and code 12345, first checks the
        // saved force-quit code and log out the current account when it requires.
        switch (requestCode) {
            case REQUEST_CODE_RISK_TEST:
                if (resultCode == Activity.RESULT_OK) {
                    // 再次查询适当性
                    requestSuitabilityCheck();
                } else {
                    if (Utils.forceQuit(mForceQuitCode)) {
                        // 强制退出登录
                        forceLogout(PbJYDataManager.getInstance().getCurrentCid());
                    } else {
                        // 继续
                        requestSuitabilityCheck();
                    }
                }
                break;
            case REQUEST_CODE_RISK_UPDATE:
                if (resultCode == Activity.RESULT_OK) {
                    // 再次查询适当性
                    requestSuitabilityCheck();
                } else {
                    if (Utils.forceQuit(mForceQuitCode)) {
                        // 强制退出登录
                        forceLogout(PbJYDataManager.getInstance().getCurrentCid());
                    } else {
                        // 继续
                        requestSuitabilityCheck();
                    }
                }
                break;
            case 12345:
                if (Utils.forceQuit(mForceQuitCode)) {
                    // 强制退出登录
                    forceLogout(PbJYDataManager.getInstance().getCurrentCid());
                } else {
                    // 继续
                    requestSuitabilityCheck();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Key "672" equal to "2" shows the expiry dialog. Otherwise the agreement code saved from key
     * "976" decides between sending 20007 and going straight to 9134.
     */
    private void handleEligibilityResult(JSONObject reportData, int cid) {
        String strRiskLevel = reportData.getAsString("973");  // 风评等级
        String strRiskExpired = reportData.getAsString("672");
        // Only "2" counts as expired here. The values "1" and "3" were already handled by
        // handleEvaluation before this point.
        boolean isExpired = (!TextUtils.isEmpty(strRiskExpired) && strRiskExpired.equals("2")); // 过期
        if (isExpired) {
            String ret = mRiskPastText;
            new PbAlertDialog(
                    PbActivityStack.getInstance()
                            .currentActivity()).builder()
                    .setMsg(ret).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("前往", v -> {
                        // 前往风评测试页面
                        openRiskTestPage(REQUEST_CODE_RISK_UPDATE);
                    }).setNegativeButton("取消", v -> {
                        if (Utils.forceQuit(mForceQuitCode)) {
                            // 结束当前流程
                            setProcessing(false);
                            // 强制退出登录
                            forceLogout(cid);
                        } else {
                            requestSuitabilityCheck();
                        }
                    }).show();
        } else if (Utils.requireBypassInvestAgreement(mInvestAgreementCode)) {
            // The level from key "973" is sent with 20007. Its reply lists the levels that
            // handleRiskLevelResponse checks.
            JSONObject riskData = new JSONObject();
            riskData.put("973", strRiskLevel);
            String dataStr = riskData.toJSONString();
            mRequestResults[3] = mTradeService.WTRequest(mCallerPageId, mCurrentPageId, mCid, 20007, dataStr);
            // A negative send result means no reply will come, so 9134 is sent right away and the
            // chain keeps moving.
            if (mRequestResults[3] < 0) {
                // 请求发送失败
                requestRiskStatus();
            }
        } else {
            // 继续查询评测状态
            requestRiskStatus();
        }
    }

    /**
     * Key "919" of the first row decides whether the notice is shown. When it is empty or "0", the
     * flow goes straight to 6406.
     */
    private void showTzxxNotice(@NonNull JSONArray dataSets, int cid) {
        JSONObject notice = (JSONObject) dataSets.get(0);
        String needTzxx = notice.getAsString("919");
        if (TextUtils.isEmpty(needTzxx) || "0".equals(needTzxx)) {
            requestSuitabilityCheck();
            return;
        }

        StringBuilder sb = new StringBuilder();
        // The dialog text joins the "190" value of every row. Null rows and empty texts are
        // skipped.
        for (Object object : dataSets) {
            JSONObject jRiskLevel = (JSONObject) object;
            if (null == jRiskLevel) continue;
            String strRiskInfo = jRiskLevel.getAsString("190");
            if (TextUtils.isEmpty(strRiskInfo)) continue;
            sb.append(strRiskInfo);
        }

        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        // The dialog cannot be dismissed. Both buttons send 9135 with the choice and then 6406.
        new PbAlertDialog(activity).builder()
                .setCanceledOnTouchOutside(false).setCancelable(false)
                .setTzxxMsg(sb.toString()).setPositiveButton("确认", v -> {
                    submitRiskAgreement(true);
                    requestSuitabilityCheck();
                })
                .setNegativeButton("拒绝", v -> {
                    submitRiskAgreement(false);
                    requestSuitabilityCheck();
                })
                .show();
    }

    /**
     * Shows key "481", or a built-in text when that key is empty, only when key "814" is "1".
     * Either way the flow ends, either right away or when the user confirms.
     */
    private void showIdExpiryDialog(JSONObject dataSet, int cid) {
        String strFlag = dataSet.getAsString("814");
        String strCode = dataSet.getAsString("481");
        if (TextUtils.isEmpty(strCode)) {
            strCode = "身份证快到期";
        }

        // 身份证快到期提示
        if (!TextUtils.isEmpty(strFlag) && "1".equals(strFlag)) {
            // mProcessing stays true until the user confirms, so replies that arrive while the
            // dialog is open are still handled.
            Activity cur = PbActivityStack.getInstance().currentActivity();
            new PbAlertDialog(cur).builder().setMsg(strCode).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v ->
                            setProcessing(false)
                    ).show();
        } else {
            // 其他功能不做处理
            setProcessing(false);
        }
    }
}
