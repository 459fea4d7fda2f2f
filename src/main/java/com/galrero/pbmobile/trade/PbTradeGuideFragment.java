/*
 * Hosts the trade home page: a themed header plus a web view that loads an H5 module page chosen
 * by the current user's login type. initView binds the views, initData then attaches a PbEngine
 * bridge to the already-bound web view, and each time the page becomes visible updateAllView picks
 * the header mode and the module URL. Engine and trade-data replies arrive in handleMessage and
 * are passed to page JavaScript as JSON through a callback function. firstLoad and loginType
 * together decide whether the next show does a full delayed load or only a reload. The header
 * refresh button is limited to one refresh per 5 seconds, and tapping a header tab asks the main
 * activity to switch the account type.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

public class PbTradeGuideFragment extends PbBaseWebViewFragment implements View.OnClickListener,
        PbOnThemeChangedListener
{
    private static final int TAB_NORMAL = 0;
    private static final int TAB_CREDIT = 1;

    /**
     * The tab currently styled as selected; confirmSwitchAccount compares against it, so
     * re-tapping the selected tab shows no dialog.
     */
    private int currentTab = TAB_NORMAL;

    private PbThemeChangeReceiver themeReceiver;

    private PbOnTradeFragmentListener listener;

    private ImageView updateButton;
    private ImageView userButton;

    private View rootView;
    private TextView titleView;
    private LinearLayout creditHeaderLayout;
    private TextView normalTab;
    private TextView creditTab;

    /**
     * Login type of the last module that was loaded; null, like firstLoad being true, forces the
     * next loadModuleUrl to do a full load instead of a reload.
     */
    private String loginType;

    private RotateAnimation refreshAnimation;

    private boolean firstLoad = true;
    /**
     * Uptime of the last accepted refresh; 0 means no refresh has happened yet, so the first tap
     * is never throttled.
     */
    private long lastRefreshTime = 0L;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement PbOnTradeFragmentListener, otherwise the cast fails
            // and a ClassCastException is rethrown; the load state is reset so a newly attached
            // fragment always does a full load.
            listener = (PbOnTradeFragmentListener) activity;
            loginType = null;
            firstLoad = true;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View initView()
    {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_guide_fragment, null);
        // Page id, and below the handler the base class uses for this page; initWebEngine uses the
        // same 902000 value for the engine owner and receiver.
        mPagerId = 902000;
        mBaseHandler = mHandler;
        // Views must be bound first because the theme colours, initWebEngine and updateAllView all
        // use the fields assigned there.
        openAccountFallback();
        beginPageMonitor();
        return rootView;
    }

    private void beginPageMonitor()
    {
        // Applies the themed colour ids to the header, its title, the container and the web view;
        // onThemeChanged calls this again to re-colour after a theme switch.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_trade_guide_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_trade_guide, "c_6_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pbwv_trade_guide, "c_6_4");
    }

    @Override
    public void initData()
    {
        super.initData();
        // Runs after initView, so mPbWebView is already bound when the bridge is attached.
        initWebEngine();
    }

    private void openAccountFallback()
    {
        titleView = rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYi);
        titleView.setVisibility(View.VISIBLE);

        creditHeaderLayout = rootView.findViewById(R.id.llayout_public_head_putong_xinyong);
        // The two-tab header starts hidden; showReauthDialog decides later whether it replaces the
        // plain title.
        creditHeaderLayout.setVisibility(View.GONE);

        normalTab = rootView.findViewById(R.id.tv_trade_zq_putong);
        creditTab = rootView.findViewById(R.id.tv_trade_zq_xinyong);
        normalTab.setOnClickListener(this);
        creditTab.setOnClickListener(this);

        userButton = rootView.findViewById(R.id.img_public_head_right_user);
        userButton.setVisibility(View.VISIBLE);
        userButton.setOnClickListener(this);
        updateButton = rootView.findViewById(R.id.img_public_head_right_update);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(this);

        mPbWebView = rootView.findViewById(R.id.pbwv_trade_guide);
        // Rotates the refresh icon one full turn about its own centre in 320 ms at constant speed;
        // fillAfter keeps the end angle, which equals the start angle.
        refreshAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(320);
        refreshAnimation.setFillAfter(true);
    }

    private void initWebEngine()
    {
        mOwner = 902000;
        mReceiver = 902000;
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        // Exposes the engine to page JavaScript under the name pbE, so page script calls into the
        // engine through that object.
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
    }

    private void postAuthExpiredMessage()
    {
        // After a 3000 ms delay, sends mHandler a message with what 5000 whose bundle carries the
        // auth-expired text under the PbKey_H5_Home_Auth_Update key.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = mHandler.obtainMessage();
                msg.what = 5000;
                Bundle data = new Bundle();
                data.putString("PbKey_H5_Home_Auth_Update", "认证过期");
                msg.setData(data);
                msg.sendToTarget();
            }
        }, 3000);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // While hidden, the trade-data handler is cleared so this page stops receiving trade
        // callbacks; on show it is registered again only if the current trade data reports a trade
        // login.
        if (hidden)
        {
            mPbWebView.onPageHide();
            PbJYDataManager.getInstance().setHandler(null);
        }
        else
        {
            mPbWebView.onPageShow();
            updateAllView();
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                    && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
            {
                PbJYDataManager.getInstance().setHandler(mHandler);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reasserts this page's owner and receiver ids on the engine before the page is shown
        // again.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        if (!isHidden())
        {
            mPbWebView.onPageShow();
            updateAllView();
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                    && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
            {
                PbJYDataManager.getInstance().setHandler(mHandler);
            }
        }
        else
        {
            mPbWebView.onPageHide();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Mirrors the hidden branch of onHiddenChanged, so a paused page never keeps the
        // trade-data handler.
        mPbWebView.onPageHide();
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mPbWebView != null)
        {
            // Child views are removed before destroy releases the web view.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    public void updateAllView()
    {
        // Without a current user, neither the header nor the page changes.
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null)
        {
            return;
        }

        String mLoginType = currentUser.getLoginType();

        showReauthDialog(mLoginType);
        loadModuleUrl(mLoginType);
    }

    private void showReauthDialog(String loginType)
    {
        // Shows the two-tab header only when the other account type is also supported: type 5 with
        // type 0 supported selects the credit tab, type 0 with type 5 supported selects the normal
        // tab, and every other case shows the plain title.
        if(loginType.equalsIgnoreCase("5"))
        {
            if(PbGlobalData.getInstance().isTradeSupport("0"))
            {
                titleView.setVisibility(View.GONE);
                creditHeaderLayout.setVisibility(View.VISIBLE);
                selectTab(TAB_CREDIT);
            }
            else
            {
                titleView.setVisibility(View.VISIBLE);
                creditHeaderLayout.setVisibility(View.GONE);
            }
        }
        else if(loginType.equalsIgnoreCase("0"))
        {
            if(PbGlobalData.getInstance().isTradeSupport("5"))
            {
                titleView.setVisibility(View.GONE);
                creditHeaderLayout.setVisibility(View.VISIBLE);
                selectTab(TAB_NORMAL);
            }
            else
            {
                titleView.setVisibility(View.VISIBLE);
                creditHeaderLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            titleView.setVisibility(View.VISIBLE);
            creditHeaderLayout.setVisibility(View.GONE);
        }
    }

    private void selectTab(int idx)
    {
        switch (idx)
        {
            case TAB_NORMAL:
            {
                currentTab = TAB_NORMAL;
                // In the black theme both tabs use pb_color15 text and only the drawables mark the
                // selection; otherwise the selected tab gets pb_color1 text.
                if(PbThemeManager.getInstance().isBlackTheme())
                {
                    normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_selected_black));
                    normalTab.setTextColor(getResources().getColor(R.color.pb_color15));
                    creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_unselected_black));
                    creditTab.setTextColor(getResources().getColor(R.color.pb_color15));
                }
                else
                {
                    normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_selected));
                    normalTab.setTextColor(getResources().getColor(R.color.pb_color1));
                    creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_unselected));
                    creditTab.setTextColor(getResources().getColor(R.color.pb_color15));
                }
            }
            break;

            case TAB_CREDIT:
            {
                currentTab = TAB_CREDIT;

                if(PbThemeManager.getInstance().isBlackTheme())
                {
                    normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_unselected_black));
                    normalTab.setTextColor(getResources().getColor(R.color.pb_color15));
                    creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_selected_black));
                    creditTab.setTextColor(getResources().getColor(R.color.pb_color15));
                }
                else
                {
                    normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_unselected));
                    normalTab.setTextColor(getResources().getColor(R.color.pb_color15));
                    creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_selected));
                    creditTab.setTextColor(getResources().getColor(R.color.pb_color1));
                }
            }
            break;
        }
    }

    private void loadModuleUrl(String loginType)
    {
        String url = getModuleUrl(loginType);

        // A reload happens only when an earlier load has run and the stored type equals the new
        // one; for example, showing type 0 twice gives a load and then a reload, while switching
        // to type 5 loads the margin page.
        if (!firstLoad && this.loginType != null && this.loginType.equalsIgnoreCase(loginType))
        {
            // The parsed URL is not used here; only the engine call is made before the web view
            // reloads its current page.
            mPbEngine.parseUrl(url);

            mPbWebView.reload();
        }
        else
        {
            this.loginType = loginType;

            // The type is stored before the load is posted, and the page loads after a 75 ms delay
            // through the URL the engine returns from parseUrl.
            mPbWebView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mPbWebView.loadUrl(mPbEngine.parseUrl(url));
                }
            }, 75);

            firstLoad = false;
        }
    }

    private String getModuleUrl(String loginType) {
        // Maps a login type to a relative module page path, which parseUrl turns into the URL that
        // is loaded; types without a branch keep the initial value.
        String url = new String();
        if (loginType.equals("0")) {
            url = "web0/modules/stock/index.html";
        } else if (loginType.equals("5")) {
            url = "web0/modules/margin/index.html";
        } else if (loginType.equals("6")) {
            url = "web0/modules/option/index.html";
        } else if (loginType.equals("7")) {
            url = "web0/modules/gold/index.html";
        } else if (loginType.equals("8")) {
            url = "web0/modules/future/index.html";
        } else if (loginType.equals("10")) {
            url = "web0/modules/spot/index.html";
        } else if (loginType.equals("9")) {
        }
        return url;
    }

    @Override
    public void onClick(View view)
    {
        if (userButton.getId() == view.getId())
        {
            // Clearing the load state means that after returning from the account switch screen,
            // the next show loads the module page fully.
            firstLoad = true;
            loginType = null;
            startActivity(new Intent(mActivity, PbTradeAccountSwitchActivity.class));
        }
        else if (updateButton.getId() == view.getId())
        {
            // The spin starts on every tap, including taps that are then throttled.
            updateButton.startAnimation(refreshAnimation);

            if (lastRefreshTime == 0)
            {
                lastRefreshTime = SystemClock.uptimeMillis();
            }
            else
            {
                // Only taps at least 5000 ms after the last accepted refresh pass; for example,
                // with a refresh at 10000, a tap at 13000 is blocked and a tap at 15500 refreshes
                // and becomes the new reference.
                if (SystemClock.uptimeMillis() - lastRefreshTime < 5000)
                {
                    new PbAlertDialog(mActivity)
                            .builder()
                            .setTitle("提示")
                            .setMsg("刷新过于频繁，两次查询需间隔5秒")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                }
                            })
                            .show();
                    // A blocked tap leaves lastRefreshTime unchanged, so the window is always
                    // counted from the last refresh that actually ran.
                    return;
                }
                else
                {
                    lastRefreshTime = SystemClock.uptimeMillis();
                }
            }
            mPbWebView.doRefresh();
        }
        else if (normalTab.getId() == view.getId())
        {
            confirmSwitchAccount(TAB_NORMAL);
        }
        else if (creditTab.getId() == view.getId())
        {
            confirmSwitchAccount(TAB_CREDIT);
        }
    }

    public void setLoginType(String loginType)
    {
        // Setting the type that the current user already has, once firstLoad is false, turns the
        // next show into a reload instead of a full load.
        this.loginType = loginType;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Fields are read before the switch; ints missing from the bundle come back as 0, and the
        // jData value is cast to JSONObject.
        Bundle data = msg.getData();
        int moudleId = data.getInt("moduleId");
        int reservId = data.getInt("reservId");
        int functionNo = data.getInt("functionNO");
        int size = data.getInt("size");
        JSONObject jData = (JSONObject) data.getSerializable("jData");

        switch (msg.what)
        {
            // 504 ends the trade session and returns to the login fragment.
            case 504:
            {
                logout();
            }
            break;

            case 1000:
            {
                // 1000 is a reply to a request: besides the common fields, its request number,
                // error code and last-pack flag are sent to the page's callback function.
                int curPackNO = data.getInt("requestNO");
                long errorNo = data.getLong("errorCode");
                int isLastPack = data.getInt("isLastPack");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("moduleId", moudleId);
                jsonObject.put("reservId", reservId);
                jsonObject.put("requestNO", curPackNO);
                jsonObject.put("functionNO", functionNo);
                jsonObject.put("errorCode", errorNo);
                jsonObject.put("isLastPack", isLastPack);
                jsonObject.put("size", size);
                jsonObject.put("jData", jData);

                String jsonString = jsonObject.toJSONString();
                PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jsonString);
            }
            break;

            case 1002:
            {
                // 1002 is a pushed message: only function 10 of module 90000 and functions 56004,
                // 56005, 56006 and 56014 of module 90002 are sent to the page; all others are
                // dropped.
                if (moudleId == 90000)
                {
                    switch (functionNo)
                    {
                        case 10:
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("moduleId", moudleId);
                            jsonObject.put("reservId", reservId);
                            jsonObject.put("functionNO", functionNo);
                            jsonObject.put("size", size);
                            jsonObject.put("jData", jData);

                            String jsonString = jsonObject.toJSONString();
                            PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jsonString);
                        }
                        break;
                    }

                }
                else if(moudleId == 90002)
                {
                    switch (functionNo)
                    {
                        case 56004:
                        case 56005:
                        case 56006:
                        case 56014:
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("moduleId", moudleId);
                            jsonObject.put("reservId", reservId);
                            jsonObject.put("functionNO", functionNo);
                            jsonObject.put("size", size);
                            jsonObject.put("jData", jData);

                            String jsonString = jsonObject.toJSONString();
                            PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jsonString);
                        }
                        break;
                    }
                    // Function 56005 also lets the host activity show its pop-up window for the
                    // same data.
                    if (functionNo == 56005)
                    {
                        ((PbBaseActivity)mActivity).processPopWindow(jData,reservId);
                    }
                }
            }
            break;
        }
    }

    private void logout()
    {
        // Resets the load state so the next login loads its module page fully, clears the current
        // cid and the contract map, then asks the host to show the login fragment.
        firstLoad = true;
        loginType = null;
        PbJYDataManager.getInstance().clearCurrentCid();
        ProfitCheckManager.getInstance().clearContractMap();
        listener.gotoLoginFragment();
    }

    private void confirmSwitchAccount(int type)
    {
        switch (type)
        {
            case TAB_NORMAL:
            {
                // The dialog appears only when the tapped tab differs from currentTab; cancelling
                // changes nothing.
                if (currentTab != TAB_NORMAL)
                {
                    new PbAlertDialog(mActivity)
                            .builder()
                            .setTitle("提示")
                            .setMsg("是否切换当前账号")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The tab is restyled first, then the main activity handles
                                    // the switch to type 0; the credit branch below does the same
                                    // with type 5.
                                    selectTab(TAB_NORMAL);
                                    ((PbBaseMainActivity) PbActivityStack.getInstance().getMainActivity()).dealWithJyPage("0");
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                }
                            }).show();
                }
            }
            break;

            case TAB_CREDIT:
            {
                if (currentTab != TAB_CREDIT)
                {
                    new PbAlertDialog(mActivity)
                            .builder()
                            .setTitle("提示")
                            .setMsg("是否切换当前账号")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    selectTab(TAB_CREDIT);
                                    ((PbBaseMainActivity) PbActivityStack.getInstance().getMainActivity()).dealWithJyPage("5");
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                }
                            }).show();
                }
            }
            break;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Registers on the application context for the theme-change action; onDetach unregisters
        // this same instance before clearing the field.
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        getActivity().getApplicationContext().registerReceiver(themeReceiver, filter);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        getActivity().getApplicationContext().unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }

    @Override
    public void onThemeChanged()
    {
        // Re-colours the page, the status bar and the bottom menu, then redoes the header mode for
        // the current user.
        beginPageMonitor();
        int defaultColor = PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor();
        ((PbBaseActivity) getActivity()).setStatusBarColor(defaultColor);

        ((PbBaseMainActivity) mActivity).updateBottomMenuDefaultBackgroundColor(); //更新底部栏

        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null)
        {
            return;
        }

        String mLoginType = currentUser.getLoginType();

        showReauthDialog(mLoginType);

        String url = getModuleUrl(mLoginType);
        // Loads directly, without the delay of loadModuleUrl and without touching firstLoad or
        // loginType, so the page is reloaded in the new theme.
        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }
}
