/*
 * An abstract activity that hosts an H5 page in a PbWebView and connects it to the native engine
 * registered as the "pbE" JS bridge. onPreCreated builds the views and the web view, reads the
 * launch extras into mTitleStr and mUrl, and then loads the URL after a short delay. handleMessage
 * routes each message by its what code: data replies go to JS callbacks, and engine commands
 * handle account opening, title changes, sharing, toasts and the loading spinner. When backInfo
 * mode is on, the back key is turned into single or double press reports to the page; otherwise it
 * walks browser history. File chooser requests from the page go out through a camera or gallery
 * chooser and return in onActivityResult, and a pending auth reply is posted to the page that
 * opened this one in onDestroy.
 */
package com.galrero.pbmobile.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.pbnetworkbroadcastreceiver.PbNetworkBroadcastReceiver;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareGridViewPopupWindow;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexRemote;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

public abstract class PbWebViewBaseActivity extends PbHybridBaseActivity {
    /**
     * Shares the handleMessage switch with the 1000+ codes; only the back timer posts it.
     */
    private static final int MSG_BACK_TIMEOUT = 1;
    protected ImageView mIvBack, mIvClose;
    protected TextView mTvTitle, mTvBackToHome;
    protected Button btn_jyjsd;

    private PbNetworkBroadcastReceiver mNetworkReceiver;
    private Dialog mProgressDialog;
    protected String mTitleStr;
    protected String mUrl;
    /**
     * Time of the last back press that started a timer, used for the 350 ms double-press window.
     */
    protected long mkeyTime;
    protected boolean mbBackInfo = false;
    private Timer mBackTimer = null;
    /**
     * Stays 0 unless the "orientation" extra is "1", in which case onResume pushes landscape mode
     * to PbQualerexManager.
     */
    private int mOrientation = 0;
    private static final int REQUEST_FILE_CHOOSER = 1003;
    private static final String FILE_PROVIDER = "com.galrero.pbmobile.fileprovider";
    /**
     * Pending page callback for a file chooser request; a new request overwrites it, and
     * onActivityResult delivers a value and clears it.
     */
    private ValueCallback<Uri> mFilePathCallback;
    /**
     * Rebuilt every time a chooser intent is created, and read back when the camera result intent
     * carries no data.
     */
    private String mCameraImagePath;
    /**
     * Null means there is nothing to report; 0 or -1 is set in case 5000 and posted in onDestroy.
     */
    private Integer mAuthReply;

