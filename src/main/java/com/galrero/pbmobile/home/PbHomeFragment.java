/*
 * Hosts the app's main H5 page in a PbWebView and passes data between native services and the
 * page's JavaScript. initView builds the header and binds the WebView. initData then creates a
 * PbEngine tied to this fragment's handler, exposes it to the page as "pbE" and queues the load.
 * handleMessage turns engine messages either into JSON passed to the page's "callback" function or
 * into native page jumps. mSkipReload lets the first show after loading skip a reload, while later
 * shows reload. A theme receiver registered in onAttach and removed in onDetach reloads the page
 * and recolours the host activity when the theme changes.
 */
package com.galrero.pbmobile.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.pbytzui.PbYTZQueryMsgOnAppLaunchManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

public class PbHomeFragment extends PbBaseWebViewFragment implements View.OnClickListener, PbOnThemeChangedListener {
    private View headView;
    private TextView headTitleView;
    private ImageView headSearchIcon;
    private ImageView headMessageIcon;

    /**
     * Starts true, so the first of onResume or onHiddenChanged(false) only clears it, because
     * initData has just queued the initial load; every later show reloads the page.
     */
    private boolean mSkipReload = true;

    private PbThemeChangeReceiver mThemeChangeReceiver;


    /**
     * A single dialog that showAlertDialog reuses across calls.
     */
    public PbAlertDialog mConfirmDialog;
    /**
     * Both ids are set from mPagerId in initData and passed to PbEngine; onResume passes them
     * again through setOwnerAndReceiver.
     */
    private int mOwnerId;
    private int mReceiverId;

