/*
 * Runs a full-screen one-to-one video call screen on top of the Qualerex meeting SDK. onCreate
 * builds the views, starts a render thread and calls initMeeting, which registers uiCallback with
 * the SDK callback registries and enters the meeting named by the intent's "meetID". SDK events
 * and the activity's own timer messages all arrive in uiCallback on the main thread, which
 * refreshes the buttons, the prompt and the two YUV views, while frame drawing is handed to the
 * background handler. Button taps and the settings dialogs change mic, camera and video
 * configuration. Leaving goes through exitVideoCall, and onDestroy undoes the registrations and
 * notifies PbQualerexManager.
 */
package com.galrero.pbmobile.qualerex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.tool.AndroidTool;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.qualerex.PbMgrCallback;
import com.galrero.uimanager.data.qualerex.PbTools;
import com.galrero.uimanager.data.qualerex.PbVideoCallback;
import com.galrero.uimanager.data.qualerex.PbVideoSDKHelper;

import java.util.ArrayList;

/**
 * Acts as click listener for the control buttons and as touch listener for the window's decor
 * view, whose touches reveal the options panel.
 */
@SuppressLint({"NewApi", "HandlerLeak", "ClickableViewAccessibility", "DefaultLocale"})
public class PbVideoActivity extends PbBaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "VideoActivity";

    // Local message id handled in the same switch as the PbVideoCallback ids, so its value must
    // differ from all of them; MSG_CHECK_BACKGROUND and MSG_HIDE_OPTIONS below follow the same
    // rule.
    private static final int MSG_UPDATE_PROMPT = 10000;

    // The two render targets; each holds the UsrVideoId it currently shows, which
    // refreshVideoViews sets and renderVideoFrame checks before drawing a frame.
    private PbYUVVideoView peerView = null;
    private PbYUVVideoView selfView = null;
    private TextView promptView = null;
    private Button videoSizeButton = null;// 分辨率设置按钮
    private Button videoModeButton = null;// 视频模式设置按钮
    private Button switchCameraButton = null;// 切换摄像头按钮
    private Button closeCameraButton = null;// 关闭按钮
    private Button cameraButton = null;// 打开关闭摄像头
    private Button micButton = null;// 打开关闭话筒
    private ProgressBar micProgress = null;// 显示话筒音量
    private View optionsView = null;// 选项设置容器

    // Labels for the mode and size dialogs; each settings button's Integer tag is the index of its
    // current choice in the matching array.
    private String[] modeNames = null;
    private String[] sizeNames = null;

    private TextView cameraIndicator;// 摄像头指示

    // Background looper for frame rendering; it is started in onCreate before videoHandler is
    // built from its looper, and quit in onDestroy.
    private HandlerThread videoThread = new HandlerThread("VideoThread");
    private Handler videoHandler = null;
    // Single dispatcher for SDK events from PbVideoCallback and PbMgrCallback and for this
    // activity's delayed messages, running on the main thread; it always returns false.
    private Handler.Callback uiCallback = message -> {
        int msgId = message.what;
        String userId;
        switch (msgId) {
            // 呼叫挂断
            case 18:
                showHangupDialog();
                break;
            // 关闭视频界面
            case 17:
                exitVideoCall();
                break;
            // 进入会议结果
            case PbVideoCallback.MSG_ENTER_MEETING_RSLT:
                onEnterMeetingResult((CRVIDEOSDK_ERR_DEF) message.obj);
                break;
            // 退出视频通话
            case PbVideoCallback.MSG_MEETING_DROPPED:
            case PbVideoCallback.MSG_MEETING_STOPPED:
                exitVideoCall();
                break;
            // 视频打开关闭信息
            case PbVideoCallback.MSG_VIDEO_STATUS:
                // obj carries the user id; the camera button is refreshed for any user, but the
                // views are re-bound only when the change concerns this user or the peer.
                userId = (String) message.obj;
                updateCameraButton();
                String myId = QualerexVideoMeeting.getInstance().getMyUserID();
                String peerId = PbVideoSDKHelper.getInstance().getPeerUserId();
                if (userId != null && (userId.equals(peerId) || userId.equals(myId))) {
                    refreshVideoViews();
                }
                break;
            // 刷新视频显示
            case PbVideoCallback.MSG_DEF_VIDEO_CHANGED: {
                userId = (String) message.obj;
                String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
                String otherId = PbVideoSDKHelper.getInstance().getPeerUserId();
                if (userId != null && (userId.equals(otherId) || userId.equals(selfId))) {
                    refreshVideoViews();
                }
                break;
            }
            // 音频状态
            case PbVideoCallback.MSG_AUDIO_STATUS:
                updateMicButton();
                break;
            // 音量
            case PbVideoCallback.MSG_MIC_ENERGY:
                userId = (String) message.obj;
                // Only this user's energy drives the volume bar; the level is read from arg2.
                if (QualerexVideoMeeting.getInstance().getMyUserID().equals(userId)) {
                    micProgress.setProgress(message.arg2 % micProgress.getMax());
                }
                break;
            // 更新切换摄像头按钮
            case PbVideoCallback.MSG_VIDEO_DEV_CHANGED:
                updateSwitchCameraVisibility();
                break;
            // 不处理
            case PbVideoCallback.MSG_USER_ENTER:
            case PbVideoCallback.MSG_USER_LEFT:
                break;
            // 渲染视频帧
            case PbVideoCallback.MSG_VIDEO_DATA:
                // Frames that reach the main thread are passed on to the render thread through
                // renderVideoFrame.
                renderVideoFrame((UsrVideoId) message.obj);
                break;
            // The prompt and background checks reschedule themselves each time they run, while the
            // options hide is a single delayed message.
            case MSG_UPDATE_PROMPT:
                updatePromptText();
                break;
            case MSG_CHECK_BACKGROUND:
                checkBackground();
                break;
            case MSG_HIDE_OPTIONS:
                hideOptionsView();
                break;
            default:
                break;
        }
        return false;
    };
    // Built with no looper argument while the activity is constructed, so uiCallback runs on the
    // main thread.
    public Handler mMainHandler = new Handler(uiCallback);

    // Runs on videoThread; only MSG_VIDEO_DATA is claimed, and any other id returns false.
    private Handler.Callback renderCallback = message -> {
        // 渲染视频帧
        if (message.what != PbVideoCallback.MSG_VIDEO_DATA)
            return false;

        // renderVideoFrame posts again to videoHandler, so the drawing happens in a later message
        // on this same thread.
        renderVideoFrame((UsrVideoId) message.obj);
        return true;
    };

    private static final int MSG_CHECK_BACKGROUND = 1001;
    private static final int MSG_HIDE_OPTIONS = 1002;
    // Zero means the app was in the foreground at the last check or no check has run yet;
    // otherwise it is the wall-clock time when the background was first seen.
    private long backgroundStartTime = 0;

    private HeadsetReceiver headsetReceiver = null;

    // Static nested class, so it holds no reference to the activity. ACTION_HEADSET_PLUG reports
    // state 1 when a headset is plugged in, which turns the loudspeaker off; any other state turns
    // it back on, and broadcasts without a state extra are ignored.
    private static class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PbLog.d(TAG, "HeadsetReceiver : " + intent.getAction());
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                PbLog.d(TAG, "HeadsetReceiver state:" + state);
                QualerexVideoMeeting.getInstance().setSpeakerOut(state != 1);
                PbLog.d(TAG, "setSpeakerOut:" + QualerexVideoMeeting.getInstance().getSpeakerOut());
            }//end hasExtra
        }//end onReceive
    }

    // Polls every 10 s and ends the call once the app has stayed in the background for more than 3
    // minutes. The next check is scheduled first, so every return keeps the loop alive except the
    // exit path, which removes it. Example: background first seen at time T; the checks at T+10 s
    // through T+180 s are not over 180000 ms, so exit happens at the T+190 s check.
    private void checkBackground() {
        mMainHandler.removeMessages(MSG_CHECK_BACKGROUND);
        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, 10 * 1000);

        //检查前后台
        Context cxt = PbMobileApplication.getInstance().getApplicationContext();
        boolean forground = AndroidTool.isAppForground(cxt, cxt.getPackageName());
        PbLog.d(TAG, "checkBackground forground:" + forground);
        if (forground) {
            backgroundStartTime = 0;
            return;
        } else if (backgroundStartTime == 0) {
            backgroundStartTime = System.currentTimeMillis();
            return;
        } else {
            if (System.currentTimeMillis() - backgroundStartTime > 3 * 60 * 1000) {
                PbLog.d(TAG, "checkBackground exitVideoCall");
                //超过3分钟处于后台，退出视频
                backgroundStartTime = 0;
                mMainHandler.removeMessages(MSG_CHECK_BACKGROUND);
                exitVideoCall();
                return;
            }
        }
    }

    // Used by hang-up, failed entry, dropped or stopped meetings, the hang-up dialog and the
    // background timeout; finish only schedules destruction, so exitMeeting still runs at once.
    private void exitVideoCall() {
        finish();
        QualerexVideoMeeting.getInstance().exitMeeting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again, so every view field must be rebound. initViews also
        // restores the click listeners; the mode and size choices and the button texts are put
        // back on the new views. The receiver registration is guarded, so calling it here does
        // not register twice.
        int mode = (Integer) videoModeButton.getTag(), size = (Integer) videoSizeButton.getTag();
        // Both tags are read before setContentView because the old buttons are dropped once the
        // layout is replaced.
        this.setContentView(R.layout.pb_activity_video);
        initViews();
        videoModeButton.setTag(mode);
        videoModeButton.setText(modeNames[mode]);
        videoSizeButton.setTag(size);
        videoSizeButton.setText(sizeNames[size]);
        updateCameraButton();
        updateMicButton();
        refreshVideoViews();
        registerHeadsetReceiver();
    }

    // Window features and flags are set before super.onCreate and setContentView, since
    // requestWindowFeature must come before content is added. initViews must run before
    // initMeeting, which writes tags on the buttons it finds and relies on the bound views.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        PbLog.d("qualerex", "onCreate: starting videoactivity");
        //去掉-->边框
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕不熄灭
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pb_activity_video);
        PbLog.d("qualerex", "onCreate: finish set content view");

        DisplayMetrics metric = getResources().getDisplayMetrics();

        // 启动专门渲染视频帧的线程,因为渲染帧数据比较多，会阻碍UI交互的响应
        videoThread.start();
        // getLooper needs a started thread, which is why start comes first.
        videoHandler = new Handler(videoThread.getLooper(), renderCallback);
        videoHandler.post(() -> PbQualeRexCrashHandler.initThreadCrashHandler(true));

        initViews();

        initMeeting();

        // Asks for RECORD_AUDIO with request code 1 only when it is not yet granted; meeting entry
        // has already been started above and does not wait for the answer.
        try {
            // 动态申请录音权限
            int permission1 = ContextCompat.checkSelfPermission(PbVideoActivity.this, Manifest.permission.RECORD_AUDIO);
            if (permission1 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PbVideoActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        PbLog.d("qualerex", "onResume: is activity shown?");
    }

    // Registers uiCallback before entering so the entry result reaches it; the entering dialog is
    // posted, and onEnterMeetingResult hides it. A missing or non-positive meetID skips entry,
    // leaving the screen with no meeting.
    private void initMeeting() {
        PbVideoCallback.getInstance().registerCallback(uiCallback);
        PbMgrCallback.getInstance().registerCallback(uiCallback);

        // Starts the 10 s background polling loop driven by checkBackground.
        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, 10 * 1000);

        updateCameraButton();
        updatePromptText();
        updateMicButton();
        //进入视频会议
        int meetId = this.getIntent().getIntExtra("meetID", 0);
        String pwd = this.getIntent().getStringExtra("password");
        if (meetId > 0) {
            PbVideoSDKHelper.getInstance().enterMeeting(meetId, pwd);

            mMainHandler.post(() -> showEnteringDialog());
        }

        // 设置视频模式
        modeNames = new String[]{this.getString(R.string.mode_fluency), this.getString(R.string.mode_quality)};
        // 设置分辨率
        sizeNames = new String[]{"400*300",
                "224*128",
                "288*160",
                "336*192",
                "448*256",
                "512*288",
                "576*320",
                "640*360", // 360P
                "720*400",
                "848*480",
                "1024*576",
                "1280*720", // 720P
                "1920*1080", // 1080p
        };

        // Defaults: the first mode label and the size at VSIZE_SZ_360's ordinal; both are only
        // applied to the SDK once resetVideoCfg runs after a successful entry.
        videoModeButton.setTag(0);
        videoModeButton.setText(modeNames[0]);
        int defaultSize = VIDEO_SIZE_TYPE.VSIZE_SZ_360.ordinal();
        videoSizeButton.setTag(defaultSize);
        videoSizeButton.setText(sizeNames[defaultSize]);

        // Volume keys then adjust the voice-call stream rather than the media stream.
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Touches anywhere in the window reach onTouch, which reveals the options panel.
        this.getWindow().getDecorView().setOnTouchListener(this);
    }

    // Binds every view field from the current layout and sets this activity as click listener; it
    // runs again from onConfigurationChanged after the layout is reinflated, so any new view field
    // must be bound here.
    private void initViews() {
        peerView = (PbYUVVideoView) findViewById(R.id.yuv_peer);
        selfView = (PbYUVVideoView) findViewById(R.id.yuv_self);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        optionsView = findViewById(R.id.view_options);
        switchCameraButton = (Button) findViewById(R.id.btn_switchcamera);
        closeCameraButton = (Button) findViewById(R.id.btn_closecamera);
        cameraButton = (Button) findViewById(R.id.btn_camera);
        videoSizeButton = (Button) findViewById(R.id.btn_videosize);
        videoModeButton = (Button) this.findViewById(R.id.btn_videomode);
        micButton = (Button) this.findViewById(R.id.btn_mic);
        micProgress = (ProgressBar) findViewById(R.id.pb_mic);
        cameraIndicator = (TextView) findViewById(R.id.tv_camera_indicator);

        switchCameraButton.setOnClickListener(this);
        closeCameraButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        videoSizeButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
    }

    // Every call to resetVideoCfg in this class goes through here with whRate 1.
    private void resetVideoCfgDefault() {
        resetVideoCfg(1);
    }

    // Reads the SDK's current video config, overwrites it from the two buttons' tags and writes it
    // back, then turns off _privAgc and _privEC in the audio config when one is returned.
    private void resetVideoCfg(int whRate) {
        VideoCfg videoCfg = QualerexVideoMeeting.getInstance().getVideoCfg();
        int mode = (Integer) videoModeButton.getTag();
        // Mode tag 0 gives quality range 22 to 36; any other tag gives 22 to 25, so only the upper
        // limit differs between the two modes.
        if (mode <= 0) {
            // 流畅
            videoCfg.maxQuality = 36;
            videoCfg.minQuality = 22;
        } else {
            // 清晰
            videoCfg.maxQuality = 25;
            videoCfg.minQuality = 22;
        }

        int size = (Integer) videoSizeButton.getTag();
        // values()[size] throws for an index past the enum, so the size tag must stay a valid
        // ordinal; frame rate is fixed at 12 and maxbps at -1 whatever is chosen.
        videoCfg.sizeType = VIDEO_SIZE_TYPE.values()[size];
        videoCfg.fps = 12;
        videoCfg.maxbps = -1;
        videoCfg.whRate = whRate;

        String vcfg = String.format("resetVideoCfg sizeType:%s(%d) Quality:%d-%d",
                videoCfg.sizeType, videoCfg.sizeType.ordinal(), videoCfg.minQuality, videoCfg.maxQuality);

        QualerexVideoMeeting.getInstance().setVideoCfg(videoCfg);

        // 设置音频参数
        AudioCfg audioCfg = QualerexVideoMeeting.getInstance().getAudioCfg();
        if (audioCfg != null) {
            audioCfg._privAgc = false;
            audioCfg._privEC = false;
            QualerexVideoMeeting.getInstance().setAudioCfg(audioCfg);
        }
    }


    private void showEnteringDialog() {
        PbUITool.showProcessDialog(this, this.getString(R.string.entering));
    }

    // The render thread stops first, then the headset receiver and the meeting are released.
    // Unregistering uiCallback and removing every pending main-thread message ends the prompt,
    // background and options timers. Last, after logout, a message with what 1000 and functionNO,
    // errorCode and status in its bundle is sent through PbQualerexManager to the UI.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoThread.quit();

        //取消注册耳机事件
        unregisterHeadsetReceiver();

        QualerexVideoMeeting.getInstance().exitMeeting();

        PbVideoCallback.getInstance().unregisterCallback(uiCallback);
        PbMgrCallback.getInstance().unregisterCallback(uiCallback);
        mMainHandler.removeCallbacksAndMessages(null);

        Message messageExit = new Message();
        messageExit.what = 1000;
        Bundle bunExit = new Bundle();
        bunExit.putString("functionNO", "101005");
        bunExit.putString("errorCode", "0");
        bunExit.putString("status", "-1");
        messageExit.setData(bunExit);
        PbQualerexManager.getInstance().logout();
        PbQualerexManager.getInstance().sendMessageToUI(messageExit);
    }

    // Back is consumed here and in onKeyUp, so the screen is left only through the hang-up button,
    // the dialogs or events that call exitVideoCall.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Matches onKeyDown so the back key-up never reaches the default handling either.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /***
     * 会议回调
     * @param err-进入结果
     */
    private void onEnterMeetingResult(CRVIDEOSDK_ERR_DEF err) {
        // 隐藏进入会议的对话框
        PbUITool.hideProcessDialog(this);

        // 如果进入失败,挂断并退出
        if (err != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            // 挂断呼叫
            QualerexVideoMgr.getInstance().hangupCall(PbVideoSDKHelper.getInstance().getCallId(), TAG);
            // On failure the entering dialog is already hidden; the call id from PbVideoSDKHelper
            // is hung up, the screen closes, and none of the setup below runs.
            exitVideoCall();
            return;
        }
        //为监听耳机事件接收者注册
        registerHeadsetReceiver();

        // Buttons and prompt are refreshed now that the SDK reports this user's status inside the
        // meeting.
        updateCameraButton();
        updatePromptText();
        updateMicButton();

        ArrayList<String> mics = new ArrayList<>();
        ArrayList<String> speaks = new ArrayList<String>();
        QualerexVideoMeeting.getInstance().getAudioDeviceName(mics, speaks);
        // The microphone and speaker lists are only logged.
        PbLog.d(TAG, "enterSuccess  mics:" + mics.toString() + "  spearks:" + speaks.toString());

        // 设置默认启动前置摄像头
        String userId = QualerexVideoMeeting.getInstance().getMyUserID();
        // Picks the first camera whose name contains "FRONT" as this user's default; if none
        // matches, the SDK's default stays.
        ArrayList<UsrVideoInfo> list = QualerexVideoMeeting.getInstance().getAllVideoInfo(userId);
        for (UsrVideoInfo info : list) {
            if (info.videoName.contains("FRONT")) {
                QualerexVideoMeeting.getInstance().setDefaultVideo(userId, info.videoID);
                break;
            }
        }

        // Mic and camera open only after the default camera is chosen, and the video config from
        // the current button tags is applied right after.
        QualerexVideoMeeting.getInstance().openMic(userId);
        QualerexVideoMeeting.getInstance().openVideo(userId);

        // 设置默认的视频配置
        resetVideoCfgDefault();

        //设置播放声音和麦克风
        QualerexVideoMeeting.getInstance().setSpeakerOut(true);
        PbLog.d(TAG, "setSpeakerOut:" + QualerexVideoMeeting.getInstance().getSpeakerOut());
    }

    // Builds the UsrVideoId of this user's and the peer's default cameras, shows each only when
    // getWatchableVideos contains it, matched through UsrVideoId.equals, and passes exactly the
    // shown ids to watchVideos. A view set to null takes no frames, because renderVideoFrame drops
    // any frame whose id differs from the view's.
    private void refreshVideoViews() {
        // 获取可被观看的用户视频号
        ArrayList<UsrVideoId> list = QualerexVideoMeeting.getInstance().getWatchableVideos();
        String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
        UsrVideoId selfUsrId = new UsrVideoId();
        selfUsrId.userId = selfId;
        selfUsrId.videoID = QualerexVideoMeeting.getInstance().getDefaultVideo(selfId);
        String peerId = PbVideoSDKHelper.getInstance().getPeerUserId();
        UsrVideoId peerUsrId = new UsrVideoId();
        peerUsrId.userId = peerId;
        peerUsrId.videoID = QualerexVideoMeeting.getInstance().getDefaultVideo(peerId);

        // 存储需要观看的视频号
        ArrayList<UsrVideoId> watchableList = new ArrayList<UsrVideoId>();
        // 如果list中包含此视频号,则可以观看
        if (list.contains(selfUsrId)) {
            selfView.setUsrVideoId(selfUsrId);
            watchableList.add(selfUsrId);
        } else {
            selfView.setUsrVideoId(null);
        }

        if (list.contains(peerUsrId)) {
            watchableList.add(peerUsrId);
            peerView.setUsrVideoId(peerUsrId);
        } else {
            peerView.setUsrVideoId(null);
        }
        // 观看视频
        QualerexVideoMeeting.getInstance().watchVideos(watchableList);
    }

    /**
     * 更新摄像头按钮
     */
    private void updateCameraButton() {
        // VOPEN and VOPENING both count as on, so the button offers closing while the camera is
        // still starting.
        String myId = QualerexVideoMeeting.getInstance().getMyUserID();
        VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(myId);
        if (status == VSTATUS.VOPEN ||
                status == VSTATUS.VOPENING) {
            cameraButton.setText(R.string.close_camera);
        } else {
            cameraButton.setText(R.string.open_camera);
        }

        // The switch-camera button depends on the same video status, so it is refreshed together
        // with this button.
        updateSwitchCameraVisibility();
    }

    // The volume bar is shown only while the mic is open or opening, and hidden without taking
    // layout space otherwise.
    private void updateMicButton() {
        String id = QualerexVideoMeeting.getInstance().getMyUserID();
        ASTATUS status = QualerexVideoMeeting.getInstance().getAudioStatus(id);
        boolean bMicOpened = false;
        if (status == ASTATUS.AOPEN || status == ASTATUS.AOPENING) {
            bMicOpened = true;
            micButton.setText(R.string.close_mic);
        } else {
            micButton.setText(R.string.open_mic);
        }

        micProgress.setVisibility(bMicOpened ? View.VISIBLE : View.GONE);
    }

    // Shows the switch button and the camera indicator together under one condition on this user's
    // video status and camera count.
    private void updateSwitchCameraVisibility() {
        String myId = QualerexVideoMeeting.getInstance().getMyUserID();
        ArrayList<UsrVideoInfo> list = QualerexVideoMeeting.getInstance().getAllVideoInfo(myId);
        VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(myId);
        boolean bMultiCamera = false;
        if (status == VSTATUS.VOPEN ||
                (status == VSTATUS.VOPENING && list.size() > 1)) {
            bMultiCamera = true;
        }

        switchCameraButton.setVisibility(bMultiCamera ? View.VISIBLE : View.GONE);
        cameraIndicator.setVisibility(bMultiCamera ? View.VISIBLE : View.GONE);
    }

    // Reschedules itself every second so the elapsed time ticks; the pending copy is removed
    // first, so repeated calls from initMeeting and onEnterMeetingResult keep a single loop. The
    // time part is added only for a positive enter time earlier than now; entering 65 s ago gives
    // seconds = 65, formatted by PbTools.getTimeStr.
    private void updatePromptText() {
        mMainHandler.removeMessages(MSG_UPDATE_PROMPT);
        mMainHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROMPT, 1000);

        String prompt = this.getString(R.string.meeting_prompt1, PbVideoSDKHelper.getInstance().getPeerUserId());
        long enterTick = PbVideoSDKHelper.getInstance().getEnterTime();
        if (enterTick > 0 && enterTick < System.currentTimeMillis()) {
            int seconds = (int) (System.currentTimeMillis() - enterTick) / 1000;
            prompt += this.getString(R.string.meeting_prompt2, PbTools.getTimeStr(seconds));
        }

        promptView.setText(prompt);
    }

    /**
     * 执行渲染视频帧到一个View
     */
    private void renderVideoFrame(UsrVideoId usrId) {
        // Called both from the main thread and from renderCallback; either way the lookup and
        // drawing run on videoThread, off the UI thread.
        videoHandler.post(() -> {
            // The target view is chosen by user id alone, so any user other than this one maps to
            // peerView; the id check after it drops frames queued before refreshVideoViews
            // reassigned or cleared that view.
            PbYUVVideoView yuv = null;
            if (!QualerexVideoMeeting.getInstance().getMyUserID().equals(usrId.userId)) {
                yuv = peerView;
            } else {
                yuv = selfView;
            }
            // 不是当前要观看的用户视频号就退出
            if (!usrId.equals(yuv.getUsrVideoId()))
                return;

            // 取视频帧数据
            RawFrame frame = QualerexVideoMeeting.getInstance().getVideoImg(usrId);
            // A null frame, null data or empty data is dropped; otherwise the raw bytes with their
            // width and height go to the view's YUV renderer.
            boolean bDataValid = (frame != null && frame.dat != null && frame.dat.length > 0);
            if (!bDataValid)
                return;

            // 将视频帧数据给自绘的视频View
            yuv.getYUVRender().update(frame.dat, frame.frameWidth, frame.frameHeight);
        });
    }


    @Override
    public void onClick(View v) {
        String userId = QualerexVideoMeeting.getInstance().getMyUserID();

        int viewId = v.getId();
        // Hangs up only when a call id is known, then leaves the screen either way.
        if (viewId == R.id.btn_closecamera) {
            String callId = PbVideoSDKHelper.getInstance().getCallId();
            if (!TextUtils.isEmpty(callId))
                QualerexVideoMgr.getInstance().hangupCall(callId, TAG);

            exitVideoCall();
        } else if (viewId == R.id.btn_mic) {
            // Mic and camera toggle on the SDK's current status, with opening counted as open; the
            // button texts change later, when the status message reaches uiCallback.
            ASTATUS status = QualerexVideoMeeting.getInstance().getAudioStatus(userId);
            if (status == ASTATUS.AOPEN || status == ASTATUS.AOPENING)
                QualerexVideoMeeting.getInstance().closeMic(userId);
            else
                QualerexVideoMeeting.getInstance().openMic(userId);
        } else if (viewId == R.id.btn_camera) {
            VSTATUS vstatus = QualerexVideoMeeting.getInstance().getVideoStatus(userId);
            if (vstatus == VSTATUS.VOPEN || vstatus == VSTATUS.VOPENING)
                QualerexVideoMeeting.getInstance().closeVideo(userId);
            else
                QualerexVideoMeeting.getInstance().openVideo(userId);
        } else if (viewId == R.id.btn_switchcamera) {
            // Moves to the camera after the current default in list order and wraps to the first:
            // with video ids 1, 2, 3 and current 3, the loop ends without a successor and
            // defaultInfo stays list.get(0). An id not found in the list also picks the first
            // camera, and with one camera or none nothing changes.
            short defaultVideo = QualerexVideoMeeting.getInstance().getDefaultVideo(userId);
            ArrayList<UsrVideoInfo> list = QualerexVideoMeeting.getInstance().getAllVideoInfo(userId);
            if (list.size() > 1) {
                boolean found = false;
                UsrVideoInfo defaultInfo = list.get(0);
                for (UsrVideoInfo info : list) {
                    if (found) {
                        defaultInfo = info;
                        break;
                    }

                    // 根据当前摄像头决定下一个
                    if (info.videoID == defaultVideo) {
                        found = true;
                    }
                }

                QualerexVideoMeeting.getInstance().setDefaultVideo(defaultInfo.userId, defaultInfo.videoID);
            }
        } else if (viewId == R.id.btn_videomode) {
            // Both settings share one dialog; the button passed in carries the current choice in
            // its tag and receives the new one.
            showVideoCfgDialog((Button) v, modeNames);
        } else if (viewId == R.id.btn_videosize) {
            showVideoCfgDialog((Button) v, sizeNames);
        }
    }

    // Either answer to the hang-up notice leads to exitVideoCall, so the dialog only delays
    // closing.
    private void showHangupDialog() {
        PbUITool.showMessageDialog(this, this.getString(R.string.call_hanguped), new PbUITool.ConfirmDialogCallback() {
            @Override
            public void onOk() {
                exitVideoCall();
            }

            @Override
            public void onCancel() {
                exitVideoCall();
            }
        });
    }

    /**
     * 注册 HeadSetReceiver,监听耳机插拔事件
     */
    private void registerHeadsetReceiver() {
        // The field doubles as the registered flag; unregisterHeadsetReceiver clears it, so a
        // later call could register a fresh receiver.
        if (headsetReceiver != null)
            return;

        headsetReceiver = new HeadsetReceiver();
        IntentFilter headf = new IntentFilter();
        //监听耳机插拔事件
        headf.addAction(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(headsetReceiver, headf);
    }

    /**
     * 反注册 HeadsetReceiver
     */
    private void unregisterHeadsetReceiver() {
        if (headsetReceiver == null)
            return;

        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which the null check above avoids.
        this.unregisterReceiver(headsetReceiver);

        headsetReceiver = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the decor view shows the options for 3 s; every touch is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) showOptionsView();
        // 消费触摸事件
        return true;
    }

    // Each touch removes the pending hide and posts a new one 3 s out, so touches at 0 s and 2 s
    // hide the panel at 5 s.
    private void showOptionsView() {
        mMainHandler.removeMessages(MSG_HIDE_OPTIONS);
        optionsView.setVisibility(View.VISIBLE);
        mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_OPTIONS, 3000);
    }

    // Also removes any pending hide, so a direct call leaves no stale message behind.
    private void hideOptionsView() {
        mMainHandler.removeMessages(MSG_HIDE_OPTIONS);
        optionsView.setVisibility(View.GONE);
    }

    // The checked item is the button's current tag. Picking a different index updates tag and
    // label and reapplies the whole video config, while picking the current one only closes the
    // dialog. Because resetVideoCfg reads both tags, changing either setting resends the other as
    // well.
    public void showVideoCfgDialog(Button btn, final String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, (Integer) (btn.getTag()), (dialog, which) -> {
            if ((Integer) btn.getTag() != which) {
                btn.setTag(Integer.valueOf(which));
                btn.setText(items[which]);
                resetVideoCfgDefault();
            }

            dialog.dismiss();
        });

        builder.create().show();
    }
}