    @Override
    public void handleMessage(Message msg) {
        // All fields are read up front, so a missing key gives 0, 0L or null; authReply falls back
        // to -5.
        Bundle bundle = msg.getData();
        int size = bundle.getInt("size");
        long errorCode = bundle.getLong("errorCode");
        int isLastPack = bundle.getInt("isLastPack");
        int moduleId = bundle.getInt("moduleId");
        int functionNO = bundle.getInt("functionNO");
        int reservId = bundle.getInt("reservId");
        int requestNO = bundle.getInt("requestNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        int reply = bundle.getInt("authReply",-5);

        switch (msg.what) {
            // These codes are deliberately consumed without any action.
            case 1001:
            case 1003:
            case 1004:

                break;

            case 1000:
                // For 104001 a fresh JSON is built with both values as strings, e.g.
                // {"functionNO":"104001","authReply":"0"}; every other 1000 reply passes the whole
                // bundle through.
                if (104001 == functionNO){
                    JSONObject j = new JSONObject();
                    j.put("functionNO", String.valueOf(104001));
                    j.put("authReply", String.valueOf(reply));
                    String paramsString = j.toJSONString();
                    PbJSUtils.callJsOnUiThread(mPbWebView, "callback", paramsString);
                }else {
                    PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
                }
                break;

            case 1002: {
                // The 90002/56005 pair goes to processPopWindow even when jData is empty; any
                // other module needs a non-empty jData, and only module 90000 is forwarded, so the
                // rest are dropped.
                if ((90002 == moduleId) && (56005 == functionNO)) {
                    processPopWindow(jData, reservId);
                }else if ((null != jData) && (false == jData.isEmpty())) {
                    if (90000 == moduleId) {
                        // Unlike the 104001 branch, the numeric fields stay numbers in this
                        // payload.
                        JSONObject j = new JSONObject();
                        j.put("moduleId", moduleId);
                        j.put("reservId", reservId);
                        j.put("functionNO", functionNO);
                        j.put("size", size);
                        j.put("jData", jData);
                        String paramsString = j.toJSONString();
                        PbJSUtils.callJsOnUiThread(mPbWebView, "callback", paramsString);
                    }

                }
                break;
            }

            case 5000: {
                // An open-account action takes precedence; the auth data key is only read when the
                // action is absent or empty.
                String action = bundle.getString("Pbkey_H5_Open_Account");
                if ((null != action) && (false == action.isEmpty())) {
                    if (action.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                        procOpenAccount();
                    } else if (action.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                        procZqOpenAccount();
                    } else if (action.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        doWithThirdApp(PbGlobalData.getInstance().getThirdApp1().packageName,
                                PbGlobalData.getInstance().getThirdApp1().noticeInfo,
                                PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                    } else if (action.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        doWithThirdApp(PbGlobalData.getInstance().getThirdApp2().packageName,
                                PbGlobalData.getInstance().getThirdApp2().noticeInfo,
                                PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                    }
                } else {
                    String authdata = bundle.getString("PbKey_H5_Home_Auth_Data");
                    if ((null != authdata) && (false == authdata.isEmpty())){
                        // Nothing happens when parsing yields null.
                        JSONObject jsonData = (JSONObject) JSONValue.parse(authdata);
                        if (jsonData != null){
                            boolean certified = PbGlobalData.getInstance().setCloudCertifyTokenInfo(jsonData);
                            // Registration success is reported whether or not the token info was
                            // saved; only mAuthReply differs.
                            PbRegisterManager.getInstance().doSuccessRegister();
                            // 104001鉴权应答：0 认证信息已保存，-1 未保存；本页关闭后交给打开本页的页面（onDestroy）
                            mAuthReply = certified ? 0 : -1;
                            finish();
                        }
                    }
                }
                // The checks below run for every 5000 message, whatever happened above, so one
                // bundle can carry a title, a service request, a share, a result and a toast
                // together.
                String tabName = bundle.getString("Pbkey_H5_Tabbar_Title");
                if (tabName != null && !tabName.isEmpty()) {
                    mTitleStr = tabName;
                    if (mTvTitle != null) {
                        mTvTitle.setText(mTitleStr);
                    }
                }
                String serviceType = bundle.getString("Pbkey_H5_Customer_Service");
                if (!TextUtils.isEmpty(serviceType)) {
                    PbH5Utils.dailQQorPhone(serviceType, this);
                }

                showShareDialog(bundle);

                String reason = bundle.getString("PbKey_H5_Stock_Adequancy");
                // RESULT_OK is set only when the value equals the key name itself; otherwise the
                // RESULT_CANCELED from onPreCreated stands.
                if ("PbKey_H5_Stock_Adequancy".equals(reason)) {
                    setResult(RESULT_OK);
                }

                String toast = bundle.getString("Pbkey_H5_Toast_Message");
                if (toast != null && !toast.isEmpty()) {
                    ToastUtils.showToast(toast);
                }
                break;
            }
            case 5001: {
                // The content is a JSON string: a non-empty Pbkey_Circle_MSG shows the spinner and
                // an empty one hides it. A null parse result makes getAsString throw, and the
                // catch also hides it.
                String msgCnt = bundle.getString("Pbkey_Default_Circle");

                try {
                    JSONObject jsonMsg = (JSONObject) JSONValue.parse(msgCnt);
                    String msgValue = jsonMsg.getAsString("Pbkey_Circle_MSG");
                    if (!TextUtils.isEmpty(msgValue)) {
                        showProgress();
                    }else {
                        closeProgress();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    closeProgress();
                }

            }break;

            case MSG_BACK_TIMEOUT: {
                // Reached only when no second back press came within 350 ms, so the page receives
                // "1"; a quick double press reports "2" from onKeyDown instead.
                mPbWebView.backCallback("1");
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // initViewCtrl runs before initWebView so that subclass views such as mTvTitle exist when
        // the title is applied.
        initViewCtrl();
        initWebView();
        // Default result for the caller; case 5000 can raise it to RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    private void initWebView() {
        // Downloads are handed to an external ACTION_VIEW handler rather than fetched in the app.
        mPbWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // The engine must exist before parseIntentExtras, because relative html URLs are resolved
        // through mPbEngine.parseUrl.
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        PbWebViewBaseChromeClient chromeClient = new PbWebViewBaseChromeClient(this);
        mPbWebView.setWebChromeClient(chromeClient);
        mPbWebView.setOnPageStartListener(new PbWebView.PbOnPageStarted() {

            @Override
            public void onPageStarted(String url) {
                // Every page start also passes through the engine; the returned URL is ignored
                // here.
                mPbEngine.parseUrl(url);
            }
        });

        String baiduKey = PbGlobalData.getInstance().getBaiduSdkAppKey();
        // The statistics JS interface is bound only when an app key is configured.
        if (!TextUtils.isEmpty(baiduKey)) {
            StatService.bindJSInterface(this, mPbWebView, mPbWebView.getPbWebViewClient());
        }
        parseIntentExtras();

        if ((mTitleStr != null) && (!mTitleStr.isEmpty())) {
            if (mTvTitle != null) {
                mTvTitle.setText(mTitleStr);
            }
        }

        // Pages whose URL contains either registration file name get FLAG_SECURE, which blocks
        // screenshots; any other URL, or a null one, clears the flag.
        if (mUrl != null && (mUrl.contains("reg-one.html") || mUrl.contains("reg/index.html"))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        loadUrlDelayed();
    }

    /**
     * 处理从其他页面跳转过来时携带的参数
     */
    private void parseIntentExtras() {
        // Without extras the method returns before the goback, backInfo and zoom handling, so
        // mbBackInfo stays false, mUrl stays null and nothing is loaded.
        Bundle bundle = getIntent().getExtras();

        String url = "";
        String title = "";

        if (bundle == null) {
            return;
        }
        // 首页 Goback (返回关闭参数) 处理这个字段，只对本页有效
        String goback = getIntent().getStringExtra("goback");
        // mShouldFinish is only changed while it is false, and only the exact value "goback=0"
        // sets it true; once true it stays true here.
        if (!mPbWebView.mShouldFinish) {
            if (TextUtils.isEmpty(goback) || (!"goback=0".equals(goback))) {
                mPbWebView.mShouldFinish = false;
            }else {
                mPbWebView.mShouldFinish = true;
            }
        }

        String backInfo = getIntent().getStringExtra("backInfo");
        if (backInfo != null && backInfo.equalsIgnoreCase("1")) {
            mbBackInfo = true;
        } else {
            mbBackInfo = false;
        }

        // Zoom and the built-in controls are enabled only when "scale" is exactly "1"; any other
        // value, or none, disables both.
        boolean isSupportZoom = "1".equals(bundle.getString("scale"));
        PbWebView pbWebView = getPbWebView();
        if (pbWebView != null) {
            WebSettings webSettings = pbWebView.getSettings();
            if (webSettings != null) {
                if (isSupportZoom) {
                    webSettings.setSupportZoom(true);
                    webSettings.setBuiltInZoomControls(true);
                }else {
                    webSettings.setSupportZoom(false);
                    webSettings.setBuiltInZoomControls(false);
                }

            }
        }

        title = bundle.getString("title");
        if ((title != null) && (!title.isEmpty())) {
            try {
                // If decoding fails, the raw title is kept.
                title = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // "jumpUrl" is used only when "url" has no mapping or maps to null.
        url = bundle.getString("url", bundle.getString("jumpUrl"));
        if ((url == null) || (url.isEmpty()))
        {
            // An empty URL returns before the assignments below, so neither mTitleStr nor mUrl is
            // set.
            return;
        } else {
            // "https" also passes this test. Non-http URLs that contain "html", e.g.
            // "a/index.html", are resolved by the engine; anything else becomes "", which
            // loadUrlDelayed skips.
            if (!url.startsWith("http")) {
                if (url.contains("html")) {
                    url = mPbEngine.parseUrl(url);
                } else {
                    url = "";
                }
            }
        }

        String isLandscape = bundle.getString("orientation");
        if ((null != isLandscape) && (isLandscape.equalsIgnoreCase("1"))) {
            mOrientation = PbSTD.StringToInt(isLandscape);
        }

        // The title is assigned even when it is null or empty.
        mTitleStr = title;
        mUrl = url;
    }

    private void loadUrlDelayed() {
        if (!TextUtils.isEmpty(mUrl)) {
            // After 75 ms the field is read at run time, so a later change to mUrl before the
            // delay ends is what gets loaded.
            mPbWebView.postDelayed(() -> {
                mPbWebView.loadUrl(mUrl);
            }, 75);
        }
    }

    /**
     * 页面初始化，views层
     */
    public void initViewCtrl() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine's owner and receiver are pointed back at this page's id each time it returns
        // to the foreground.
        mPbEngine.setOwnerAndReceiver(mPagerId, mPagerId);
        if (mOrientation == 1) {
            PbQualerexManager.getInstance().setOrientation(1);
        }
        IntentFilter netFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on every resume and released in onPause, so at most one receiver is
        // registered while the page is visible.
        mNetworkReceiver = new PbNetworkBroadcastReceiver(mPbWebView);
        registerReceiver(mNetworkReceiver, netFilter);
        if (mPbWebView != null) {
            mPbWebView.onPageShow();
        }
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
        if (mPbWebView != null) {
            mPbWebView.onPageHide();
        }
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 打开本页的页面此时已回到前台（顶层页面）
        PbUIListener opener = PbUIManager.getInstance().getUIListener(PbUIManager.getInstance().getTopPageId());
        // The reply is posted as what 1000 with functionNO 104001, the same shape that case 1000
        // above turns into a JS callback.
        if (mAuthReply != null && opener != null && opener.getHandler() != null) {
            Message authMsg = opener.getHandler().obtainMessage(1000);
            authMsg.getData().putInt("functionNO", 104001);
            authMsg.getData().putInt("authReply", mAuthReply);
            authMsg.sendToTarget();
        }
        if (mPbWebView != null) {
            // Child views are removed before the web view is destroyed.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
        // The null check skips unregistering when onPause has already released the receiver.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    public boolean canGoBack() {
        if (mPbWebView == null || !mPbWebView.canGoBack()) {
            return false;
        }
        return true;
    }

    public void goBack() {
        if (mPbWebView != null)
            mPbWebView.goBack();
    }

    /**
     * Only tells the page it is hidden; the activity keeps running.
     */
    public void closeH5Page(){
        if (mPbWebView != null){
            mPbWebView.onPageHide();
        }
    }

    private void startBackTimer() {
        // Any earlier timer is cancelled, so only the latest press can fire.
        cancelBackTimer();
        mBackTimer = new Timer();
        mBackTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it posts a message instead of calling the web view;
                // handleMessage then runs backCallback("1").
                mBackTimer.cancel();
                Message msg = new Message();
                msg.what = MSG_BACK_TIMEOUT;
                mHandler.sendMessage(msg);
            }
        }, 350);
    }

    private void cancelBackTimer() {
        if (mBackTimer != null) {
            mBackTimer.cancel();
        }
        mBackTimer = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mbBackInfo){
                // Example: a press at t=1000 starts the timer; a press at t=1200 is within 350 ms,
                // so it cancels the timer and reports "2". With no second press the timer reports
                // "1" at about t=1350. A press at t=1400 counts as a new first press.
                if(System.currentTimeMillis() - mkeyTime > 350){
                    mkeyTime = System.currentTimeMillis();
                    startBackTimer();
                }else {
                    cancelBackTimer();
                    mPbWebView.backCallback("2");
                }
                // In backInfo mode the key is always consumed, and the page decides what back
                // means.
                return true;
            }

            // Browser history is used first; the activity finishes only when there is none.
            if (canGoBack()) {
                goBack();
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建选择图片文件或拍照的意图
     */
    private Intent createFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // The camera intent becomes the chooser's initial entry and the image picker its main
        // EXTRA_INTENT.
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        return chooser;
    }

    /**
     * 从照相机获取
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The folder is created on every call, and each capture gets a new file named with the
        // current millis, e.g. .../DCIM/browser-photos/<millis>.jpg.
        File externalDataDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath()
                + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraImagePath = cameraDataDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        // The camera writes to a FileProvider content URI for that path, and the flag grants it
        // write access.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, FILE_PROVIDER, new File(mCameraImagePath)));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return cameraIntent;
    }

    /**
     * 获取选择或拍摄的意图
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The varargs array becomes the chooser's initial intents.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    class PbWebViewBaseChromeClient extends WebChromeClient {
        private Context mContext;
        public PbWebViewBaseChromeClient(Context context){
            mContext = context;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // 由用户决定是否允许该页面定位；第二个参数是否同意定位权限，第三个是否希望内核记住（不记住）
            new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(origin + " 请求获取您的位置").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("允许", v -> callback.invoke(origin, true, false))
                    .setNegativeButton("拒绝", v -> callback.invoke(origin, false, false)).show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        // 确认 对话框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Returning true marks the dialog as handled here; because it cannot be cancelled, the
            // JsResult is always resolved by one of the two buttons.
            new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            }).show();

            return true;
        }

        // alert 对话框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }).show();

            return true;
        }

        // 页面的文件选择框
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Adapts the multi-file API to the single-URI flow: a null URI reaches the page as a
            // null array. The accept type is ignored, so the chooser always offers images.
            openFileChooser(uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri}), "");
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooser(valueCallback, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType) {
            mFilePathCallback = valueCallback;
            // The result comes back in onActivityResult under REQUEST_FILE_CHOOSER.
            startActivityForResult(createFileChooserIntent(),
                    REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is offered to these three helpers before the
        // file chooser check.
        PrideRexManager.onActivityResult(requestCode,resultCode, data,mHandler,this);
        PrideRexRemote.onActivityResult(requestCode, resultCode, data, mHandler, this);
        PrideRexOcr.onActivityResult(requestCode, resultCode, data, mHandler, this);

        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (resultCode == RESULT_OK) {
                // Nothing is pending, so there is no one to deliver to.
                if (mFilePathCallback == null) {
                    return;
                }

                Uri result = data == null ? null : data.getData();
                // A camera capture writes to EXTRA_OUTPUT and often returns no data, so the stored
                // path is tried; if that file does not exist, null is delivered.
                if (result == null) {
                    // retrieve from the private variable if the intent is null
                    File cameraFile = new File(mCameraImagePath);
                    if (cameraFile.exists()) {
                        result = FileProvider.getUriForFile(this, FILE_PROVIDER, cameraFile);
                        //Uri不为null，通知系统媒体库，扫描刚产生的图片
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile));
                        // The media scan uses a file URI of the same image so that it appears in
                        // the gallery.
                        sendBroadcast(mediaScanIntent);
                    }
                }
                try {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(result);
                        // Cleared so the next chooser request starts fresh.
                        mFilePathCallback = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //点击了取消选择的按钮，直接回调onReceiveValue并传null，否则本次文件选择不能再次回调
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }
        }
    }


    @Override
    protected void showProgress() {
        // closeProgress nulls a showing dialog, so a new one is built in that case; a dialog that
        // exists but is not showing is reused.
        closeProgress();
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.ProgressDialogStyle);
            mProgressDialog.setContentView(R.layout.pb_list_loading);
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    @Override
    protected void closeProgress() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }



    public void procOpenAccount(){
        String brokerChannelMgrURL = PbGlobalData.getInstance().getPoboChannelMgrURL();
        // No channel-manager URL means the default channel path is taken; an empty phone number or
        // an encoding failure below takes it too.
        if ((brokerChannelMgrURL == null) || (brokerChannelMgrURL.isEmpty())) {
            startMainActivityWithChannel();
        } else {
            PbAsyncHttpClient httpClient = new PbAsyncHttpClient();
            String[] reps = new String[]{"application/json;charset=UTF-8"};
            StringEntity httpEntity = null;
            String phoneNum = PbGlobalData.getInstance().getPhoneNum();
            try {
                if (phoneNum == null || phoneNum.isEmpty()) {
                    startMainActivityWithChannel();
                    return;
                } else {
                    PbJSONObject bodyObj = new PbJSONObject();
                    PbJSONObject dataObj = new PbJSONObject();
                    dataObj.put("phone", "" + phoneNum, false);
                    // The body carries func "5", and the data object's JSON text is placed under
                    // "data".
                    bodyObj.put("func", "5", true);
                    bodyObj.put("data", dataObj.toJSONString(), true);
                    String postStr = bodyObj.toJSONString();
                    httpEntity = new StringEntity(postStr, "utf-8");
                    httpEntity.setContentEncoding("UTF-8");
                    httpEntity.setContentType("application/json");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                startMainActivityWithChannel();
                return;
            }

            httpClient.post(PbWebViewBaseActivity.this, brokerChannelMgrURL, httpEntity, "application/json", new PbBinaryHttpResponseHandler(reps) {
                @Override
                protected void handleMessage(Message msg) {
                    try {
                        // Any exception while the response is dispatched falls back to the default
                        // channel.
                        super.handleMessage(msg);
                    } catch (Exception e) {
                        startMainActivityWithChannel();
                    }
                }

                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    super.onSuccess(statusCode, binaryData);
                    JSONObject jsonData = null;
                    // Uses the platform default charset.
                    String regString = new String(binaryData);
                    if ((regString == null) || (regString.isEmpty())) {
                        startMainActivityWithChannel();
                    } else {
                        jsonData = (JSONObject) JSONValue.parse(regString);
                        if (jsonData == null) {
                            startMainActivityWithChannel();
                        } else {
                            // The reply must echo func 5; anything else falls back.
                            if (jsonData == null || PbSTD.StringToInt(jsonData.getAsString("func")) != 5) {
                                startMainActivityWithChannel();
                            } else {
                                String orgId = null;
                                String channelId = null;
                                JSONObject dataObject = (JSONObject) jsonData.get("data");
                                if ((dataObject != null)) {
                                    JSONArray arrayList = (JSONArray) dataObject.get("result");
                                    if ((arrayList != null) && arrayList.size() > 0) {
                                        // Only the first result entry is used.
                                        JSONObject itemOBJ = (JSONObject) arrayList.get(0);
                                        channelId = (String) itemOBJ.get("CHANNEL_ID");
                                        orgId = (String) itemOBJ.get("ORG_ID");
                                    }
                                }

                                String brokerID = PbGlobalData.getInstance().getKaiHuBrokerId();
                                Intent intentJump = new Intent(PbWebViewBaseActivity.this, MainActivity.class);
                                intentJump.putExtra("brokerId", brokerID);
                                attachPhoneNumber(intentJump);
                                if ((channelId == null) || (channelId.isEmpty())) {
                                    channelId = "";
                                }
                                if ((orgId == null) || (orgId.isEmpty())) {
                                    orgId = "";
                                }
                                if (channelId.isEmpty() && orgId.isEmpty()) {
                                    startMainActivityWithChannel();
                                } else {
                                    // Example: org "A1" and channel "C9" give "@A1$C9", and org ""
                                    // with channel "C9" gives "@$C9". Only when both are empty
                                    // does it fall back.
                                    String channelInfo = "@" + orgId + "$" + channelId;
                                    intentJump.putExtra("channel", channelInfo);
                                    intentJump.putExtra("packName", "com.galrero.pbmobile");
                                    startActivity(intentJump);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    startMainActivityWithChannel();
                }
            });
        }
    }

    private void startMainActivityWithChannel() {
        Intent intentJump = new Intent(PbWebViewBaseActivity.this, MainActivity.class);
        intentJump.putExtra("brokerId", PbGlobalData.getInstance().getKaiHuBrokerId());
        attachPhoneNumber(intentJump);
        String channelId = PbGlobalData.getInstance().getKaiHuQudao();
        String orgId = PbGlobalData.getInstance().getKaiHuYYB();
        if (channelId != null && !channelId.isEmpty() && orgId != null && !orgId.isEmpty()) {
            String channelInfo = "@" + orgId + "$" + channelId;
            intentJump.putExtra("channel", channelInfo);
        } else if (orgId != null && !orgId.isEmpty()) {
            String channelInfo = "@" + orgId + "$";
            intentJump.putExtra("channel", channelInfo);
        } else if (channelId != null && !channelId.isEmpty()) {
            String channelInfo = "@$" + channelId;
            intentJump.putExtra("channel", channelInfo);
        }
        intentJump.putExtra("packName", "com.galrero.pbmobile");
        startActivity(intentJump);
    }

    /**
     * 附加手机号码
     */
    private void attachPhoneNumber(Intent intentJump) {
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)) {
            intentJump.putExtra("mobile", phoneNum);
        }
    }

    /**
     * 分享数据
     */
    private void showShareDialog(Bundle bundle) {
        //{"type":"1","url":"https://www.baidu.com/","title":"分享标题","des":"分享內容"}
        String data = bundle.getString("Pbkey_H5_SHARE");
        // Runs only when the bundle has a share key; a null parse result or any other failure ends
        // in the catch without showing anything.
        if (data == null){
            return;
        }
        try {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(data);
            String type = jsonObject.getAsString("type");
            String url = jsonObject.getAsString("url");
            String title = jsonObject.getAsString("title");
            String des = jsonObject.getAsString("des");

            // The three beans share type, url and title, and desType "0", "1" and "2" tell the
            // targets apart; the second bean gets no content.
            PbShareDataInterface.WxDataBean bean1 = new PbShareDataInterface.WxDataBean();
            bean1.contentType = type;
            bean1.webShareUrl = url;
            bean1.title = title;
            bean1.content = des;
            bean1.desType = "0";
            bean1.appid = PbGlobalData.getInstance().getWXAppID();
            bean1.typeName = "微信";
            bean1.iconRes = R.drawable.pb_share_icon_wx_tofriend;
            bean1.activity = this;

            PbShareDataInterface.WxDataBean bean2 = new PbShareDataInterface.WxDataBean();
            bean2.contentType = type;
            bean2.webShareUrl = url;
            bean2.title = title;
            bean2.desType = "1";
            bean2.appid = PbGlobalData.getInstance().getWXAppID();
            bean2.typeName = "朋友圈";
            bean2.iconRes = R.drawable.pb_share_icon_wx_friends;
            bean2.activity = this;

            PbShareDataInterface.QQDataBean bean3 = new PbShareDataInterface.QQDataBean();
            bean3.contentType = type;
            bean3.shareUrl = url;
            bean3.title = title;
            bean3.content = des;
            bean3.desType = "2";
            bean3.appid = PbGlobalData.getInstance().getQQAppID();
            bean3.typeName = "QQ";
            bean3.activity = this;
            bean3.typeIconRes = R.drawable.pb_share_icon_qq;

                PbShareGridViewPopupWindow.onItemClick itemClick = new PbShareGridViewPopupWindow.onItemClick() {
                    @Override
                    public void onItemClick(final PbShareInterface bean, final String shareTap) {

                        // 返回 H5
                            JSONObject callback = new JSONObject();
                            // The page is told which target was tapped through functionNO 102001.
                            callback.put("functionNO","102001");
                            callback.put("shareTap",shareTap);
                            mPbWebView.dataReturn(callback.toString());

                    }
                };
            PbShareManager.getInstance().setDatas(bean1,bean2,bean3).show(getWindow().getDecorView(), this);
            PbShareManager.getInstance().setCallback(itemClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
