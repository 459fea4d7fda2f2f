/*
 * Shows the "mine" page as an H5 page in a PbWebView and connects that page to native Android
 * actions. initView inflates the layout, themes the header and builds the PbEngine and web view,
 * exposing the engine to page script as "pbE". initData then loads the page through the engine's
 * URL parser. handleMessage takes messages on the fragment's handler and does one of several
 * things: returns results to the page through a JS callback, shows a pop window on the host
 * activity, or starts an account flow, a third app, a chat link or the dialer. A theme-change
 * broadcast, registered from attach to detach, recolors the header and reloads the page.
 */
package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

public class PbUserFragment extends PbBaseWebViewFragment implements PbOnThemeChangedListener {

    private View rootView;
    /**
     * Shared by onHiddenChanged and onResume: whichever shows the fragment first clears it and
     * skips the reload, since initData has just loaded the page; every later show reloads.
     */
    private boolean isFirstShow = true;
    private PbThemeChangeReceiver themeReceiver;
    private View headView;
    private TextView titleView;

    @Override
    public void handleMessage(Message msg) {
        int functionid;
        int reservid;
        JSONObject jData;
        // Used when an auth reply carries no "authReply" value; it then reaches the page as the
        // string "-5".
        int authReply = -5;
        switch (msg.what) {
            // network reply
            case 1002:
                functionid = msg.getData().getInt("functionNO");
                reservid = msg.getData().getInt("reservId");
                jData = (JSONObject) msg.getData().getSerializable("jData");
                switch (functionid){
                    case 56005:
                       ((PbBaseActivity)mActivity).processPopWindow(jData,reservid);
                        break;
                }
                break;
            // auth reply
            case 1000:
                functionid = msg.getData().getInt("functionNO");
                authReply = msg.getData().getInt("authReply", -5);
                switch (functionid) {
                    case 104001:
                        // Both values are sent as strings, e.g.
                        // {"functionNO":"104001","authReply":"-5"} when no reply code was given,
                        // to the page's JS function "callback" on the UI thread.
                        JSONObject object = new JSONObject();
                        object.put("functionNO", String.valueOf(104001));
                        object.put("authReply", String.valueOf(authReply));
                        String data = object.toJSONString();
                        PbJSUtils.callJsOnUiThread(mPbWebView, "callback", data);
                        break;
                }
                break;
            // operation requested by the H5 page
            case 5000:

                // Both bundle keys are checked on their own, so one message can run an
                // open-account or third-app action and also a customer-service action. Values
                // match case-insensitively, and an unknown value does nothing.
                String wpString = msg.getData().getString("Pbkey_H5_Open_Account");
                if ((wpString != null) && (!wpString.isEmpty())) {
                    if(wpString.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")){
                      procOpenAccount();
                    }else if(wpString.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")){
                        procZqOpenAccount();
                    }else if(wpString.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")){
                        // The configured third app's package name, notice text and download URL
                        // are handed to doWithThirdApp.
                        doWithThirdApp(PbGlobalData.getInstance().getThirdApp1().packageName, PbGlobalData.getInstance().getThirdApp1().noticeInfo, PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                    }else if(wpString.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")){
                        doWithThirdApp(PbGlobalData.getInstance().getThirdApp2().packageName, PbGlobalData.getInstance().getThirdApp2().noticeInfo, PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                    }
                }

                String customerServiceStr = msg.getData().getString("Pbkey_H5_Customer_Service");
                if ((customerServiceStr != null) && (!customerServiceStr.isEmpty())) {
                      // "qq" is tested before "tel", and replace drops every occurrence of the
                      // marker, so "qq12345" opens a chat with 12345 and "tel123" dials 123; a
                      // string with neither marker is ignored.
                      if(customerServiceStr.contains("qq")){
                          String qq = customerServiceStr.replace("qq", "");
                          openQq(qq);
                      }else if(customerServiceStr.contains("tel")){
                          String tel = customerServiceStr.replace("tel", "");
                          showReauthDialog(tel);

                      }
                }
                break;
        }

    }

    @Override
    public void setPagerId(int pagerId) {
        mPagerId = pagerId;
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_user_fragment, null);
        mPagerId = 805001;
        mBaseHandler = mHandler;
        // Runs last because it reads rootView and passes mHandler on to the new PbEngine.
        beginPageMonitor();
        return rootView;
    }

    private void beginPageMonitor() {
        headView = rootView.findViewById(R.id.ind_my_fragment_head);
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_WoDe);
        titleView.setVisibility(View.VISIBLE);

        // Needs headView and titleView found above, since it colors them.
        openAccountFallback();

        // The engine must exist before addJsBridge exposes it to page script as "pbE" and before
        // loadMineUrl uses it to resolve the page path.
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView = (PbWebView)rootView.findViewById(R.id.pbwv_setting);
        mPbWebView.setVisibility(View.VISIBLE);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
        setBaiduJSBridge();
    }

    private void openAccountFallback() {
        PbThemeManager.getInstance().setBackgroundColor(headView, "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if initView never ran; child views are removed before the web view is destroyed.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Relies on mPbEngine and mPbWebView from initView, so initData must run after it.
        loadMineUrl();
    }


    private void loadMineUrl() {
        String url = "web1/modules/mine/index.html#/";
        // The relative path is turned into the URL actually loaded by the engine; loadMineUrl is
        // also called again after a theme change.
        String mineUrl = mPbEngine.parseUrl(url);
        mPbWebView.loadUrl(mineUrl);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            // Example: the first show after initData only calls onPageShow and doRefresh; every
            // later show reloads the page first.
            if(isFirstShow){
                isFirstShow = false;
            }else{
                mPbWebView.reload();
            }
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible fragment refreshes on resume; a hidden one waits for
        // onHiddenChanged(false).
        if (!isHidden()) {
            if(isFirstShow){
                isFirstShow = false;
            }else{
                mPbWebView.reload();
            }
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();
        }
    }

    private void showReauthDialog(String content) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; with
        // no dialer the failure is only logged.
        Intent inputKeyBoard = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + content));
        try {
            startActivity(inputKeyBoard);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openQq(String qq) {
        try {
            // The number fills the uin parameter; if no app handles the mqqwpa scheme, a long
            // toast is shown instead.
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", qq);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to PrideRexManager, which receives this fragment's
        // handler for its replies.
        PrideRexManager.onActivityResult(requestCode, resultCode, data,mHandler,getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on the application context and unregistered in onDetach on that same context;
        // the pair must stay matched, or the receiver leaks or unregisterReceiver throws.
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        getActivity().getApplicationContext().registerReceiver(themeReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getApplicationContext().unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        // Recolors the header, status bar and bottom menu, then loads the page again; the casts
        // require the host to be a PbBaseMainActivity.
        openAccountFallback();
        int color = PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor();
        ((PbBaseActivity) getActivity()).setStatusBarColor(color);
        ((PbBaseMainActivity)mActivity).updateBottomMenuDefaultBackgroundColor();
        loadMineUrl();
    }
}
