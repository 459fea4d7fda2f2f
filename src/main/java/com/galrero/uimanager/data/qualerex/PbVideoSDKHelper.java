/*
 * Keeps the app's single video session and sets up the video SDK on first use. getInstance builds
 * the helper and initialises the SDK on the main thread, registering both relays so login and
 * meeting events reach their handlers. PbMgrCallback then stores the logged-in user id here, and
 * the call and peer ids are set through their setters. enterMeeting stamps the start time that the
 * call clock counts from.
 */
package com.galrero.uimanager.data.qualerex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds the video session of this app: the logged-in user, the current call and the peer in it,
 * the queues of the server and the time the meeting was entered. Its first use initialises the
 * video SDK and hooks PbMgrCallback and PbVideoCallback to it.
 */
public class PbVideoSDKHelper {

    private static final String TAG = "PbVideoSDKHelper";

    private static PbVideoSDKHelper instance;

    public static synchronized PbVideoSDKHelper getInstance() {
        if (instance == null) {
            instance = new PbVideoSDKHelper();
            // initSDK runs after the instance is assigned, so code on the same thread that calls
            // getInstance during init gets this instance rather than building another.
            instance.initSDK(PbGlobalData.getInstance().getContext());
        }
        return instance;
    }

    private PbVideoSDKHelper() {
    }

    private String mLoginUserID = null;
    private String mCallId = null;
    private String mPeerUserId = null;
    private long mEnterTime = 0;
    private final ArrayList<QueueInfo> mQueueInfos = new ArrayList<QueueInfo>();

    /**
     * The SDK's callback hubs bind their handlers on the thread that creates them, so the SDK is set
     * up on the main thread; a caller on another thread (the H5 bridge) waits for it.
     */
    private void initSDK(final Context context) {
        if (context == null) {
            PbLog.e(TAG, "initSDK: no context");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doInitSDK(context);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            doInitSDK(context);
            done.countDown();
        });
        try {
            // This waits at most five seconds. On a timeout or an interrupt the method returns
            // anyway while the posted init still runs later on the main thread, so the SDK may not
            // be ready when getInstance returns.
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    private void doInitSDK(Context context) {
        SdkInitDat initDat = new SdkInitDat();
        String oemID = PbGlobalData.getInstance().getQualeRexOEMID();
        if (!TextUtils.isEmpty(oemID)) {
            // With no OEM id from PbGlobalData, initDat keeps its own default oemID, and the data
            // path below uses that default.
            initDat.oemID = oemID;
        }
        // The SDK wants the oemID in its data path.
        initDat.sdkDatSavePath = context.getFilesDir().getAbsolutePath() + "/" + initDat.oemID;
        // The result is only logged; the callbacks are registered whether or not init succeeded.
        CRVIDEOSDK_ERR_DEF rslt = QualerexVideoSDK.getInstance().init(context, initDat);
        PbLog.d(TAG, "initSDK: " + rslt);
        QualerexVideoMgr.getInstance().registerCallback(PbMgrCallback.getInstance());
        QualerexVideoMeeting.getInstance().registerCallback(PbVideoCallback.getInstance());
    }

    public String getLoginUserID() {
        return mLoginUserID;
    }

    public void setLoginUserID(String userID) {
        mLoginUserID = userID;
    }

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String callId) {
        mCallId = callId;
    }

    public String getPeerUserId() {
        return mPeerUserId;
    }

    public void setPeerUserId(String peerUserId) {
        mPeerUserId = peerUserId;
    }

    /**
     * The queues of the server, refreshed by PbQualerexManager when the queue data arrives.
     */
    public ArrayList<QueueInfo> getQueueInfos() {
        // The live list is returned, not a copy, so a refresh means changing this list in place;
        // the field is final and never replaced.
        return mQueueInfos;
    }

    /**
     * The queue the H5 page asks for, by its queue id or by its name (the branch code); null if the
     * server has no such queue.
     */
    public QueueInfo getQueueInfoWithYYB(String yyb) {
        if (TextUtils.isEmpty(yyb)) {
            return null;
        }
        for (QueueInfo info : mQueueInfos) {
            // The first queue that matches wins. For example, "12" matches a queue whose queID is
            // 12 and also one named "12", whichever comes first in the list.
            if (yyb.equals(String.valueOf(info.queID)) || yyb.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * This app logs in as a customer, never as an agent's seat.
     */
    public boolean bServer() {
        return false;
    }

    /**
     * Enters the meeting of the current call as the logged-in user; the result comes to the video
     * screen through PbVideoCallback. The call time is counted from here.
     */
    public void enterMeeting(int meetID, String password) {
        // The time is stamped before the request, so the clock also counts the wait for the enter
        // result. The logged-in id is passed for both of the last two parameters.
        mEnterTime = System.currentTimeMillis();
        QualerexVideoMeeting.getInstance().enterMeeting(meetID, password, mLoginUserID, mLoginUserID);
    }

    public long getEnterTime() {
        // This is 0 until enterMeeting is first called, and nothing here resets it when the
        // meeting ends.
        return mEnterTime;
    }
}
