/*
 * Handles trading and certification messages on an Android Handler: preHandleMessage first passes
 * every message to four trade managers, then reads routing fields from the message Bundle and
 * branches on msg.what. The branches cover re-certification, login timeout, server replies, pushed
 * notices, send timeouts, connection errors, cloud certification results and reconnect results.
 * Connection failures share one error dialog, netErrorDialog, whose reconnect button calls
 * showProgress and startReconnect. showProgress starts a Timer whose SchTimerTask checks the trade
 * cid array each second and reports through dispatchNetMsg as message 2001. certifyCloud posts
 * credentials over HTTP and reports failures as message 2000 through dispatchMessage.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.PbGjsKJFSManager;
import com.galrero.pbmobile.trade.PbKJFSManager;
import com.galrero.pbmobile.trade.PbXhKJFSManager;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * State here is shared between the message branches, the dialog button callbacks and the Timer
 * task, so a branch that resets a field changes what the others see next.
 */
public class PbHandler extends Handler {

    /**
     * Loading dialog shown during reconnection; closePbHandlerProgress sets it to null once
     * dismissed, so each showProgress call after a close builds a new one.
     */
    private Dialog progressDialog;
    /**
     * Timer from the latest showProgress call; it is cancelled either by its own task or by a
     * successful 6011 reply in case 1000.
     */
    private Timer timer;
    /**
     * Single reusable connection-error dialog. Because its buttons capture the owner, recver and
     * reservId of the call that built it, it is set to null after a successful 6011 reply so the
     * next error builds one with fresh values.
     */
    private PbAlertDialog netErrorDialog;
    /**
     * Set when the remote-login dialog is shown and cleared only by that dialog's button, so
     * repeated -7 errors do not stack dialogs.
     */
    boolean otherLoginShowing = false;

