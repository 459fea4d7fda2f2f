package com.qualerex.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting.QualerexVideoCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video vendor's native engine (libQualerexVideoSDK_Android with its Qt and WebRTC
 * libraries, its camera, microphone and renderer) and for the video server and agent behind it.
 * The first commit's native methods of QualerexVideoSDK, QualerexVideoMgr, QualerexQueue,
 * QualerexVideoMeeting and QualerexHttpFileMgr reach it through the Robolectric shadows beside it.
 * It answers as the engine would, asynchronously on the main looper: login succeeds for a
 * configured server and auth account; the server has two queues; queuing starts two places from
 * the front and moves up every QUEUE_STEP_MS, and when the caller reaches the front an agent calls
 * with a meeting; entering that meeting with its password succeeds, the agent's camera is open, the
 * caller has a front and a back camera; every watched open camera gives one blank (black) frame.
 * Nothing is captured, encoded or sent.
 */
public class QualerexEngine {

    private static final String TAG = "QualerexEngine";

    public static final int QUEUE_STEP_MS = 5000;
    public static final String AGENT_ID = "agent001";
    private static final int FRAME_W = 160, FRAME_H = 120;

    private static QualerexEngine instance;

    public static synchronized QualerexEngine getInstance() {
        if (instance == null) {
            instance = new QualerexEngine();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private QualerexVideoMgrCallback mgrCallback;
    private QualerexQueueCallback queueCallback;
    private QualerexVideoCallback meetingCallback;

    private String serverAddr = "";
    private String loginUserID = null;

    private final ArrayList<QueueInfo> queues = new ArrayList<>();
    private int queuingQueID = 0;
    private int position = 0;
    private int queuingTime = 0;
    private int callSeq = 0;

    private String callID = null;
    private MeetInfo callMeet = null;
    private VideoSessionInfo session = null;

    private volatile int enteredMeetID = 0;
    private final Map<String, UserMedia> users = new ConcurrentHashMap<>();
    private volatile ArrayList<UsrVideoId> watched = new ArrayList<>();
    private VideoCfg videoCfg = new VideoCfg();
    private AudioCfg audioCfg = new AudioCfg();
    private boolean speakerOut = false;

    private static class UserMedia {
        ASTATUS audio = ASTATUS.ACLOSE;
        VSTATUS video = VSTATUS.VCLOSE;
        short defaultVideo = 1;
        final ArrayList<String> cameras = new ArrayList<>();
    }

    private QualerexEngine() {
        queues.add(queue(1, "8001", "网上开户"));
        queues.add(queue(2, "8002", "视频见证"));
    }

    private static QueueInfo queue(int id, String name, String desc) {
        QueueInfo info = new QueueInfo();
        info.queID = id;
        info.name = name;
        info.desc = desc;
        return info;
    }

    // ------------ sdk ------------

    public int init() {
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value();
    }

    public void setServerAddr(String addr) {
        serverAddr = addr == null ? "" : addr;
    }

    public String serverAddr() {
        return serverAddr;
    }

    public void writeLog(int level, String log) {
        Log.println(level >= 3 ? Log.ERROR : Log.DEBUG, TAG, log);
    }

    public void setMgrCallback(QualerexVideoMgrCallback cb) {
        mgrCallback = cb;
    }

    public void setQueueCallback(QualerexQueueCallback cb) {
        queueCallback = cb;
    }

    public void setMeetingCallback(QualerexVideoCallback cb) {
        meetingCallback = cb;
    }

    // ------------ manager ------------

    public void login(final LoginDat dat, final String cookie) {
        handler.post(() -> {
            if (serverAddr.isEmpty()) {
                mgrCallback.loginFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NO_SERVERINFO, cookie);
            } else if (dat == null || isEmpty(dat.authAcnt) || isEmpty(dat.authPswd)) {
                mgrCallback.loginFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_AUTHERROR, cookie);
            } else {
                loginUserID = isEmpty(dat.privAcnt) ? dat.nickName : dat.privAcnt;
                mgrCallback.loginSuccess("4.0", loginUserID);
            }
        });
    }

    public void logout() {
        handler.removeCallbacks(queueTick);
        loginUserID = null;
        queuingQueID = 0;
        callID = null;
        callMeet = null;
        session = null;
        leaveMeeting();
    }

    public void acceptCall(final String sess, final String cookie) {
        handler.post(() -> {
            if (sess != null && sess.equals(callID)) {
                session = new VideoSessionInfo();
                session.meetingID = callMeet.ID;
                session.callID = callID;
                session.peerID = AGENT_ID;
                mgrCallback.acceptCallSuccess(sess, cookie);
            } else {
                mgrCallback.acceptCallFail(sess, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID, cookie);
            }
        });
    }

    public void rejectCall(final String sess, final String cookie) {
        handler.post(() -> {
            if (sess != null && sess.equals(callID)) {
                endCall();
                mgrCallback.rejectCallSuccess(sess, cookie);
            } else {
                mgrCallback.rejectCallFail(sess, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID, cookie);
            }
        });
    }

