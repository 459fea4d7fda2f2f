/*
 * Runs the app's launch screen. On first creation it shows a full-screen splash with a progress
 * bar, can show an intro pager, and posts a delayed message that checks the network and loads
 * update info. Every later step arrives as a message on one shared PbStartHandler. Upgrade
 * completion leads to certification, certification results lead to a visitor login, an
 * authenticated login or an H5 login page, and quote-server status codes move the progress bar
 * until the data query succeeds and the main page opens. A sixty-second timer guards the login
 * phase, and errors raise a dialog offering retry or exit, while any later creation skips the
 * splash and opens the main page directly.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.pbytzui.PbCloudBindProgressActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.priderex.OCRIDActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.newfutures.NewFutresManager;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbStartupActivity extends Activity
{
    /**
     * Static, so it lasts for the whole process. Only the first instance shows the splash; every
     * later instance takes the short path in onCreate.
     */
    public static boolean isStartupActivityFirstLaunched = true;

    private static final String TAG = "PbStartupActivity";

	/**
	 * Local message codes. The same handler also receives codes 102, 103, 200, 201, 1000, 1001,
	 * 1004 and 5000 from other components, so these values must not clash with them.
	 */
	private static final int MSG_CHECK_UPDATE = 10;
	private static final int MSG_CERTIFY = 11;
	private static final int MSG_TIMEOUT = 12;

    /**
     * Sixty seconds, used as both the delay and the period of timeoutTimer.
     */
    private static final int TIMEOUT_MS = 60 * 1000;

    private String url;

    private Timer timeoutTimer = null;
    /**
     * Registered as the top page in onResume, used to look up the UI listener, and passed to the
     * startup data query. It is assigned only on the first-launch path of onCreate.
     */
    int pageId;

    FrameLayout introContainer;

    ViewPager introPager;

    private PbModuleObject moduleObject;
    private PbUIListener uiListener;

    private RelativeLayout certifyLayout;
    private RelativeLayout progressLayout;

    private PbEngine engine;
    private Context context;

    private PbWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on both paths, before anything reads the modular state.
        PbSDKModular.getInstance().saveModularIntent(getIntent());
        // Registering here lets AppExit finish this activity; onDestroy removes it again.
        PbActivityStack.getInstance().addActivity(this);
        // On any creation after the first, data is reinitialised and the main page launched.
        // The startup layout and the update check below are skipped in that case.
        if (!isStartupActivityFirstLaunched)
        {
            initAppData();

            handleYunNoticeIntent();

            launchMainPage();
            return;
        }
        // Cleared before any layout work, so a recreated instance always takes the short path
        // above.
        isStartupActivityFirstLaunched = false;

        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.pb_startup_activity);

		this.context = PbStartupActivity.this;

		startupImage = (ImageView)findViewById(R.id.img_startup);
		progressLayout = (RelativeLayout)findViewById(R.id.rlayout_progressbar);
        // In modular mode the hint text is shown and a different progress bar is used.
        // applyProgress later looks the hint view up by id in either mode.
        if(PbSDKModular.getInstance().isModularBoolean()){
            TextView progressLittleTitle = (TextView)findViewById(R.id.pb_modular_progress_hint);
            progressLittleTitle.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) findViewById(R.id.pb_modular_progressbar);
        } else
            progressBar = (ProgressBar) findViewById(R.id.pbprogressbar);
        progressBar.setVisibility(View.VISIBLE);
        // Progress runs from 0 to 100, and applyProgress only ever moves it forward.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // Created here only on the first-launch path; disConnectHQ and reconnectHQ create it
        // themselves if it is null.
        moduleObject = new PbModuleObject();

        // 启动页页面ID
        pageId = 800000;

        certifyLayout = (RelativeLayout) findViewById(R.id.rlayout_certify);
        // Must exist before sendCheckUpdateMessage, the engine and onResume use it.
        startHandler = new PbStartHandler(this);
        newVersion = PbGlobalData.getInstance().isNewVersion();
        boolean isModular = PbSDKModular.getInstance().isModularBoolean();
        // introPageIds is initialised empty, so this branch runs only if the array holds pages at
        // this point. With no pages, certifyAccount also goes straight to cloud certification.
        if (!isModular && newVersion && introPageIds.length > 0) {
            //加载引导页
            initIntroViews();
            introContainer.setVisibility(View.VISIBLE);
        }
        // Constructed only for its work on startupImage; the instance is not kept.
        new StartupImgLoader(this, startupImage, isModular);
        // The cloud-bind manager gets its popup and progress activities before any certification
        // can use them.
        PbBindAccountManager.getInstance().setPopupActivity(PbCloudBindDialogActivity.class);
        PbBindAccountManager.getInstance().setProgressActivity(PbCloudBindProgressActivity.class);
        PbBindAccountManager.getInstance().setBlockingProgressEnable(true);

        PrideRexOcr.setOcrActivity(OCRIDActivity.class);

        // The whole startup chain begins from this one message, handled 100 ms later and so after
        // onCreate has returned.
        sendCheckUpdateMessage();
    }

    /**
     * Clears every notification this app currently has showing.
     */
    private void cancelNotifications() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

	/**
	 * Shows the H5 login page over the progress layout. The engine and web view are created only
	 * once and then reused, so a retry from showAuthErrorDialog simply reloads the same visitor
	 * registration page.
	 */
	private void loadLoginPage()
	{
		//登录页面
		certifyLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		// 启动页面h5相关处理
		if(engine==null){
			// startHandler is passed to the engine, so it holds the same handler that receives
			// every other startup message.
			engine = new PbEngine(engineType, engineMode,
					startHandler, PbStartupActivity.this);
		}

		if (null == webView)
		{
			webView = new PbWebView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(params);
			certifyLayout.addView(webView);

			// Exposes the engine to page scripts under the name pbE.
			webView.addJsBridge(engine, "pbE");
			// Page alert and confirm calls are shown as PbAlertDialog instead of the WebView's
			// default dialogs.
			webView.setWebChromeClient(new PbStartupActivity.MyWebChromeClient(this));
		}

		url = "web1/modules/reg/index.html?visitor=1";

		// The engine turns the relative page path into the address actually loaded.
		String realRequestUrl = engine.parseUrl(url);
		webView.loadUrl(realRequestUrl);
	}

	/**
	 * Returns false when the web view has not been created yet. onKeyDown uses it to decide
	 * between going back in the web history and exiting.
	 */
	public boolean canGoBack()
	{
		boolean flag = false;
		if (webView != null && webView.canGoBack())
		{
			flag = true;
		}
		return flag;
	}

	public void goBack()
	{
		if (webView != null)
		{
			webView.goBack();
		}
	}

    /**
     * Uses the application context rather than this activity, because these singletons outlive it.
     * It is called on the short path and again after an upgrade completes (message 102), so that
     * updated files are reread.
     */
    private void initAppData() {
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbMineHQDataManager.getInstance().setContextAndData(PbMobileApplication.getInstance());

        PbIndexManager.getInstance().initIndexFromFile(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().readUserIndicatorsFromLocal(PbMobileApplication.getInstance());

        PbThemeManager.getInstance().init(PbMobileApplication.getInstance());
    }

    private void sendCheckUpdateMessage() {
        Message msg = startHandler.obtainMessage();
        msg.what = MSG_CHECK_UPDATE;

        // Takes the message from the handler's pool and delivers it after 100 ms.
        startHandler.sendMessageDelayed(msg, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each registration here has a matching clear in onPause. The handler is attached only
        // while this activity is in the foreground, so the two methods must be kept in step.
        PbUIManager.getInstance().registerTop(pageId);
        uiListener = PbUIManager.getInstance().getUIListener(pageId);
        if (uiListener != null) {
            uiListener.regHandler(startHandler);
        }
        PbUpgradeManager.getInstance().setUIHandler(startHandler);
        PbUpgradeManager.getInstance().setCurrentActivity(this);

        PbRegisterManager.getInstance().setUIHandler(startHandler);


        PbBaiduMonitor.switchMonitorPage(true, this, getClass().getSimpleName());

        // Runs on every resume, including a return from another screen.
        PbUpgradeManager.getInstance().checkWhetherClickUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiListener = PbUIManager.getInstance().getUIListener(pageId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        // Clearing the activity reference stops the upgrade manager from holding a paused
        // activity.
        PbUpgradeManager.getInstance().setUIHandler(null);
        PbUpgradeManager.getInstance().setCurrentActivity(null);

        PbRegisterManager.getInstance().setUIHandler(null);

        PbBaiduMonitor.switchMonitorPage(false, this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        PbActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private int engineType;
    private int engineMode;


    /**
     * Parallel arrays of intro page resources and texts, handed to PbIntroAdapter.
     */
    int[] introPageIds = {};
    String[] introTexts = {};
	private ImageView startupImage;
	private ProgressBar progressBar;
	private boolean newVersion;
	private Dialog introDialog;
	private Timer introTimer;
    /**
     * Set only by stopIntro. Once it is true, reaching intro page index 2 no longer shows the
     * loading dialog.
     */
    volatile boolean stopped;
    PbStartHandler startHandler;

    /**
     * The highest progress shown so far. It never decreases.
     */
    int progress = 0;

    /**
     * Reads the bar itself and returns 0 if it is missing. Status 5 uses it to step forward from
     * the current value.
     */
    private int getProgress() {
        int currProgress = 0;
        if (progressBar != null) {
            currProgress = progressBar.getProgress();
        }
        return currProgress;
    }

    /**
     * The handler calls this for message 103 and applyProgress directly for message 201; both end
     * in the same logic.
     */
    public void updateProgress(int progress, String hint) {
        applyProgress(progress, hint);
	}

    /**
     * Progress only moves forward. For example, if it stands at 80, a call with 75 still shows 80.
     * A null or empty hint keeps the previous text. The hint view is looked up on every call, and
     * the method returns early if the layout has none.
     */
    private void applyProgress(int progress, String hint) {
        if (progressBar != null) {
            if (this.progress < progress) {
                this.progress = progress;
            }
            progressBar.setProgress(this.progress);
        }
        TextView progressLittleTitle = (TextView)findViewById(R.id.pb_modular_progress_hint);
        //未找到view
        if (progressLittleTitle == null) {
            return;
        }
        if (!TextUtils.isEmpty(hint)) {
            progressLittleTitle.setText(hint);
        }
    }

	/**
	 * Hides the H5 login layout and shows the progress bar again, before a login starts from the
	 * H5 page.
	 */
	private void showProgressLayout() {
        certifyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
	}

    /**
     * Static and holding only a weak reference, so pending delayed messages do not keep a
     * destroyed activity alive. Messages that arrive after it has been collected are dropped.
     */
    private static class PbStartHandler extends Handler{
        WeakReference<PbStartupActivity> activityRef;
        public PbStartHandler(PbStartupActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final PbStartupActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Quote-server status codes arrive in the data bundle under the key status.
                case 1004: // 行情服务器连接状态
                    if(msg.getData() != null){
                        int status = msg.getData().getInt("status");
                        // Status 4 jumps to 80. Status 5 steps five past the current bar value,
                        // clamped to the range 75 to 90. For example, 70 gives 75 and 88 gives 90,
                        // and applyProgress then keeps whichever is higher.
                        if (status == 4) {
                            activity.updateProgress(80, "市场信息就绪...");
                        } else if (status == 5) { // 代码表查询完毕
                            activity.updateProgress(Math.min(90, Math.max(75, activity.getProgress() + 5)),
                                    "合约代码表就绪...");
                        }
                        else if (status == 20) { // 登录行情成功
                            // Status 20 means the quote server is ready. The trade and
                            // registration data are set up before the startup query, and only a
                            // successful query leads to the main page, which also cancels the
                            // timeout.
                            activity.updateProgress(95, "行情服务器准备就绪...");
                            //查询数据、初始化数据
                            if (PbGlobalData.getInstance().isHQSupport("10")) {
                                PbGlobalData.getInstance().initXHTradeHY();
                            }
                            PbRegisterManager.getInstance().initSelfData();
                            PbRegisterManager.getInstance().initH5Data();
                            boolean isSuccess = PbStartupDataQuery.getInstance().startDataQuery(activity.pageId);
                            if (isSuccess) {
                                activity.enterMainPage();
                            } else {
                                activity.showErrorDialog("行情组件加载失败！");
                            }
                        } else if (status == 1) { // 断线
                            // On a disconnect, the ErrID decides the recovery. For example,
                            // "-1001" triggers a fresh certification, while "-5" or a missing
                            // ErrID reconnects to the quote server.
                            boolean isLoginFail = false;
                            JSONObject disconnectData = (JSONObject) msg.getData().getSerializable("jData");
                            if (disconnectData != null) {
                                String errIdStr = disconnectData.getAsString("ErrID");
                                if (errIdStr != null && !errIdStr.isEmpty()) {
                                    int errId = PbSTD.StringToInt(errIdStr);
                                    //错误号<=-1000时需要重新认证,否则重连行情
                                    if (errId <= -1000) {
                                        isLoginFail = true;
                                    }
                                }
                            }
                            if (isLoginFail) {
                                PbRegisterManager.getInstance().doCertifyWhenStartUpDisconnect();
                            } else {
                                activity.reconnectHQ();
                            }
                        }
                    }
                    break;

		        case 1000: // http请求返回
		            {
		                Bundle bData = msg.getData();
		                // Any HTTP reply ends the intro's loading dialog, even when the bundle is
		                // null.
		                activity.stopIntro();
		                if (bData != null) {
                            // 90006: 升级模块
                            if (90006 == bData.getInt("moduleId") && activityRef != null) {
                                PbUpgradeManager.getInstance().processModuleData(bData, activityRef.get());
                            }
		                } else {
		                    Toast
		                            .makeText(activity, "载入失败，请检查网络",
		                                    Toast.LENGTH_SHORT).show();
		                }
		            }
		            break;
		        // Reply results for module 90006 go to the upgrade manager; other modules are
		        // ignored here.
		        case 1001: // 请求结果返回
		            if (msg.getData() != null) {
		                Bundle bData = msg.getData();
                        if(bData != null){
                            int moduleId = bData.getInt("moduleId");
                            if (90006 == moduleId) {
                                PbUpgradeManager.getInstance().processModuleRepData(bData);
                            }
                        }
                    }
		            break;
                case MSG_CHECK_UPDATE:
                    // First step of the chain: a progress update, then the network check and
                    // update-info load.
                    activity.checkResourceUpdate();
                    break;
                case MSG_CERTIFY:
                    activity.certifyAccount();
                    break;
                case MSG_TIMEOUT:
                    // Raised by the timeout timer. The error dialog's retry button leads into
                    // disConnectHQ.
                    activity.stopIntro();
                    activity.showErrorDialog("请求数据超时！");
                    break;
                case 102: // 升级完成
                    PbLog.e("upgrade", " update completed");
                    // Data is reloaded before certifying, so that the certification works from the
                    // upgraded files.
                    activity.initAppData();
                    activity.certifyAccount();
                    break;
                case 103: // 进度更新
                    // arg1 carries the progress value and obj the hint, which must be a String or
                    // null.
                    activity.updateProgress(msg.arg1, (String) msg.obj);
                    break;
                case 201: // 进度提示
                    activity.applyProgress(msg.arg1, (String) msg.obj);
                    break;
                case 200: // 启动认证结果
                    // Certification result codes: -1 shows the auth error with obj as its hint, -2
                    // opens the H5 login page, -3 logs in with false, and 0 or 1 log in with true.
                    // Any other code shows an unknown-error dialog.
                    int errcode = msg.arg1;
                    if (errcode == -1) {
                        String hint = (String) msg.obj;
                        activity.showAuthErrorDialog(hint);
                    } else if (errcode == -2) {
                        activity.loadLoginPage();
                    } else if (errcode == -3) {
                        // doLogin returns -1 when the login cannot start; otherwise the timeout
                        // timer guards the wait for quote status 20.
                        int status = PbRegisterManager.getInstance().doLogin(false);
                        if (status == -1) {
                            activity.showErrorDialog("行情组件加载失败！");
                        } else {
                            activity.startTimeoutTimer();
                        }
                    } else if (errcode == 0 || errcode == 1) {
                        int status = PbRegisterManager.getInstance().doLogin(true);
                        if (status == -1) {
                            activity.showErrorDialog("行情组件加载失败！");
                        } else {
                            activity.startTimeoutTimer();
                        }
                    } else {
                        activity.showAuthErrorDialog("未知错误");
                    }
                    break;
                case 5000: // H5页面消息
                    // Reads the H5 page's bundle without a null check. A visitor flag of 1 starts
                    // a visitor login; otherwise auth data, if present, is stored as the cloud
                    // token before an authenticated login. If neither key is present, nothing
                    // happens.
                    Bundle data = msg.getData();
                    String isVisitorLogin = data.getString("PbKey_H5_Home_Visitor_Login");
                    if (isVisitorLogin != null && !isVisitorLogin.isEmpty()) {
                        int isVisitorLoginInt = PbSTD.StringToInt(isVisitorLogin);
                        if (isVisitorLoginInt == 1) {
                            //游客登录
                            activity.showProgressLayout();
                            int status = PbRegisterManager.getInstance().doLogin(false);
                            if(status == -1) {
                                activity.showErrorDialog("行情组件加载失败！");
                            } else {
                                //开启超时定时器
                                activity.startTimeoutTimer();
                            }
                            // Returns without reaching the auth-data branch below.
                            return;
                        }
                    }

                    String obj = data.getString("PbKey_H5_Home_Auth_Data");
                    if (obj != null && !obj.isEmpty()) {
                        JSONObject rootObj = (JSONObject)JSONValue.parse(obj);
                        if (rootObj != null) {
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(rootObj);
                            activity.showProgressLayout();
                            int status = PbRegisterManager.getInstance().doLogin(true);
                            if(status == -1) {
                                activity.showErrorDialog("行情组件加载失败！");
                            } else {
                                //开启超时定时器
                                activity.startTimeoutTimer();
                            }
                        }
                    }
                    break;
		    }
		    // The base Handler implementation does nothing, so this call has no effect.
		    super.handleMessage(msg);
        }
    }


    /**
     * Holds its own context, which is this activity.
     */
    class MyWebChromeClient extends WebChromeClient
	{

		private Context context;

		public MyWebChromeClient(Context context)
		{
			this.context = context;
		}

		/**
		 * Returning true tells the WebView that the app shows the dialog itself. The page script
		 * waits until confirm or cancel is called, and because the dialog cannot be dismissed any
		 * other way, one of the two buttons always settles it.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result)
		{
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            result.cancel();
                        }
                    })
                    .show();
			return true;
		}

		/**
		 * Same approach as onJsConfirm, with only a confirm button.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result)
		{
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            result.confirm();
                        }
                    }).show();
			return true;
		}

	}

    /*******请求行情**********/

    private void disConnectHQ() {
        // Used by the retry button of the error dialog. It looks up the PbModuleHQ module once, on
        // demand. If the module is found, it disconnects and restarts the sixty-second guard; if
        // not, the error dialog appears again with the same choices.
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }

        if(moduleObject.mModuleObj == null){
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }

        if(moduleObject.mModuleObj != null){
            ((PbHQService) moduleObject.mModuleObj).HQDisconnect(-1);
            startTimeoutTimer();
        }else{
            cancelTimeoutTimer();
            showErrorDialog("行情组件加载失败！");
        }
    }

    /**
     * Unlike disConnectHQ, it does not restart the timer, so any timer started by the login keeps
     * counting.
     */
    private void reconnectHQ() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }

        if(moduleObject.mModuleObj == null){
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }

        if(moduleObject.mModuleObj != null){
            ((PbHQService) moduleObject.mModuleObj).HQReConnect(-1);
        }else{
            cancelTimeoutTimer();
            showErrorDialog("行情组件加载失败！");
        }
    }

    private void startTimeoutTimer() {
        // Cancelling first leaves at most one timer pending.
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task makes the periodic schedule fire only once. The
                // message is sent from the Timer thread and handled on the handler's thread.
                timeoutTimer.cancel();
                Message msg = new Message();
                msg.what = MSG_TIMEOUT;
                startHandler.sendMessage(msg);
            }
        }, TIMEOUT_MS, TIMEOUT_MS);
    }

    /**
     * Safe to call repeatedly. The field is always null afterwards.
     */
    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /*********处理登录*******/
    private void certifyAccount() {
        // Cloud certification starts only when there is no intro to show. Otherwise the intro's
        // finish button leads to the H5 login page instead.
        if (!newVersion || introPageIds.length <= 0) {
            PbRegisterManager.getInstance().doCloudCertify(true);
        }
    }

    private void handleYunNoticeIntent() {
        Intent intent = getIntent();
        // Reuses the incoming intent with all its extras, redirects it to PbFirstMainActivity and
        // finishes this activity.
        if (intent != null && intent.hasExtra("fromYunNotice")) {
            intent.setClass(this, PbFirstMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sets the bar to 100 and stops the timeout. On a first install that has a startup image, and
     * outside modular mode, NewFutresManager is shown in the intro container, and both of its
     * callbacks open the main page. Otherwise the notice intent is handled first and then the main
     * page opens.
     */
    private void enterMainPage() {
        updateProgress(100, "进入主页...");
        cancelTimeoutTimer();
        boolean isModularOnly = PbSDKModular.getInstance().isModularBoolean();
        boolean isFirstInstalled = PbGlobalData.getInstance().isFirstInstalled();
        boolean isStartupImgExist = PbGlobalData.getInstance().isStartupImgExist();
		if (!isModularOnly && isFirstInstalled && isStartupImgExist){
			new NewFutresManager(this,(ViewGroup) findViewById(R.id.fl_intro_container),view -> launchMainPage(),view -> launchMainPage());
		}else{
            handleYunNoticeIntent();
			launchMainPage();
		}
    }

    private void launchMainPage() {
        Intent intent = new Intent();
        // 600001: 主页面ID
        PbUICommand command = new PbUICommand(600001, PbStartupActivity.this, intent, true);

        PbUIManager.getInstance().execUICommand(command);
    }

    private void showErrorDialog(String hintStr) {
        // Shown only when context is set, which happens only on the first-launch path, and only
        // while the activity is not finishing.
        if (context != null && !isFinishing()) {
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(hintStr)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("重新登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            disConnectHQ();
                        }
                    })
                    .setNegativeButton("退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PbActivityStack.getInstance().AppExit(false);
                        }
                    })
                    .show();
        }
    }

    private void checkResourceUpdate() {
        // Sets the bar to 5 before the network check.
        updateProgress(5, "正在检查资源更新");
        checkNetworkAndUpdate();
	}

    private void checkNetworkAndUpdate() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            new PbAlertDialog(this).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setTitle("提示")
                    .setPositiveButton("确定", v -> {
                        NetworkInfo activeNetwork1 = connectivityManager.getActiveNetworkInfo();
                        boolean isConnected1 = activeNetwork1 != null && activeNetwork1.isConnectedOrConnecting();
                        if (isConnected1) {
                            PbUpgradeManager.getInstance().loadAppUpdateInfo();
                        } else {
                            checkNetworkAndUpdate();
                        }
                    })
                    .setMsg(getNoNetworkMessage())
                    .show();
        } else {
            PbUpgradeManager.getInstance().loadAppUpdateInfo();
        }
    }

    private void showAuthErrorDialog(String hint) {
        // A null or empty hint is replaced by a default message. The retry button reloads the H5
        // login page.
        if (hint == null || hint.isEmpty()) {
            hint = "认证失败";
        }
        new PbAlertDialog(context).builder()
                .setTitle("提示")
                .setMsg(hint)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadLoginPage();
                    }
                })
                .setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PbActivityStack.getInstance().AppExit(false);
                    }
                })
                .show();
    }

    private String getNoNetworkMessage() {
        return "无可用网络,请检查网络";
    }

    /******引导部分********/
    private void initIntroViews() {
        introContainer = (FrameLayout) findViewById(R.id.fl_intro_container);
        introPager = (ViewPager) findViewById(R.id.vp_intro_pages);
        // A loading dialog in the intro, shown on page index 2 until a timer task or stopIntro
        // dismisses it.
        introDialog = new Dialog(this, R.style.ProgressDialogStyle);
        introPager.setPageTransformer(true, new PbIntroTrasitionTransformer());
        introTimer = new Timer();
        PbIntroAdapter introAdapter = new PbIntroAdapter(this, introPageIds, introTexts);
        introAdapter.setOnBtnClickedListener(new PbIntroAdapter.OnIntroBtnClickedListener() {
            @Override
            public void onClick(int introBtnFunId) {
                switch (introBtnFunId)
                {
                    case 1: // 引导完成,进入登录页
                        // The intro container stays visible for 800 ms while the login page loads
                        // beneath it.
                        loadLoginPage();
                        introContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                introContainer.setVisibility(View.GONE);
                            }
                        }, 800);
                        break;
                    case 2: // 进入主页
                        // Opens the main page directly, bypassing certification.
                        enterMainPage();
                        break;
                    default:
                        PbLog.e("Intro page btn funId is not defined");
                        break;
                }
            }
        });
        introPager.setAdapter(introAdapter);
        introDialog.setContentView(R.layout.pb_list_loading);
        introDialog.setCanceledOnTouchOutside(false);
        introPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page selection schedules another repeating task (first after 1 s, then
                // every 3 s) that dismisses the dialog if it is showing. These tasks build up
                // until stopIntro cancels the timer.
                introTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (introDialog != null && introDialog.isShowing()) {
                            introDialog.dismiss();
                        }
                    }
                }, 1000, 3000);
                // Page index 2 shows the loading dialog, unless an HTTP reply or a timeout has
                // already stopped the intro.
                if (position == 2 && !stopped) {
                    if (introDialog != null) {
                        introDialog.show();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Called on any HTTP reply and on a timeout. It marks the intro as stopped, cancels every
     * pending dismiss task and closes the dialog.
     */
    private void stopIntro() {
        stopped = true;
        if (introTimer != null) {
            introTimer.cancel();
        }
        if (introDialog != null && introDialog.isShowing()) {
            introDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the H5 login page's history first. When there is no history left, the
        // app exits, and the key event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else {
                PbActivityStack.getInstance().AppExit(false);
            }
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