    /**
     * Returns false in the branches that act on the message and true where it leaves the message
     * alone; case 1004 also returns true after starting an automatic reconnect, and some error
     * paths return false without acting.
     */
    public boolean preHandleMessage(Message msg)
    {
        // These four managers see every message, before the Bundle check and before any branch can
        // return.
        PbEligibilityManager.getInstance().processMsg(msg);
        PbKJFSManager.getInstance().processMsg(msg);
        PbGjsKJFSManager.getInstance().processMsg(msg);
        PbXhKJFSManager.getInstance().processMsg(msg);

        Bundle extra = msg.getData()  ;
        if(extra == null)
            return true;

        // Bundle.getInt returns 0 for a missing key, so any absent routing field reads as 0 in the
        // checks below.
        int moduleId = extra.getInt("moduleId") ;//报文模块号
        int reservId = extra.getInt("reservId");
        PbLog.d(PbHandler.class.getSimpleName(), "preHandleMessage:" + reservId);
        int owner = extra.getInt("owner") ;
        int recver = extra.getInt("recver") ;
        int nFunctionNo = extra.getInt("functionNO");

        switch(msg.what)
        {
            case 1:
            {
                // Re-certification only applies to module 90000; any other module leaves the
                // message untouched.
                if (moduleId != 90000 || extra == null)
                    return true;
                JSONObject json = (JSONObject) extra.getSerializable("jData");
                if (json == null)
                    return true;
                // 服务器返回参数为ErrID
                String errIdValue = json.getAsString("ErrID");
                // ErrID不大于-1000时重新认证
                if (errIdValue == null || errIdValue.isEmpty()
                        || PbSTD.StringToInt(errIdValue) > -1000)
                    return true;
                PbRegisterManager.getInstance().doCertifyWhenDisconnect();
                return false;
            }

            case 504:
                // Shows the re-login alert for every message of this type, with no check of the
                // Bundle contents.
                procMsgJYLoginTimeout();
                return false;

            case 1000:
            {
                JSONObject jResult = (JSONObject) extra.get("jData");                //服务器返回的jsonObj
                if (moduleId == 90002) {
                    // The login type is looked up by the message's reservId; the remote-login
                    // dialog appears only for type "10" combined with error code -7, which arrives
                    // as a long and is narrowed to int.
                    String loginType = PbJYDataManager.getInstance().getLoginTypeByCid(reservId);
                    if (!TextUtils.isEmpty(loginType) && loginType.equalsIgnoreCase("10")
                            && (int) extra.getLong("errorCode") == -7) {
                        showOtherLoginDialog();
                    }
                }
                // For function 6011 nothing happens while page 802002 is on top; otherwise the
                // reconnect manager is reset before the reply is checked.
                if (nFunctionNo == 6011) {
                    if (PbUIManager.getInstance().getTopPageId() == 802002)
                        return true;
                    PbTradeReconnectManager.getInstance().reset();
                    if (jResult == null)
                        return true;
                    // A field "1" that parses to 0 or more counts as success; a negative value
                    // only closes the loading dialog.
                    if (PbSTD.StringToInt(jResult.getAsString("1")) >= 0) {
                        int cid = extra.getInt("reservId");
                        // Cancelling the timer stops SchTimerTask from later posting a -1 result
                        // for a connection that has already succeeded.
                        if (timer != null) {
                            timer.cancel();
                        }
                        PbGlobalData.getInstance().removeCid(cid);
                        netErrorDialog = null;
                        // After success the cid is dropped from the global list, the error dialog
                        // reference is cleared and a 6040 list query is sent with the same routing
                        // values.
                        PbJYDataManager.getInstance().Request_ListQuery(6040, owner, recver, reservId, "");
                        closePbHandlerProgress();
                    } else {
                        closePbHandlerProgress();
                    }
                    return false;
                }
                // For function 6091 a negative field "1" or an empty data array shows nothing;
                // otherwise every entry's field "190" is joined with no separator into one notice.
                if (nFunctionNo == 6091) {
                    if (jResult != null) {
                        if (PbSTD.StringToInt((String) jResult.get("1")) < 0)
                            return false;
                        JSONArray dataArray = (JSONArray) jResult.get("data");
                        if (dataArray != null && dataArray.size() > 0) {
                            StringBuilder builder = new StringBuilder();
                            for (Object item : dataArray) {
                                String notice = ((JSONObject) item).getAsString("190");
                                if (notice != null) {
                                    builder.append(notice);
                                }
                            }
                            // The notice dialog cannot be cancelled by back or outside touch; its
                            // only button has an empty listener.
                            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                                    .setTzxxMsg(builder.toString())
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setNegativeButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                        }
                    }
                    return false;
                }
                return true;
            }

            case 1002:
            {
                // Module 90007 pushes always go to PbYTZUtils, even when the function check below
                // then returns true.
                if (moduleId == 90007) {
                    PbYTZUtils.onLineMessage(PbActivityStack.getInstance().currentActivity(), extra);
                }
                if (nFunctionNo != 56003 && nFunctionNo != 6091)
                    return true;
                JSONObject jPush = (JSONObject) extra.get("jData");
                if (jPush != null) {
                    ((PbBaseActivity) PbActivityStack.getInstance().currentActivity())
                            .processPushNoticeDialog(jPush);
                    return false;
                }
                return true;
            }

            case 1003:
            {
                // Send timeouts are ignored while page 802002 is on top and are acted on only for
                // module 90002.
                Bundle bdTimeout = msg.getData();
                if(PbUIManager.getInstance().getTopPageId() == 802002)
                    return true;
                if(bdTimeout == null)
                    return true;
                if(moduleId == 90002)
                {
                    if (nFunctionNo == 6011) {
                        PbTradeReconnectManager.getInstance().reset();
                    }
                    // The cid is kept for the trade module before the dialog appears, so the
                    // dialog's logout button can later remove it.
                    PbGlobalData.getInstance().keepCidForJY(reservId);
                    showNetErrorDialog(owner, recver, reservId, "交易发送数据超时");
                }
                return false;
            }

            case 1004:
            {
                Bundle bdIOError = msg.getData();
                // Connection errors act only for module 90002 with a negative status, or for
                // module 90007.
                int nStatus = extra.getInt("status");
                if(PbUIManager.getInstance().getTopPageId() == 802002)
                    return true;
                if(bdIOError == null)
                    return true;
                if(moduleId == 90002 && nStatus < 0)
                {
                    PbGlobalData.getInstance().keepCidForJY(reservId);
                    // With no active network and no error dialog showing, the dialog is shown only
                    // if this reservId is the current cid; either way the message counts as
                    // handled.
                    if (!checNetWorkActive() && (netErrorDialog == null || !netErrorDialog.isShowing())){
                        if(PbJYDataManager.getInstance().getCurrentCid() == reservId) {
                            showNetErrorDialog(owner, recver, reservId,"交易连接出错");
                        }
                        return false;
                    }
                    // While the error dialog is already visible, later errors are left alone
                    // rather than updating it.
                    if(netErrorDialog != null && netErrorDialog.isShowing())
                        return true;
                    // Example: status -2 with the network up and no dialog showing starts an
                    // automatic reconnect and returns true; status -5 falls through to the error
                    // dialog.
                    if (nStatus == -1 || nStatus == -2 || nStatus == -3) {
                        startReconnect(owner, recver, 3);
                        return true;
                    }
                    if (nStatus < 0) {
                        showNetErrorDialog(owner, recver, reservId,"交易连接出错");
                        return false;
                    }
                    return true;
                }
                // For module 90007 the three fields are read and nothing is done with them; only
                // status 2100 or -2100 makes the method return false.
                if(moduleId == 90007) {
                    JSONObject jData = (JSONObject) extra.get("jData");
                    if (jData != null) {
                        jData.getAsString("Success");
                        jData.getAsString("ErrorCode");
                        jData.getAsString("Message");
                    }
                    return nStatus != 2100 && nStatus != -2100;
                }
                return true;
            }

            case 2000:
            {
                JSONObject jCertify = (JSONObject) extra.getSerializable("jData");
                // A guest login skips the certification payload entirely and logs in with false.
                if (PbGlobalData.getInstance().isGuestLogin()) {
                    PbRegisterManager.getInstance().doLogin(false);
                    return false;
                }
                if (jCertify != null && !jCertify.isEmpty()) {
                    String dataString = jCertify.getAsString("data");
                    Number errNumber = jCertify.getAsNumber("err");
                    // A missing "err" counts as 0, which is success. The synthetic "format error"
                    // and "failure" messages built in certifyCloud carry err -1, so they show the
                    // alert.
                    int nErr = errNumber != null ? errNumber.intValue() : 0;
                    if (dataString == null) {
                        dataString = "";
                    }
                    // A negative err shows an alert whose button reboots the H5 engine half a
                    // second later, on the current activity at that moment.
                    if (nErr < 0) {
                        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                                .setTitle("提示")
                                .setMsg(dataString)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setNegativeButton("重新认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PbHandler.this.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                PbH5Utils.reboot(PbActivityStack.getInstance().currentActivity());
                                            }
                                        }, 500L);
                                    }
                                }).show();
                    } else {
                        // A non-negative err repeats cloud certification with the stored login
                        // name, type and password; a successful HTTP reply there calls
                        // doLogin(true).
                        certifyCloud(PbGlobalData.getInstance().getLoginName(),
                                PbGlobalData.getInstance().getLoginType(),
                                PbGlobalData.getInstance().getLoginPwd());
                    }
                }
                return false;
            }

            case 2001:
            {
                // Reached from dispatchNetMsg; the reconnect manager is reset on every result, and
                // only a negative err keeps the cid and shows the error dialog.
                PbTradeReconnectManager.getInstance().reset();
                int nErr1 = extra.getInt("err");
                if (nErr1 < 0) {
                    PbLog.d(PbHandler.class.getSimpleName(), "err:" + reservId);
                    PbGlobalData.getInstance().keepCidForJY(reservId);
                    showNetErrorDialog(owner, recver, reservId,"交易连接出错");
                }
                return false;
            }

            default:
                return true;
        }
    }

    /**
     * The alert cannot be dismissed without pressing its button, and all clean-up runs in that
     * button's listener.
     */
    public void procMsgJYLoginTimeout() {
        // 交易在线时间超时，请重新登录
        PbAlertDialog alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity());
        alertDialog.builder()
                .setTitle("提示")
                .setMsg("在线时间超时，请重新登录")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The current cid is removed from the global list before it is cleared,
                        // since clearing it first would lose the value to remove.
                        int reservId1 = PbJYDataManager.getInstance().getCurrentCid();
                        PbGlobalData.getInstance().removeCid(reservId1);

                        PbJYDataManager.getInstance().clearCurrentCid();

                        //清空持仓合约信息
                        ProfitCheckManager.getInstance().clearContractMap();

                        // In the trade detail activity the activity is finished and no navigation
                        // to page 802002 is issued.
                        if (PbActivityStack.getInstance().currentActivity() instanceof PbTradeDetailActivity) {
                            PbActivityStack.getInstance().currentActivity().finish();
                            return;
                        }

                        // Navigation to page 802002 only happens when a trade page is on top; from
                        // other pages the session data is cleared with no page change.
                        if (isJYPage(PbUIManager.getInstance().getTopPageId())) {
                            Intent intent = new Intent();
                            intent.putExtra("pageId", 802002);
                            PbUICommand uiCommand = new PbUICommand(802002, PbActivityStack.getInstance().currentActivity(), intent, false);
                            PbUIManager.getInstance().execUICommand(uiCommand);
                        }

                    }
                }).show();
    }

    /**
     * Returns true if the main activity's CURRENT_PAGE is 802000 or 902000, whatever topPageId is;
     * otherwise only the listed ids count. Example: topPageId 802002 gives true, while an id
     * outside the list gives false unless CURRENT_PAGE matches.
     */
    public static boolean isJYPage(int topPageId) {
        if(PbBaseMainActivity.CURRENT_PAGE == 802000
                || PbBaseMainActivity.CURRENT_PAGE == 902000){
            return true;
        }
        // 交易相关页面
        switch(topPageId) {
            case 902000:
            case 802001:
            case 802002:
            case 802003:
            case 802004:
            case 802100:
            case 802101:
            case 802102:
            case 902103:
            case 902104:
            case 902105:
            case 902106:
            case 902107:
            case 802200:
            case 802201:
            case 902202:
            case 902203:
            case 802204:
            case 902205:
            case 902206:
            case 802207:
            case 802208:
            case 802300:
            case 802301:
            case 902302:
            case 902303:
            case 902304:
            case 902305:
            case 902306:
            case 902307:
            case 902308:
            case 802310:
            case 802313:
            case 802400:
            case 802401:
            case 802500:
            case 802501:
            case 802502:
            case 802503:
            case 802504:
            case 802505:
            case 802506:
            case 802507:
            case 902508:
            case 902509:
            case 902510:
            case 902511:
            case 902512:
            case 902513:
            case 802150:
            case 802151:
            case 802600:
            case 802601:
            case 902602:
            case 902603:
            case 902604:
            case 902605:
            case 902606:
            case 902607:
            case 902608:
            case 902609:
            case 902610:
            case 902611:
            case 802700:
            case 902704:
            case 902703:
            case 902707:
            case 902705:
            case 902702:
            case 802701:
            case 902706:

                return true;
            default:
                return false;
        }
    }


    //退出现货账号
    protected void logoutSpotAccount() {
        // With no current user nothing is logged out or cleared and no navigation happens.
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        Integer reservCid = currentUser.getCid();
        //执行退出账号逻辑
        PbJYDataManager.getInstance().logoutAccount(reservCid);
        //清空持仓合约信息
        ProfitCheckManager.getInstance().clearContractMap();
        PbJYDataManager.getInstance().clearCurrentCid();
        // Unlike the timeout and error-dialog paths, this always navigates to page 802002 and does
        // not remove the cid from the global list.
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
        Intent intent =  new Intent();
        intent.putExtra("pageId", 802002);
        PbUICommand uiCommand = new PbUICommand(802002, PbActivityStack.getInstance().currentActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * The third argument is passed on as the manager's last parameter; the callers pass the
     * constants 3 and 1 to it.
     */
    private void startReconnect(int owner, int recver, int reservId1) {
        PbTradeReconnectManager.getInstance().startReconnectWork(
                this, owner, recver, reservId1);
    }

    /**
     * Packs the reconnect result into a 2001 message in the Bundle keys case 2001 reads;
     * sendMessage queues it on this handler's looper, so the Timer thread can call it.
     */
    public void dispatchNetMsg(int err, int owner, int recver, int reservId1) {
        Message reConnected = this.obtainMessage();
        reConnected.what = 2001;

        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", err);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", reservId1);

        reConnected.setData(bundle);

        this.sendMessage(reConnected);
    }


    /**
     * Runs on the Timer's background thread, first after one second and then every second.
     * Example: with cids still kept, the twentieth tick, about 20 seconds in, reports err -1; as
     * soon as the cid array is empty it reports err 0 with reservId 0. Each outcome cancels the
     * timer.
     */
    class SchTimerTask extends	TimerTask {

        /**
         * Holds the Timer that schedules this task, so the task can cancel itself; it hides the
         * outer timer field inside this class.
         */
        Timer timer = null;
        int 	tickCount = 0;
        int owner;
        int recver;
        int reservId;

        public SchTimerTask(Timer timer, int owner, int recver, int reservId){
            this.timer = timer;
            this.owner = owner;
            this.recver = recver;
            this.reservId = reservId;
        }

        @Override
        public void run() {
            tickCount++ ;
            if (PbGlobalData.getInstance().getJYCidArray().size() > 0 && tickCount >= 20) {
                PbLog.d(PbHandler.class.getSimpleName(),"dispatchNetMsg:-1");
                // Closing the dialog is posted to the handler instead of being done on the Timer
                // thread.
                PbHandler.this.post(new Runnable() {

                    @Override
                    public void run() {
                        closePbHandlerProgress();
                    }
                });
                dispatchNetMsg(-1,owner,recver,reservId);
                timer.cancel();
            }else if(PbGlobalData.getInstance().getJYCidArray().size() == 0 ){
                PbHandler.this.post(new Runnable() {

                    @Override
                    public void run() {
                        closePbHandlerProgress();
                    }
                });
                dispatchNetMsg(0,owner,recver,0);
                timer.cancel();
            }
        }
    }

    /**
     * Closes any visible loading dialog, builds and shows a non-cancelable one on the current
     * activity, and starts a new timer with this call's routing values.
     */
    protected void showProgress(final int owner, final int recver, final int reservId1) {
        closePbHandlerProgress();
        if(progressDialog == null){
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        timer = new Timer();
        timer.schedule(new SchTimerTask(timer, owner, recver, reservId1), 1000, 1000);
    }

    /**
     * Acts only when the dialog is showing, then drops the reference so the next showProgress
     * builds a new dialog on the activity current at that time.
     */
    protected void closePbHandlerProgress() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog=null ;
        }
    }

    /**
     * If the error dialog is visible only its text is replaced; otherwise it is built once and
     * shown. Once built, it keeps the routing values captured on first build until case 1000 sets
     * it back to null.
     */
    protected void showNetErrorDialog( final int owner, final int recver, final int reservId1, final String dialogMsg) {
        closePbHandlerProgress();
        if(netErrorDialog != null && netErrorDialog.isShowing()){
            if (netErrorDialog.isShowing()){
                netErrorDialog.setMsg(dialogMsg);
            }
        } else {
            if (netErrorDialog == null){
                netErrorDialog= new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setTitle("提示")
                        .setMsg(dialogMsg)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("重新连接", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reconnect shows the loading dialog and timer first, then starts
                                // the manager's reconnect work.
                                showProgress(owner, recver, reservId1);
                                startReconnect(owner, recver, 1);
                            }
                        })
                        .setNegativeButton("退出登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Full logout with page change happens only when reservId1 is
                                // still the current cid and a trade page is on top; otherwise just
                                // that cid's account is logged out and removed.
                                if (PbJYDataManager.getInstance().getCurrentCid() == reservId1 &&
                                        isJYPage(PbUIManager.getInstance().getTopPageId()))
                                {
                                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                                    // This local hides the captured reservId1, but by the
                                    // condition above it holds the same value.
                                    int reservId1 = PbJYDataManager.getInstance().getCurrentCid();
                                    PbJYDataManager.getInstance().logoutAccount(reservId1);
                                    PbJYDataManager.getInstance().clearCurrentCid();

                                    //清空持仓合约信息
                                    ProfitCheckManager.getInstance().clearContractMap();
                                    PbGlobalData.getInstance().removeCid(reservId1);

                                    // From trade detail the activity is finished after clean-up,
                                    // skipping the page 802002 command.
                                    if (PbActivityStack.getInstance().currentActivity() instanceof PbTradeDetailActivity) {
                                        PbActivityStack.getInstance().currentActivity().finish();
                                        return;
                                    }

                                    Intent intent = new Intent();
                                    intent.putExtra("pageId", 802002);
                                    PbUICommand uiCommand = new PbUICommand(802002, PbActivityStack.getInstance().currentActivity(), intent, false);
                                    PbUIManager.getInstance().execUICommand(uiCommand);
                                }
                                else{
                                    PbJYDataManager.getInstance().logoutAccount(reservId1);
                                    PbGlobalData.getInstance().removeCid(reservId1);
                                }
                            }
                        });
            }
            netErrorDialog.show();
        }
    }

    /**
     * Always returns -1 straight away; the outcome arrives later through the HTTP callbacks, as
     * either a login or a 2000 message.
     */
    private int certifyCloud(String loginName, int loginType, String password) {

        PbAsyncHttpClient httpClient = new PbAsyncHttpClient();
        PbRequestParams params = new PbRequestParams();

        String version = "";
        if (version.isEmpty()) {
            version = "1.0.0.0";
        }
        String poboNumber = PbGlobalData.getInstance().getPoboNumber();
        if (poboNumber == null || poboNumber.isEmpty()) {
            // Without a stored number the fixed value "123" is sent in its place.
            poboNumber = "123";
        }
        params.put("poboNumber", poboNumber);
        params.put("loginName", loginName);
        params.put("loginType", PbSTD.IntToString(loginType));
        params.put("pwd", password);
        params.put("orgNumber",  PbGlobalData.getInstance().getJGID());
        params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress());
        params.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        params.put("version", version);

        // Posts the form to the cloud certification URL from global data.
        httpClient.post(PbGlobalData.getInstance().getCloudCertifyURL(), params, new PbAsyncHttpResponseHandler() {
            String errorText = "";

            @Override
            public void onSuccess(String response){
                super.onSuccess(response);
                // A null or empty response dispatches nothing, so no alert and no login follow.
                if (response != null && !response.isEmpty()) {
                    try {
                        // A null root, a missing loginUser or any exception reports err -1 with
                        // "format error" text.
                        JSONObject root = (JSONObject) JSONValue.parse(response);
                        if (root == null) {
                            errorText = "服务器返回数据格式错误！";
                            Message message = PbHandler.this.obtainMessage();
                            message.what = 2000;
                            Bundle bundle = new Bundle();
                            JSONObject jdata = new JSONObject();
                            jdata.put("data", errorText);
                            jdata.put("err", -1);
                            bundle.putSerializable("jData", jdata);
                            message.setData(bundle);
                            // dispatchMessage delivers the message at once on the callback's
                            // thread instead of queuing it on the looper.
                            PbHandler.this.dispatchMessage(message);
                            return;
                        }

                        JSONObject loginUser = (JSONObject) root.get("loginUser");
                        if (loginUser == null) {
                            errorText = "服务器返回数据格式错误！";
                            Message message = PbHandler.this.obtainMessage();
                            message.what = 2000;
                            Bundle bundle = new Bundle();
                            JSONObject jdata = new JSONObject();
                            jdata.put("data", errorText);
                            jdata.put("err", -1);
                            bundle.putSerializable("jData", jdata);
                            message.setData(bundle);
                            PbHandler.this.dispatchMessage(message);
                            return;
                        }

                        // Success needs returnFlag 0 and a non-empty token; the token info is
                        // stored before doLogin(true) so the login can use it.
                        Number n = loginUser.getAsNumber("returnFlag");
                        int nResult = n.intValue();
                        String tokenString = loginUser.getAsString("token");
                        if ((nResult == 0) && (tokenString != null) && !tokenString.isEmpty()) {
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginUser);
                            errorText = "认证成功！";
                            PbRegisterManager.getInstance().doLogin(true);
                        } else {
                            // This message carries err -1 but no "data" key, so case 2000 shows
                            // the alert with empty text.
                            errorText = loginUser.getAsString("loginName");
                            Message message = PbHandler.this.obtainMessage();
                            message.what = 2000;
                            Bundle bundle = new Bundle();
                            JSONObject jdata = new JSONObject();
                            jdata.put("err", -1);
                            bundle.putSerializable("jData", jdata);
                            message.setData(bundle);
                            PbHandler.this.dispatchMessage(message);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the reply, including a field of the wrong
                        // type, ends here with the format-error text.
                        errorText = "服务器返回数据格式错误！";
                        Message message = PbHandler.this.obtainMessage();
                        message.what = 2000;
                        Bundle bundle = new Bundle();
                        JSONObject jdata = new JSONObject();
                        jdata.put("data", errorText);
                        jdata.put("err", -1);
                        bundle.putSerializable("jData", jdata);
                        message.setData(bundle);
                        PbHandler.this.dispatchMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error){
                Message message = PbHandler.this.obtainMessage();
                message.what = 2000;
                Bundle bundle = new Bundle();
                JSONObject jdata = new JSONObject();
                jdata.put("data", "认证失败！");
                jdata.put("err", -1);
                bundle.putSerializable("jData", jdata);
                message.setData(bundle);
                PbHandler.this.dispatchMessage(message);
            }
        });
        return -1;
    }

    public boolean checNetWorkActive(){
        // Reads connectivity through the current activity, so it needs an activity on the stack.
        ConnectivityManager cm = (ConnectivityManager) PbActivityStack.getInstance().currentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as active.
        return info != null && info.isConnectedOrConnecting();
    }

    private void showOtherLoginDialog(){
        if (otherLoginShowing)
            return;
        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("提示")
                .setMsg("账号正在异地登录!")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("退出登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otherLoginShowing = false;
                        logoutSpotAccount();
                    }
                })
                .show();
        // The flag is set only after the dialog is shown; the button listener resets it before
        // logging out.
        otherLoginShowing = true;
    }
}
