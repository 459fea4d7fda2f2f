/*
 * Abstract base fragment that ties page visibility to three things: page statistics through
 * PbBaiduMonitor, the PbUIManager listener for mPagerId (mBaseHandler is registered when the page
 * becomes visible and unregistered when it pauses or hides), and an optional life-change listener.
 * Subclasses build the view in initView, called from onCreateView, and load data in initData,
 * called from onActivityCreated. Registration uses whatever mPagerId and mBaseHandler hold at that
 * moment, so both must be set before the fragment resumes. It also holds the account-opening
 * flows: procOpenAccount asks a channel server for channel codes and launches MainActivity,
 * falling back to locally stored codes on any failure, and two helpers launch an installed app or
 * offer its download link.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.stockdetail.PbQiHuoDetailFragment;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbInterfaceFragmentLifeChanged;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.UnsupportedEncodingException;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

public abstract class PbBaseFragment extends Fragment {
    /**
     * Taken from getActivity() in onCreate, so it is null before that; the HTTP post and both
     * app-launch helpers depend on it.
     */
    protected Activity mActivity;
    protected int mOwner = -1;
    protected int mReceiver = -1;
    /**
     * Subclasses assign this; it is the handler handed to the page's PbUIListener each time the
     * page becomes visible, and null is handed over if it was never set.
     */
    public Handler mBaseHandler = null;
    /**
     * Optional banner that subclasses supply; showConnectionStateTip does nothing while it is
     * null.
     */
    protected RelativeLayout mConnectStateLayout;
    private PbInterfaceFragmentLifeChanged lifeChangedListener;//fragment生命周期监听
    /**
     * Key for the PbUIManager lookups; it stays 0 until setPagerId is called.
     */
    protected int mPagerId;
    /**
     * Re-fetched on every pause, resume and visibility change, so regHandler and unRegHandler act
     * on the listener from the latest lookup; it is null until the first such lookup.
     */
    private PbUIListener uiListener;
    /**
     * Written by beginPageMonitor and read again on pause or hide, so the statistics page that is
     * closed matches the one that was opened.
     */
    private String monitorPageName;//统计页面名称 包括适用基类为fragment模块的监控

    public void addHViews(PbCHScrollView paramScrollViews) {
    }

    public abstract View initView();

    public void initData() {
    }

    public void updateView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned by initView becomes the fragment's root view, which beginPageMonitor
        // later searches for the header title.
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initData can already use the views that initView built.
        initData();
    }

    public void setPagerId(int pagerId) {
        mPagerId = pagerId;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment has already closed its statistics page and released its handler in
        // onHiddenChanged(true), so doing it again here is skipped.
        if (!isHidden()) {
            PbBaiduMonitor.switchMonitorPage(false, getContext(), monitorPageName);
            uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null) {
                // 取消监听
                uiListener.unRegHandler();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            beginPageMonitor();
            // The page id is registered as top before its listener is fetched; the same order is
            // used when the page is shown again in onHiddenChanged.
            PbUIManager.getInstance().registerTop(mPagerId);
            uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null) {
                // 重新监听
                uiListener.regHandler(mBaseHandler);
            }
        }

        // Reports "resumed" only while visible, matching onStop, which reports "not resumed" under
        // the same condition.
        if (lifeChangedListener != null && !isHidden()) {
            lifeChangedListener.onFragmentResumeChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a visible fragment reports "not resumed" here; a hidden one already reported it
        // through onHiddenChanged.
        if (lifeChangedListener != null && !isHidden()) {
            lifeChangedListener.onFragmentResumeChanged(false);
        }
    }

    public void showConnectionStateTip(boolean paramIsConnected) {
        if (mConnectStateLayout != null) {
            if (paramIsConnected)
                mConnectStateLayout.setVisibility(View.GONE);
            else
                mConnectStateLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The page name defaults to the full class name and is replaced by the header title text when
     * that TextView exists; for example, a page whose header reads "Quotes" is recorded as
     * "Quotes". PbQiHuoDetailFragment keeps its title in a different view id. getView() must be
     * non-null here, so this runs only after the view exists.
     */
    private void beginPageMonitor() {
        monitorPageName = this.getClass().getName();
        TextView tv;
        if (this instanceof PbQiHuoDetailFragment) {
            tv = (TextView) getView().findViewById(R.id.tv_llayout_middle_up);
        } else {
            tv = (TextView) getView().findViewById(R.id.tv_public_head_middle_name);
        }
        if (tv != null) {
            monitorPageName = tv.getText().toString();
        }

        PbBaiduMonitor.switchMonitorPage(true, getContext(), monitorPageName);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            PbBaiduMonitor.switchMonitorPage(false, getContext(), monitorPageName);
            uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            // Another page of the same page id (a board shown in place of this one) may have
            // registered since, so only this page's own handler is cleared.
            if (uiListener != null && uiListener.getHandler() == mBaseHandler) {
                // 取消监听
                uiListener.unRegHandler();
            }
        } else {
            // Showing the page always registers this page's handler, replacing any handler another
            // page registered under the same id.
            beginPageMonitor();
            PbUIManager.getInstance().registerTop(mPagerId);
            uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null) {
                // 重新监听
                uiListener.regHandler(mBaseHandler);
            }
        }

        // Unlike onResume and onStop, this fires on every visibility change: false when hidden and
        // true when shown.
        if (lifeChangedListener != null) {
            lifeChangedListener.onFragmentResumeChanged(!hidden);
        }
    }

    /**
     * 第三方开户
     */
    public void procOpenAccount() {
        // Every path that cannot reach the channel server ends in openAccountFallback: no URL, no
        // phone number, an encoding failure, a network failure or an unusable reply.
        String asyncUrl = PbGlobalData.getInstance().getPoboChannelMgrURL();
        if (asyncUrl != null && !asyncUrl.isEmpty()) {
            PbAsyncHttpClient httpClient = new PbAsyncHttpClient();
            StringEntity entity;
            // Passed to the binary response handler as the accepted response content type.
            String[] allowedTypes = new String[]{"application/json;charset=UTF-8"};
            String phoneNum = PbGlobalData.getInstance().getPhoneNum();
            try {
                if (phoneNum != null && !phoneNum.isEmpty()) {
                    PbJSONObject params = new PbJSONObject();
                    params.put("phone", "" + phoneNum, false);
                    String lnglat = PbGlobalData.getInstance().getLocationFlag();
                    // Location is sent only when the flag is exactly "1". getLngAndLat yields a
                    // comma-separated pair; for "116.4,39.9", split gives longitude "116.4" and
                    // latitude "39.9".
                    if (lnglat != null && lnglat.equals("1")) {
                        lnglat = PbGlobalData.getInstance().getLngAndLat(getContext());
                        if (lnglat != null) {
                            String[] frag = lnglat.split(",");
                            if (!Utils.isEmpty(frag)) {
                                params.put("longitude", frag[0], false);
                                params.put("latitude", frag[1], false);
                            }
                        }
                    }
                    String paramString = params.toJSONString();
                    // The StringEntity constructor is what may throw UnsupportedEncodingException;
                    // the catch below turns that into the fallback.
                    entity = new StringEntity(paramString, "utf-8");
                    entity.setContentEncoding("UTF-8");
                    entity.setContentType("application/json");
                    // The reply is handled only in the callbacks below; nothing after this call
                    // waits for it.
                    httpClient.post(
                            mActivity, asyncUrl, entity,
                            "application/json",
                            new PbBinaryHttpResponseHandler(allowedTypes) {
                                @Override
                                protected void handleMessage(Message msg) {
                                    try {
                                        super.handleMessage(msg);
                                    } catch (Exception e) {
                                        //catch listener onSuccess exception
                                        openAccountFallback();
                                    }
                                }

                                @Override
                                public void onSuccess(int status, byte[] binaryData) {
                                    super.onSuccess(status, binaryData);
                                    // Decodes with the platform default charset, which is UTF-8 on
                                    // Android.
                                    String result = new String(binaryData);
                                    if (result != null && !result.isEmpty()) {
                                        // 解析json
                                        JSONObject jsonObject = (JSONObject) JSONValue.parse(result);
                                        if (jsonObject == null) {
                                            openAccountFallback();
                                        } else if (jsonObject != null) {
                                            // Expects a body shaped like
                                            // {"data":{"channelId":...,"crmDeptId":...}}; a
                                            // missing "data" object or a missing field is treated
                                            // as an empty string below.
                                            JSONObject dataObj = (JSONObject) jsonObject.get("data");
                                            String channelId = null;
                                            String crmDeptId = null;
                                            if (dataObj != null) {
                                                channelId = (String) dataObj.get("channelId");
                                                crmDeptId = (String) dataObj.get("crmDeptId");
                                            }
                                            String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            intent.putExtra("brokerId", brokerId);
                                            putPhoneExtra(intent);
                                            if (channelId == null || channelId.isEmpty())
                                                channelId = "";
                                            if (crmDeptId == null || crmDeptId.isEmpty())
                                                crmDeptId = "";
                                            // The fallback is used only when both codes are empty.
                                            // Otherwise the channel is "@" + crmDeptId + "$" +
                                            // channelId; crmDeptId "D1" with channelId "C9" gives
                                            // "@D1$C9", and channelId "C9" alone gives "@$C9".
                                            if (channelId.isEmpty() && crmDeptId.isEmpty()) {
                                                openAccountFallback();
                                            } else {
                                                String channel = "@" + crmDeptId + "$" + channelId;
                                                intent.putExtra("channel", channel);
                                                intent.putExtra("packName", "com.galrero.pbmobile");
                                                startActivity(intent);
                                            }
                                        } else {
                                            openAccountFallback();
                                        }
                                    } else {
                                        openAccountFallback();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    // A failed request opens the account page with the local
                                    // channel codes instead of showing an error.
                                    openAccountFallback();
                                }
                            }
                    );
                } else {
                    openAccountFallback();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                openAccountFallback();
            }
        } else {
            openAccountFallback();
        }
    }

    private void openAccountFallback() {
        String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("brokerId", brokerId);
        putPhoneExtra(intent);
        String yybCode = PbGlobalData.getInstance().getKaiHuQudao();
        String channelCode = PbGlobalData.getInstance().getKaiHuYYB();
        if (channelCode != null && !channelCode.isEmpty() && yybCode != null && !yybCode.isEmpty()) {
            String channel = "@" + channelCode + "$" + yybCode;
            intent.putExtra("channel", channel);
        } else if (channelCode != null && !channelCode.isEmpty()) {
            String channel = "@" + channelCode + "$";
            intent.putExtra("channel", channel);
        } else if (yybCode != null && !yybCode.isEmpty()) {
            String channel = "@$" + yybCode;
            intent.putExtra("channel", channel);
        }
        intent.putExtra("packName", "com.galrero.pbmobile");
        startActivity(intent);
    }

    /**
     * The "mobile" extra is added only for a non-empty phone number, so the receiving activity may
     * find it absent.
     */
    private void putPhoneExtra(Intent intent) {
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)) {
            intent.putExtra("mobile", phoneNum);
        }
    }

    /**
     * 直接跳转到已安装的开户应用
     */
    protected void procZqOpenAccount() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and that case leads to the download prompt.
        PackageManager packageManager = mActivity.getPackageManager();
        // 启动开户app
        Intent intent = packageManager.getLaunchIntentForPackage(PbGlobalData.getInstance().getStockApp().packageName);
        if (intent != null) {
            mActivity.startActivity(intent);
        } else {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("开户APP未安装，是否前往下载！")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The dialog's download button opens the configured downloadUrl with
                    // ACTION_VIEW; if no installed app can handle that URI, the
                    // ActivityNotFoundException is only logged.
                    Uri uri = Uri.parse(PbGlobalData.getInstance().getStockApp().downloadUrl);
                    intent.setData(uri);
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }).show();
        }

    }

    /**
     * 第三方APP处理
     */
    protected void doWithThirdApp(final String isOpen, final String isPopStr, final String isDown) {
        // isOpen is the package to launch, isPopStr is the prompt text and isDown is the download
        // URL. If any of the three is null or empty, the method does nothing at all.
        if (isOpen != null && !isOpen.isEmpty()
                && isPopStr != null && !isPopStr.isEmpty()
                && isDown != null && !isDown.isEmpty()) {
            PackageManager packageManager = mActivity.getPackageManager();
            // 启动开户app
            Intent intent = packageManager.getLaunchIntentForPackage(isOpen);
            if (intent != null) {
                mActivity.startActivity(intent);
            } else {
                new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg(isPopStr)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(isDown);
                        intent.setData(uri);
                        try {
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
            }
        }
    }

    // 重新注册消息监听
    public void regHandler() {
        // Works on the listener cached by the last lifecycle lookup, not a fresh lookup for
        // mPagerId.
        uiListener.regHandler(mBaseHandler);
    }

    /**
     * 注销 消息监听
     */
    public void unRegHandler() {
        // Clears the handler by registering null on the cached listener, instead of calling the
        // listener's unRegHandler as onPause does.
        uiListener.regHandler(null);
    }

    public void setLifeChangedListenner(PbInterfaceFragmentLifeChanged listener) {
        // Only one listener is kept; setting a new one replaces the old one.
        lifeChangedListener = listener;
    }
}
