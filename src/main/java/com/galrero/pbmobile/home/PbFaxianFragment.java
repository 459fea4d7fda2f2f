/*
 * Shows a web page inside a PbWebView and links it to a PbEngine that talks to the page's
 * JavaScript. initView inflates the layout and finds the web view. initData builds the engine
 * around this fragment's handler, injects it into the view, and loads either jumpUrl or a default
 * module page. handleMessage receives engine messages: what 1000 returns callback data to the
 * page, and what 1002 with function 56005 opens a pop window on the host activity. The lifecycle
 * overrides reload the page when it is shown again and destroy it when the fragment is destroyed.
 */
package com.galrero.pbmobile.home;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

/**
 * @ClassName PbFaxianFragment
 * @Description 发现Fragment
 */

public class PbFaxianFragment extends PbBaseWebViewFragment {

    private View rootView;

    private TextView titleView;

    private PbModuleObject moduleObject;

    private String jumpUrl;

    /**
     * Cleared only by the first onHiddenChanged(false). Until then, neither onResume nor un-hiding
     * reloads the page, so the first load from initData is not repeated.
     */
    private boolean isFirstShow = true;


    @Override
    public void handleMessage(Message msg) {
        int reservId = msg.getData().getInt("reservId");
        int functionNo = msg.getData().getInt("functionNO");
        // All three bundle values are read for every message, whatever its what code.
        JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");
        switch (msg.what) {
            case 1000: {
                PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);

            }
            break;
            case 1002:
                if (functionNo == 56005) {
                    ((PbBaseActivity) getActivity()).processPopWindow(jData, reservId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_user_fragment, null);
        mPagerId = 904000;
        // The base class handler is pointed at this fragment's handler, which is the same handler
        // later given to PbEngine.
        mBaseHandler = this.mHandler;
        initHeader(rootView);
        beginPageMonitor();
        return rootView;
    }

    private void initHeader(View rootView) {
        TextView tvTitle = rootView.findViewById(R.id.tv_public_head_middle_name);
        tvTitle.setText(R.string.IDS_XinWen);
        tvTitle.setVisibility(View.VISIBLE);
    }

    private void beginPageMonitor() {
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv_setting);
        // This runs after initHeader and sets the same title view, so IDS_FaXian is the title that
        // is finally shown.
        titleView.setText(R.string.IDS_FaXian);
        titleView.setVisibility(View.VISIBLE);

        ImageView im_setting = (ImageView) rootView.findViewById(R.id.im_setting);
        im_setting.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

        mOwner = 904000;
        mReceiver = 904000;

        moduleObject=new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleInformation",0,moduleObject);

        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbEngine.injectJsInterface(mPbWebView);

        // jumpUrl is read only here, so setJumpUrl must be called before initData to take effect.
        if (!TextUtils.isEmpty(jumpUrl)) {
            mPbWebView.loadUrl(jumpUrl);
        } else {
            mPbWebView.loadUrl(mPbEngine.parseUrl("web1/modules/info/index.html"));
        }
    }

    public void setJumpUrl(String url) {
        jumpUrl = url;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstShow) {
            mPbWebView.reload();
            mPbWebView.onPageShow();
        }
        // mPbEngine is created in initData, so this line needs initData to have run first. The
        // owner and receiver are set again on every resume, including the first.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            if (!isFirstShow) {
                mPbWebView.onPageShow();
                mPbWebView.reload();
            } else {
                isFirstShow = false;
            }
        }
    }
}
