/*
 * Singleton that runs a customer's video-queue session on the SDK. QualerexLogin parses the JSON
 * parameters into queueID, phone, idcard and customername, ends any earlier session, registers
 * mCallback and starts an asynchronous login. A login success (what 12) tells the UI and calls
 * initQueue2, whose initQueueDatRslt result caches the queue list and then either resumes an
 * existing queuing or starts queuing on the queue matched by queueID. Queue changes set isQueuing,
 * and only then are incoming calls accepted and the video page opened. All UI results travel as
 * what-1000 copies through mUIHandler, which may be null.
 */
package com.galrero.uimanager.data.qualerex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbQualerexManager implements QualerexQueue.QualerexQueueCallback {
    /**
     * Both are set only through setUIHandler and may be null between pages; UI messages are
     * dropped while mUIHandler is null.
     */
    public Handler mUIHandler;
    public Activity mActivity;

    private static final String TAG = "PbQualerexManager";

    private static PbQualerexManager instance;

    private PbQualerexManager() {
    }

    /**
     * Lazy singleton; the lock keeps two threads from each building an instance and its
     * queueHandler.
     */
    public static synchronized PbQualerexManager getInstance() {
        if (instance == null)
            instance = new PbQualerexManager();
        return instance;
    }

    /**
     * These what codes are used on queueHandler; 100 and 101 lie apart from the codes 11 to 20
     * that the same callback also handles.
     */
    private static final int MSG_QUEUE_STOP = 100;
    private static final int MSG_QUEUE_UPDATE = 101;

    private String queueID = "";
    private String phone = "";
    private boolean isQueuing = false;
    private String idcard = "";
    private String customername = "";

    /**
     * One callback serves both queueHandler and whatever PbMgrCallback delivers once QualerexLogin
     * registers it, so SDK events and local queue ticks pass through one switch.
     */
    public Handler.Callback mCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            PbLog.d("qualerex", "qualerex handleMessage: " + msg.what);
            switch (msg.what) {
                // create meeting failed
                case 11: {
                    // Rewriting what to 1000 and replacing the data turns the incoming message
                    // into the template that sendMessageToUI copies; msg.obj is carried over
                    // unchanged.
                    msg.what = 1000;
                    Bundle data = new Bundle();
                    data.putString("functionNO", PbErrPackage.ON_CLOSE);
                    data.putString("errorCode", "-1");
                    msg.setData(data);
                    sendMessageToUI(msg);
                    logError("MSG_CREATEMEETING_FAIL", null);
                }
                break;

                // login succeeded
                case 12: {
                    msg.what = 1000;
                    Bundle data = new Bundle();
                    data.putString("functionNO", PbErrPackage.ON_CONNECT);
                    data.putString("errorCode", "0");
                    msg.setData(data);
                    sendMessageToUI(msg);
                    // Queue setup waits for a successful login because initQueue2 needs the login
                    // user ID.
                    initQueue2();
                    PbLog.d(TAG, "qualerex login successful");
                }
                break;

                // login failed
                case 13: {
                    // Here the error arrives as an enum in msg.obj, whereas case 15 carries it as
                    // an int in arg1.
                    CRVIDEOSDK_ERR_DEF errCode = (CRVIDEOSDK_ERR_DEF) msg.obj;
                    PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
                    PbLog.d(TAG, "qualerex login fail: " + errCode.name() + ", " + errCode.value());
                    // After a login-state error the SDK session is logged out, so a later
                    // QualerexLogin starts from a clean state.
                    if (errCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR) {
                        QualerexVideoMgr.getInstance().logout();
                    }
                }
                break;

                // meeting created, call the peer
                case 14:
                    callPeer((MeetInfo) msg.obj, msg.getData().getString("cookie"));
                    break;

                // call failed
                case 15: {
                    // valueOf maps the int in arg1 back to the SDK enum before it is reported and
                    // logged.
                    CRVIDEOSDK_ERR_DEF errCode = CRVIDEOSDK_ERR_DEF.valueOf(msg.arg1);
                    onCallError(errCode, (String) msg.obj);
                    PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
                    logError("MSG_CREATEMEETING_FAIL", errCode);
                }
                break;

                // enter the meeting of an established call
                case 19: {
                    String callID = msg.getData().getString("callID");
                    MeetInfo meetInfo = (MeetInfo) msg.obj;
                    startVideoActivity(callID, meetInfo);
                }
                break;

                // incoming call
                case 20: {
                    String callID = msg.getData().getString("callID");
                    String callerID = msg.getData().getString("callerID");
                    String param = msg.getData().getString("param");
                    MeetInfo meetInfo = (MeetInfo) msg.obj;
                    handleIncomingCall(callID, meetInfo, callerID, param);
                }
                break;

                // Position and elapsed seconds are sent as strings; queuingTime already includes
                // the one-second increment added in updateQueuing.
                case MSG_QUEUE_UPDATE: {
                    QueuingInfo queuingInfo = (QueuingInfo) msg.obj;
                    msg.what = 1000;
                    Bundle data = new Bundle();
                    data.putString("functionNO", PbErrPackage.ON_QUEUE_UPDATE);
                    data.putString("errorCode", "0");
                    data.putString("position", PbSTD.IntToString(queuingInfo.position));
                    data.putString("queuingTime", PbSTD.IntToString(queuingInfo.queuingTime));
                    msg.setData(data);
                    sendMessageToUI(msg);

                    PbLog.d(TAG, "qualerex queue update");
                }
                break;

                // A call-side stop (16) and a confirmed stopQueuing both end queuing only locally
                // through closeQueueAndCancel.
                case 16:
                case MSG_QUEUE_STOP: {
                    closeQueueAndCancel();
                }
                break;

                default:
                    return false;
            }

            // Handled cases also return false.
            return false;
        }
    };

    /**
     * Field initialisers run in order, so mCallback exists here. The Handler binds to the Looper
     * of the thread that first calls getInstance, and that thread must have one.
     */
    private Handler queueHandler = new Handler(mCallback);
    /**
     * callPeer places a call only while both of these describe an assigned agent; onCallError
     * clears them.
     */
    private UserInfo assignedUser = null;
    private boolean hasAssignedUser = false;

    /**
     * Setting the callback before initQueue ensures initQueueDatRslt reaches this object. If no
     * login user ID is known, the UI gets an error with empty queue fields instead.
     */
    private void initQueue2() {
        //初始化队列并获取当前队列详情列表
        QualerexQueue.getInstance().setQueueCallback(this);
        QualerexQueue.getInstance().initQueue("");

        String UserID = PbVideoSDKHelper.getInstance().getLoginUserID();
        if (TextUtils.isEmpty(UserID)) {
            Message errorLogin = new Message();
            errorLogin.what = 1000;
            Bundle data = new Bundle();
            data.putString("functionNO", PbErrPackage.ON_ERROR);
            data.putString("errorCode", "-1");
            data.putString("queID", "");
            data.putString("position", "");
            data.putString("queuingTime", "");
            errorLogin.setData(data);
            sendMessageToUI(errorLogin);
        }
    }

    /**
     * A null queueInfo means getQueueInfoWithYYB found no queue for queueID; the UI then gets the
     * same empty-field error that initQueue2 sends.
     */
    private void startQueue(QueueInfo queueInfo) {
        if (queueInfo != null) {
            QualerexQueue.getInstance().startQueuing(queueInfo.queID, null);
        } else {
            Message errorLogin = new Message();
            errorLogin.what = 1000;
            Bundle data = new Bundle();
            data.putString("functionNO", PbErrPackage.ON_ERROR);
            data.putString("errorCode", "-1");
            data.putString("queID", "");
            data.putString("position", "");
            data.putString("queuingTime", "");
            errorLogin.setData(data);
            sendMessageToUI(errorLogin);
        }
    }

    /**
     * The page now in front hands over its handler and activity (null, null when it pauses), so
     * queue results reach the visible page.
     */
    public void setUIHandler(Handler handler, Activity activity) {
        mUIHandler = handler;
        mActivity = activity;
    }

    /**
     * A fresh message from mUIHandler is filled with copyFrom, so a message still being dispatched
     * on queueHandler can serve as the template. Null messages are ignored.
     */
    public void sendMessageToUI(Message message) {
        if (mUIHandler != null) {
            if (message != null) {
                Message osMessage = mUIHandler.obtainMessage();
                osMessage.copyFrom(message);
                mUIHandler.sendMessage(osMessage);
            }
        }
    }

    /**
     * A null errCode logs an empty name and value 0.
     */
    public static void logError(String fun, CRVIDEOSDK_ERR_DEF errCode) {
        String errorName = "";
        int errorValue = 0;
        if (errCode != null) {
            errorName = errCode.name();
            errorValue = errCode.value();
        }
        PbLog.d(TAG, "qualerex error" + fun + ":" + errorName + ", " + errorValue);
    }

    /**
     * The peer ID is stored only when a call is actually placed to the assigned user.
     */
    private void callPeer(MeetInfo meetInfo, String cookie) {
        if (hasAssignedUser && assignedUser != null) {
            QualerexVideoMgr.getInstance().call(assignedUser.usrID, meetInfo, assignedUser.usrExtDat, TAG);
            PbVideoSDKHelper.getInstance().setPeerUserId(assignedUser.usrID);
        }
    }

    /**
     * Stores the call ID before launching UI command 805010 with the meeting's ID and password
     * from mActivity.
     */
    private void startVideoActivity(String callID, MeetInfo meetInfo) {
        PbVideoSDKHelper.getInstance().setCallId(callID);
        Intent intent = new Intent();
        intent.putExtra("meetID", meetInfo.ID);
        intent.putExtra("password", meetInfo.pswd);
        PbUICommand cmd = new PbUICommand(805010, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    /**
     * Calls that arrive while not queuing are rejected at once. Otherwise the call is accepted
     * with a JSON object carrying idcard and name, the call and peer IDs are stored, and the video
     * page opens.
     */
    private void handleIncomingCall(String callID, MeetInfo meetInfo, String callerID, String param) {
        PbLog.d("qualerex", "onCallIn: ");
        if (!isQueuing) {
            PbLog.d(TAG, "onCallIn but not queuing");
            QualerexVideoMgr.getInstance().rejectCall(callID);
            return;
        }

        // TextUtils.isEmpty is true for null, so this turns a null field into "" before it goes
        // into the JSON.
        if (TextUtils.isEmpty(idcard)) {
            idcard = "";
        }

        if (TextUtils.isEmpty(customername)) {
            customername = "";
        }

        JSONObject obj = new JSONObject();
        obj.put("idcard", idcard);
        obj.put("name", customername);
        String json = "";
        try {
            // If serialisation throws, the call is still accepted with json left as "".
            json = obj.toJSONString();
        } catch (Exception e) {
        }

        QualerexVideoMgr.getInstance().acceptCall(callID, meetInfo, json);

        PbVideoSDKHelper.getInstance().setCallId(callID);
        PbVideoSDKHelper.getInstance().setPeerUserId(callerID);

        Intent intent = new Intent();
        intent.putExtra("meetID", meetInfo.ID);
        intent.putExtra("password", meetInfo.pswd);
        PbLog.d("qualerex", "onCallIn: start video activity ");
        PbUICommand cmd = new PbUICommand(805010, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    /**
     * Clearing the assigned user keeps a later meeting-created event from calling the same peer
     * again.
     */
    private void onCallError(CRVIDEOSDK_ERR_DEF errCode, String callID) {
        hasAssignedUser = false;
        assignedUser = null;
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }


    @Override
    public void queueStatusChanged(QueueStatus arg0) {
        //队列状态变化
    }

    /**
     * The queue work is posted to queueHandler's thread, while the error report goes out at once;
     * a no-error code produces no UI message.
     */
    @Override
    public void initQueueDatRslt(final CRVIDEOSDK_ERR_DEF errCode, String arg1) {
        //初始化队列数据结果
        queueHandler.post(() -> {
            //把得到的列表保存起来
            ArrayList<QueueInfo> list = QualerexQueue.getInstance().
                    getAllQueueInfo();
            // Clearing first makes the shared cache mirror only the latest list rather than adding
            // to an older one.
            PbVideoSDKHelper.getInstance().getQueueInfos().clear();
            if (list.size() > 0)
                PbVideoSDKHelper.getInstance().getQueueInfos().addAll(list);
            VideoSessionInfo videoSession = QualerexQueue.getInstance().getSessionInfo();
            if (videoSession != null) {
                // A call in progress is restored only when both the meeting ID is positive and a
                // call ID exists.
                if (videoSession.meetingID > 0 && !TextUtils.isEmpty(videoSession.callID)) {
                    PbVideoSDKHelper.getInstance().setCallId(videoSession.callID);
                    PbVideoSDKHelper.getInstance().setPeerUserId(videoSession.peerID);
                }
            }
            QueuingInfo queuingInfo = QualerexQueue.getInstance().getQueuingInfo();
            // A positive queID means this user is already in a queue, so it resumes updates
            // instead of starting to queue a second time.
            if (queuingInfo != null && queuingInfo.queID > 0) {
                updateQueuing(queuingInfo);
            } else {
                // 开始排队
                QueueInfo queueInfo =
                        PbVideoSDKHelper.getInstance().getQueueInfoWithYYB(queueID);
                startQueue(queueInfo);
            }
        });
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }

    /**
     * Does nothing when bServer() is true. Each call arms exactly one update one second later;
     * removeMessages first drops any pending one, so bursts of changes leave a single tick. For
     * example, queuingTime 5 becomes 6 on the shared info object and the UI gets 6 after 1000 ms.
     */
    private void updateQueuing(QueuingInfo info) {
        if (PbVideoSDKHelper.getInstance().bServer()) return;
        if (info != null) {
            PbLog.d(TAG, "updateQueuingDialog position:" + info.position +
                    "  queuingTime:" + info.queuingTime);
            isQueuing = true;
            queueHandler.removeMessages(MSG_QUEUE_UPDATE);
            Message msg = queueHandler.obtainMessage(MSG_QUEUE_UPDATE);
            info.queuingTime += 1;
            msg.obj = info;
            msg.arg1 = 0;
            queueHandler.sendMessageDelayed(msg, 1000L);
        }
    }

    @Override
    public void queuingInfoChanged(final QueuingInfo info) {
        //排队信息变化
        queueHandler.post(() -> updateQueuing(info));
    }

    @Override
    public void startQueuingRslt(final CRVIDEOSDK_ERR_DEF errCode, String arg1) {
        //开始排队结果
        queueHandler.post(() -> {
            // After a successful start the SDK's current queuing info drives the first update;
            // failures go to the UI instead.
            if (errCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                QueuingInfo queuingInfo = QualerexQueue.getInstance().getQueuingInfo();
                updateQueuing(queuingInfo);
            } else {
                PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
            }
        });
    }

    @Override
    public void stopQueuingRslt(final CRVIDEOSDK_ERR_DEF errcode, String arg1) {
        //停止排队结果
        if (errcode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            queueHandler.sendEmptyMessage(MSG_QUEUE_STOP);
        }
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errcode, mUIHandler);
    }

    @Override
    public void autoAssignUser(UserInfo arg0) {
        //自动接收坐席通知
    }

    @Override
    public void cancelAssignUser(int arg0, String arg1) {
        //取消手动接收
    }

    @Override
    public void startServiceRslt(int arg0, CRVIDEOSDK_ERR_DEF arg1, String arg2) {
        //开始服务处理
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, arg1, mUIHandler);
    }

    @Override
    public void stopServiceRslt(int arg0, CRVIDEOSDK_ERR_DEF arg1, String arg2) {
        //结束服务回调
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, arg1, mUIHandler);
    }

    @Override
    public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF errcode, String arg1) {
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errcode, mUIHandler);
    }

    @Override
    public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF errcode, UserInfo arg1, String arg2) {
        //请求接收通知
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errcode, mUIHandler);
    }

    /**
     * Returns -1 for empty or unparsable parameters, -2 when no server address is configured, and
     * 0 once login has started. The actual result arrives later as what 12 or 13 on mCallback.
     */
    public int QualerexLogin(String context) {
        PbLog.d(TAG, "QualerexLogin: called");
        if (TextUtils.isEmpty(context)) {
            PbLog.d(TAG, "qualerex login: param error");
            return -1;
        }

        String userid = PbVideoSDKHelper.getInstance().getLoginUserID();
        PbLog.d(TAG, "qualerex login: userid: " + userid);
        // A known login user ID means an earlier session exists, and it is ended before the new
        // login.
        if (!TextUtils.isEmpty(userid)) {
            logout();
        }

        boolean bSuccess = true;
        try {
            // A non-object JSON value makes the cast throw, which is caught and returns -1. A null
            // parse result leaves the fields from the previous login in place.
            JSONObject jsonObject = (JSONObject) JSONValue.parse(context);
            if (jsonObject != null) {
                queueID = jsonObject.getAsString("queueId");
                phone = jsonObject.getAsString("phone");
                idcard = jsonObject.getAsString("idcard");
                customername = jsonObject.getAsString("name");
            }
        } catch (Exception ignored) {
            bSuccess = false;
        }

        if (!bSuccess) {
            return -1;
        }

        String qualeRexServer = PbGlobalData.getInstance().getQualeRexServer();
        PbLog.d(TAG, "server: " + qualeRexServer);

        if (TextUtils.isEmpty(idcard)) {
            idcard = "";
        }

        if (TextUtils.isEmpty(customername)) {
            customername = "";
        }

        // Example: phone "100" with empty name and idcard gives "100||"; the same string is the
        // nickname and the private account.
        String nickname = phone + "|" + customername + "|" + idcard;

        if (TextUtils.isEmpty(qualeRexServer)) {
            return -2;
        }

        if (TextUtils.isEmpty(nickname)) {
            return -3;
        }

        // Registering before login ensures the login result messages reach mCallback.
        PbMgrCallback.getInstance().registerCallback(mCallback);

        QualerexVideoSDK.getInstance().setServerAddr(qualeRexServer);
        LoginDat loginDat = new LoginDat();
        loginDat.nickName = nickname;
        loginDat.privAcnt = nickname;
        loginDat.authAcnt = PbGlobalData.getInstance().getCloudUser();
        // The password is sent as the PbMD5Util.MD5 result of the stored value, not as plain text.
        loginDat.authPswd = PbMD5Util.MD5(PbGlobalData.getInstance().getCloudMM());
        QualerexVideoMgr.getInstance().login(loginDat, "user");

        PbLog.d(TAG, "qualerex login begins");
        return 0;
    }

    /**
     * Besides the SDK logout, this clears the stored IDs and detaches both callbacks, so later
     * login and queue results no longer reach this object.
     */
    public void logout() {
        QualerexVideoMgr.getInstance().logout();
        PbVideoSDKHelper.getInstance().setPeerUserId(null);
        PbVideoSDKHelper.getInstance().setCallId(null);
        PbVideoSDKHelper.getInstance().setLoginUserID(null);
        PbMgrCallback.getInstance().unregisterCallback(mCallback);
        QualerexQueue.getInstance().setQueueCallback(null);
    }

    /**
     * A null queue ID becomes "". Without a login user ID nothing is sent. Otherwise the pending
     * UI tick is removed before the SDK stop is requested.
     */
    public void stopQueuing(String queId) {
        if (queId == null) queId = "";
        String userid = PbVideoSDKHelper.getInstance().getLoginUserID();
        if (!TextUtils.isEmpty(userid)) {
            queueHandler.removeMessages(MSG_QUEUE_UPDATE);
            QualerexQueue.getInstance().stopQueuing(queId);
        }
    }

    /**
     * Value 1 selects landscape and any other value portrait; mActivity must be set first.
     */
    public void setOrientation(int orientation) {
        if (orientation == 1) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * With isQueuing false, any later incoming call is rejected in handleIncomingCall.
     */
    private void closeQueueAndCancel() {
        isQueuing = false;
        queueHandler.removeMessages(MSG_QUEUE_UPDATE);
    }
}