    /**
     * Must run before initData, which uses mPbWebView. The message icon gets a click listener but
     * stays hidden; the title and search icon are shown.
     */
    @Override
    public View initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_home_fragment, null);

        headView = view.findViewById(R.id.ind_home_fragment_head);

        mPbWebView = (PbWebView) view.findViewById(R.id.pbwv_home_fragment);

        headMessageIcon = view.findViewById(R.id.img_public_head_left_message);
        headMessageIcon.setImageResource(R.drawable.pb_selector_head_message);
        headMessageIcon.setVisibility(View.GONE);
        headMessageIcon.setOnClickListener(this);

        headTitleView = view.findViewById(R.id.tv_public_head_middle_name);
        headTitleView.setText(R.string.IDS_APP_NAME);
        headTitleView.setVisibility(View.VISIBLE);
        headTitleView.setOnClickListener(this);

        headSearchIcon = view.findViewById(R.id.img_public_head_right_search);
        headSearchIcon.setImageResource(R.drawable.pb_selector_head_search);
        headSearchIcon.setVisibility(View.VISIBLE);
        headSearchIcon.setOnClickListener(this);

        // mBaseHandler is set to the same mHandler that initData passes to PbEngine.
        mBaseHandler = mHandler;
        return view;
    }

    /**
     * Owner and receiver ids both come from mPagerId. The engine is added as the page's "pbE"
     * bridge before the load is queued, then the launch message query starts and the account
     * fallback may open a login page.
     */
    @Override
    public void initData() {
        mOwnerId = mPagerId;
        mReceiverId = mPagerId;
        mPbEngine = new PbEngine(mOwnerId, mReceiverId, mHandler, getActivity());

        mPbWebView.addJsBridge(mPbEngine, "pbE");
        beginPageMonitor();

        PbYTZQueryMsgOnAppLaunchManager.getInstance().queryMsgOnAppStart(mOwnerId, mReceiverId);
        setBaiduJSBridge();
        openAccountFallback();
    }

    /**
     * Resolves the main page path through the engine and loads it 75 ms later via postDelayed on
     * the WebView; onThemeChanged also calls this, so a theme change reloads the page from the
     * same URL.
     */
    private void beginPageMonitor() {
        String url = mPbEngine.parseUrl("web1/modules/main/index.html");
        mPbWebView.postDelayed(() -> mPbWebView.loadUrl(url), 75);
    }

    /**
     * On hide the page only gets onPageHide. On show the header is hidden just for pager 700001,
     * the page reloads unless mSkipReload is still set, and then it gets onPageShow and doRefresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            if (mPagerId == 700001) {
                headView.setVisibility(View.GONE);
            } else {
                headView.setVisibility(View.VISIBLE);
            }

            if (mSkipReload) {
                mSkipReload = false;
            } else {
                mPbWebView.reload();
            }

            mPbWebView.onPageShow();
            mPbWebView.doRefresh();
        }
    }

    /**
     * When the fragment is visible this runs the same show steps as onHiddenChanged, except
     * doRefresh, and also resets the engine's owner and receiver to this fragment's ids. Both
     * paths clear mSkipReload, so whichever runs first skips the reload and any later one reloads.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            if (mPagerId == 700001) {
                headView.setVisibility(View.GONE);
            } else {
                headView.setVisibility(View.VISIBLE);
            }

            if (mSkipReload) {
                mSkipReload = false;
            } else {
                mPbWebView.reload();
            }

            mPbWebView.onPageShow();
            mPbEngine.setOwnerAndReceiver(mOwnerId, mReceiverId);


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens without initView having bound the WebView.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    /**
     * Returns at once if the stored "PbKey_Home_Verify" value equals "1". Otherwise, when the
     * launch intent carries both "VisitorPopLogin" and "ForgetPsw" and VisitorPopLogin is 1, it
     * opens page 800001 with a jumpUrl and mimaOrOther chosen from ForgetPsw.
     */
    private void openAccountFallback() {
        String visitKey = PbLocalDataAccess.getInstance().get("PbKey_Home_Verify");
        if (visitKey != null && !visitKey.isEmpty()) {
            if (visitKey.equals("1")) {
                return;
            }
        }

        Intent intent = mActivity.getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {

                Object vpl = bundle.get("VisitorPopLogin");
                Object fp = bundle.get("ForgetPsw");
                if (vpl != null && fp != null) {
                    // The extras are unboxed as int, so both must have been stored as Integer
                    // values.
                    int isVisitorPopLogin = (int) bundle.get("VisitorPopLogin");
                    int isForgetPsw = (int) bundle.get("ForgetPsw");

                    if (isVisitorPopLogin == 1) {
                        Intent i = new Intent();
                        Bundle bundle1 = new Bundle();

                        String jumpUrl = "";
                        // ForgetPsw 0 gives geststate=0 with mimaOrOther 1, and ForgetPsw 1 gives
                        // geststate=1 with mimaOrOther 0; any other value keeps the empty jumpUrl
                        // and -1.
                        int mimaOrOther = -1;
                        if (isForgetPsw == 0) {
                            jumpUrl = "pobo:user/nav.html?pageId=800001&flag=1&geststate=0";
                            mimaOrOther = 1;
                        }else if (isForgetPsw == 1) {
                            jumpUrl = "pobo:user/nav.html?pageId=800001&flag=1&geststate=1";
                            mimaOrOther = 0;
                        }
                        bundle1.putString("jumpUrl", jumpUrl);
                        bundle1.putInt("mimaOrOther", mimaOrOther);
                        i.putExtras(bundle1);
                        PbUICommand uiCommand = new PbUICommand(800001, mActivity, i, false);
                        PbUIManager.getInstance().execUICommand(uiCommand);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    @Override
    public void onClick(View view) {
        // Title clicks also arrive here but match neither id, so only the search icon acts.
        int i = view.getId();
        if (i == R.id.img_public_head_left_message) {
            // the message icon has no action
        } else if (i == R.id.img_public_head_right_search) {

            openSearchPage();

        }
    }


    /**
     * Opens page 801003 through PbUIManager with an empty intent.
     */
    private void openSearchPage() {
        Intent intent = new Intent();
        PbUICommand uiCommand = new PbUICommand(801003, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * Reuses mConfirmDialog: an existing one is dismissed and cleared, and a new one is built on
     * first use. It is marked non-cancelable, also for touches outside, and its OK button's
     * listener does nothing itself.
     */
    public void showAlertDialog(String message) {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        } else {
            mConfirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        //初始化
        mConfirmDialog.clear();
        mConfirmDialog.setMsg(message).setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Dispatches engine messages by msg.what: 1002 carries pushed data, 1000 request replies, and
     * 5000 navigation requests from the H5 page. Missing int fields read as 0, and authReply reads
     * as -5.
     */
    @Override
    public void handleMessage(Message msg) {
        int moduleId, requestNO, functionNO, size, reservId, isLastPack;
        long errorCode;

        Bundle bundle = msg.getData();
        moduleId = bundle.getInt("moduleId");
        reservId = bundle.getInt("reservId");
        functionNO = bundle.getInt("functionNO");
        size = bundle.getInt("size");
        requestNO = bundle.getInt("requestNO");
        errorCode = bundle.getLong("errorCode");
        isLastPack = bundle.getInt("isLastPack");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        int authReply = bundle.getInt("authReply", -5);  //104001鉴权应答返回结果
        switch (msg.what) {
            case 1002: {
                // Function 56005 goes to the host activity's processPopWindow and is not forwarded
                // to the page.
                if (56005 == functionNO) {
                    ((PbBaseActivity) mActivity).processPopWindow(jData, reservId);
                    break;
                }
                //推送最新响应数据
                if (null != jData) {
                    // Only non-empty pushes from module 90000 reach the page, wrapped together
                    // with moduleId, reservId, functionNO and size.
                    if (!jData.isEmpty() && moduleId == 90000) {
                        JSONObject viewData = new JSONObject();
                        viewData.put("moduleId", moduleId);
                        viewData.put("reservId", reservId);
                        viewData.put("functionNO", functionNO);
                        viewData.put("size", size);
                        viewData.put("jData", jData);
                        String viewDataStr = viewData.toJSONString();
                        PbJSUtils.callJsOnUiThread(mPbWebView, "callback", viewDataStr);
                    }
                }
                break;
            }
            case 1000: {
                // Empty replies are dropped before the special cases below, except the 104001 auth
                // reply, which comes without jData.
                if ((null == jData || jData.isEmpty()) && 104001 != functionNO) {
                    return;
                }

                // Function 111 counts as the launch message-list reply only when requestNO matches
                // one of the two request ids kept by PbYTZQueryMsgOnAppLaunchManager; other 111
                // replies fall through to the generic forward below.
                if (111 == functionNO
                        && (requestNO == PbYTZQueryMsgOnAppLaunchManager.getInstance().requestId1 ||
                        requestNO == PbYTZQueryMsgOnAppLaunchManager.getInstance().requestId2)) {
                    //查询消息头列表应答
                    PbYTZQueryMsgOnAppLaunchManager.getInstance().onMsgQueryFinished(getContext());
                    return;
                }
                // Every 112 reply goes to the launch manager and never to the page.
                if (112 == functionNO) {
                    PbYTZQueryMsgOnAppLaunchManager.getInstance().onMsgContentQueryFinished(jData);
                    return;
                }

                // The auth result is sent as strings in a small object, such as
                // {"functionNO":"104001","authReply":"0"}, with "-5" when the bundle had no
                // authReply.
                if (104001 == functionNO) {
                    JSONObject object = new JSONObject();
                    object.put("functionNO", String.valueOf(104001));
                    object.put("authReply", String.valueOf(authReply));
                    String result = object.toJSONString();
                    PbJSUtils.callJsOnUiThread(mPbWebView, "callback", result);
                    return;
                }

                //推送最新应答数据
                if (null != jData && !jData.isEmpty()) {
                    // Other replies reach the page with their request number, error code and
                    // last-pack flag in addition to the push fields.
                    JSONObject replyData = new JSONObject();
                    replyData.put("moduleId", moduleId);
                    replyData.put("reservId", reservId);
                    replyData.put("requestNO", requestNO);
                    replyData.put("functionNO", functionNO);
                    replyData.put("errorCode", errorCode);
                    replyData.put("isLastPack", isLastPack);
                    replyData.put("size", size);
                    replyData.put("jData", jData);
                    String str = replyData.toJSONString();
                    PbJSUtils.callJsOnUiThread(mPbWebView, "callback", str);
                }
                break;
            }
            case 5000: {
                // H5跳转其他页面
                String openAccountFlag = bundle.getString("Pbkey_H5_Open_Account");
                if (openAccountFlag != null && !openAccountFlag.isEmpty()) {
                    if (openAccountFlag.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                        //  期货开户
                        procOpenAccount();
                    } else if (openAccountFlag.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                        //  证券开户
                        procZqOpenAccount();
                    } else if (openAccountFlag.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        //  第三方APP 1
                        doWithThirdApp(PbGlobalData.getInstance().getThirdApp1().packageName, PbGlobalData.getInstance().getThirdApp1().noticeInfo, PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                    } else if (openAccountFlag.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        //  第三方APP 2
                        doWithThirdApp(PbGlobalData.getInstance().getThirdApp2().packageName, PbGlobalData.getInstance().getThirdApp2().noticeInfo, PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                    }
                }
                String phoneNumberOrQQ = bundle.getString("Pbkey_H5_Customer_Service");

                PbH5Utils.dailQQorPhone(phoneNumberOrQQ, getContext());

                //是否验证账号--游客模式
                String kPbKey_Home_isVisitor = bundle.getString("PbKey_Home_isVisitor");
                if (kPbKey_Home_isVisitor != null && !kPbKey_Home_isVisitor.isEmpty()) {
                    // Any non-empty visitor value opens page 800001 with the nav URL, without the
                    // geststate parameter that openAccountFallback adds.
                    jumpToAuthH5(800001, "pobo:user/nav.html?pageId=800001&flag=1");
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Opens pageId through PbUIManager with jumpUrl as the only extra.
     */
    public void jumpToAuthH5(int pageId, String jumpUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", jumpUrl);
        Intent i = new Intent();
        i.putExtras(bundle);
        PbUICommand uiCommand = new PbUICommand(pageId, getActivity(), i, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }


    private void dialPhone(String phoneNumer) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumer));
        startActivity(intent);
    }


    //打开QQ客户端中写消息的对话界面
    private void openQQChat(String qqaccount) {
        try {
            String sdUrl = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", qqaccount);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sdUrl));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mThemeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        getActivity().getApplicationContext().registerReceiver(mThemeChangeReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with onAttach: the receiver is unregistered from the application context it was
        // registered on, and then the reference is dropped.
        getActivity().getApplicationContext().unregisterReceiver(mThemeChangeReceiver);
        mThemeChangeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        //重绘背景
        beginPageMonitor();
        int statusBarColor = PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor();
        ((PbBaseActivity) getActivity()).setStatusBarColor(statusBarColor);
        ((PbBaseMainActivity) mActivity).updateBottomMenuDefaultBackgroundColor();
    }
}