    public void hangupCall(final String sess, final String cookie) {
        handler.post(() -> {
            if (sess != null && sess.equals(callID)) {
                endCall();
                mgrCallback.hangupCallSuccess(sess, cookie);
            } else {
                mgrCallback.hangupCallFail(sess, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID, cookie);
            }
        });
    }

    /** The agent hangs up the current call. */
    public void agentHangsUp() {
        handler.post(() -> {
            if (callID != null) {
                String sess = callID;
                endCall();
                mgrCallback.notifyCallHungup(sess, "");
            }
        });
    }

    private void endCall() {
        callID = null;
        session = null;
        users.remove(AGENT_ID);
    }

    // ------------ queue ------------

    public void initQueue(final String cookie) {
        handler.post(() -> queueCallback.initQueueDatRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, cookie));
    }

    public ArrayList<QueueInfo> getAllQueueInfo() {
        ArrayList<QueueInfo> list = new ArrayList<>();
        for (QueueInfo q : queues) {
            list.add(queue(q.queID, q.name, q.desc));
        }
        return list;
    }

    public VideoSessionInfo getSessionInfo() {
        if (session == null) {
            return null;
        }
        VideoSessionInfo info = new VideoSessionInfo();
        info.meetingID = session.meetingID;
        info.callID = session.callID;
        info.peerID = session.peerID;
        return info;
    }

    public QueuingInfo getQueuingInfo() {
        QueuingInfo info = new QueuingInfo();
        info.queID = queuingQueID;
        info.position = queuingQueID > 0 ? position : 0;
        info.queuingTime = queuingQueID > 0 ? queuingTime : 0;
        return info;
    }

    public void startQueuing(final int queID, final String cookie) {
        handler.post(() -> {
            boolean known = false;
            for (QueueInfo q : queues) {
                known |= q.queID == queID;
            }
            if (loginUserID == null) {
                queueCallback.startQueuingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN, cookie);
            } else if (!known) {
                queueCallback.startQueuingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_ID_INVALID, cookie);
            } else {
                queuingQueID = queID;
                position = 2;
                queuingTime = 0;
                queueCallback.startQueuingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, cookie);
                handler.postDelayed(queueTick, QUEUE_STEP_MS);
            }
        });
    }

    /** The caller moves up one place; at the front an agent calls with a new meeting. */
    private final Runnable queueTick = new Runnable() {
        @Override
        public void run() {
            if (queuingQueID <= 0) {
                return;
            }
            queuingTime += QUEUE_STEP_MS / 1000;
            position--;
            if (position > 0) {
                queueCallback.queuingInfoChanged(getQueuingInfo());
                handler.postDelayed(this, QUEUE_STEP_MS);
                return;
            }
            queuingQueID = 0;
            callSeq++;
            callID = "call" + callSeq;
            callMeet = new MeetInfo();
            callMeet.ID = 80000 + callSeq;
            callMeet.pswd = "pw" + callSeq;
            mgrCallback.notifyCallIn(callID, callMeet, AGENT_ID, "");
        }
    };

    public void stopQueuing(final String cookie) {
        handler.post(() -> {
            handler.removeCallbacks(queueTick);
            queuingQueID = 0;
            queueCallback.stopQueuingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, cookie);
        });
    }

    // ------------ meeting ------------

    public void enterMeeting(final int meetID, final String pswd) {
        handler.post(() -> {
            if (callMeet == null || callMeet.ID != meetID || loginUserID == null) {
                meetingCallback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST);
                return;
            }
            if (!callMeet.pswd.equals(pswd)) {
                meetingCallback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_AUTHERROR);
                return;
            }
            enteredMeetID = meetID;
            users.clear();
            UserMedia self = new UserMedia();
            self.cameras.addAll(Arrays.asList("BACK", "FRONT"));
            users.put(loginUserID, self);
            if (callID != null) {
                UserMedia agent = new UserMedia();
                agent.audio = ASTATUS.AOPEN;
                agent.video = VSTATUS.VOPEN;
                agent.cameras.add("AGENT CAMERA");
                users.put(AGENT_ID, agent);
            }
            meetingCallback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
        });
    }

    public void exitMeeting() {
        handler.post(this::leaveMeeting);
    }

    private void leaveMeeting() {
        enteredMeetID = 0;
        users.clear();
        watched = new ArrayList<>();
    }

    public String getMyUserID() {
        return loginUserID == null ? "" : loginUserID;
    }

    private UserMedia user(String userID) {
        return enteredMeetID > 0 && userID != null ? users.get(userID) : null;
    }

    public void getAudioDeviceName(ArrayList<String> mics, ArrayList<String> speakers) {
        mics.add("Microphone");
        speakers.add("Speaker");
    }

    public AudioCfg getAudioCfg() {
        AudioCfg cfg = new AudioCfg();
        cfg._privAgc = audioCfg._privAgc;
        cfg._privEC = audioCfg._privEC;
        return cfg;
    }

    public void setAudioCfg(AudioCfg cfg) {
        if (cfg != null) {
            audioCfg = cfg;
        }
    }

    public ASTATUS getAudioStatus(String userID) {
        UserMedia u = user(userID);
        return u == null ? ASTATUS.AUNKNOWN : u.audio;
    }

    public void setMic(final String userID, final boolean open) {
        handler.post(() -> {
            UserMedia u = user(userID);
            ASTATUS now = open ? ASTATUS.AOPEN : ASTATUS.ACLOSE;
            if (u == null || u.audio == now) {
                return;
            }
            ASTATUS old = u.audio;
            u.audio = now;
            meetingCallback.audioStatusChanged(userID, old, now);
        });
    }

    public void setSpeakerOut(boolean out) {
        speakerOut = out;
    }

    public boolean getSpeakerOut() {
        return speakerOut;
    }

    public VideoCfg getVideoCfg() {
        VideoCfg cfg = new VideoCfg();
        cfg.sizeType = videoCfg.sizeType;
        cfg.fps = videoCfg.fps;
        cfg.maxbps = videoCfg.maxbps;
        cfg.minQuality = videoCfg.minQuality;
        cfg.maxQuality = videoCfg.maxQuality;
        cfg.whRate = videoCfg.whRate;
        return cfg;
    }

    public void setVideoCfg(VideoCfg cfg) {
        if (cfg != null) {
            videoCfg = cfg;
        }
    }

    public VSTATUS getVideoStatus(String userID) {
        UserMedia u = user(userID);
        return u == null ? VSTATUS.VUNKNOWN : u.video;
    }

    public void setVideo(final String userID, final boolean open) {
        handler.post(() -> {
            UserMedia u = user(userID);
            VSTATUS now = open ? VSTATUS.VOPEN : VSTATUS.VCLOSE;
            if (u == null || u.video == now) {
                return;
            }
            VSTATUS old = u.video;
            u.video = now;
            meetingCallback.videoStatusChanged(userID, old, now);
            sendFrames();
        });
    }

    public ArrayList<UsrVideoInfo> getAllVideoInfo(String userID) {
        ArrayList<UsrVideoInfo> list = new ArrayList<>();
        UserMedia u = users.get(userID);
        if (u == null) {
            return list;
        }
        for (int i = 0; i < u.cameras.size(); i++) {
            UsrVideoInfo info = new UsrVideoInfo();
            info.userId = userID;
            info.videoID = (short) (i + 1);
            info.videoName = u.cameras.get(i);
            list.add(info);
        }
        return list;
    }

    public short getDefaultVideo(String userID) {
        UserMedia u = user(userID);
        return u == null ? 0 : u.defaultVideo;
    }

    public void setDefaultVideo(final String userID, final short videoID) {
        handler.post(() -> {
            UserMedia u = user(userID);
            if (u == null || u.defaultVideo == videoID || videoID < 1 || videoID > u.cameras.size()) {
                return;
            }
            u.defaultVideo = videoID;
            meetingCallback.defVideoChanged(userID, videoID);
        });
    }

    public ArrayList<UsrVideoId> getWatchableVideos() {
        ArrayList<UsrVideoId> list = new ArrayList<>();
        for (Map.Entry<String, UserMedia> e : users.entrySet()) {
            if (enteredMeetID > 0 && e.getValue().video == VSTATUS.VOPEN) {
                list.add(videoId(e.getKey(), e.getValue().defaultVideo));
            }
        }
        return list;
    }

    public void watchVideos(ArrayList<UsrVideoId> videos) {
        watched = videos == null ? new ArrayList<UsrVideoId>() : new ArrayList<>(videos);
        handler.post(this::sendFrames);
    }

    /** One blank frame for each watched video whose camera is open. */
    private void sendFrames() {
        for (UsrVideoId id : watched) {
            if (isOpen(id)) {
                meetingCallback.notifyVideoData(id, SystemClock.uptimeMillis());
            }
        }
    }

    private boolean isOpen(UsrVideoId id) {
        UserMedia u = id == null ? null : user(id.userId);
        return u != null && u.video == VSTATUS.VOPEN && u.defaultVideo == id.videoID;
    }

    private static UsrVideoId videoId(String userID, short videoID) {
        UsrVideoId id = new UsrVideoId();
        id.userId = userID;
        id.videoID = videoID;
        return id;
    }

    public RawFrame getVideoImg(UsrVideoId id) {
        if (!isOpen(id)) {
            return null;
        }
        RawFrame frame = new RawFrame();
        frame.frameWidth = FRAME_W;
        frame.frameHeight = FRAME_H;
        frame.dat = new byte[FRAME_W * FRAME_H * 3 / 2];
        Arrays.fill(frame.dat, 0, FRAME_W * FRAME_H, (byte) 16);
        Arrays.fill(frame.dat, FRAME_W * FRAME_H, frame.dat.length, (byte) 128);
        return frame;
    }

    public boolean getVideoRGBImg(UsrVideoId id, ScreenShareImg img) {
        if (!isOpen(id) || img == null) {
            return false;
        }
        img.rgbWidth = FRAME_W;
        img.rgbHeight = FRAME_H;
        img.rgbDat = new int[FRAME_W * FRAME_H];
        Arrays.fill(img.rgbDat, 0xff000000);
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
