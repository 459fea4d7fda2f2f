/*
 * Base for fragments that host a PbWebView. Its H5Handler filters each message through
 * preHandleMessage and then acts on a few codes. It sends bundle data into the page's JavaScript
 * through PbJSUtils, shows a re-login dialog when H5 authorization expires, and closes the
 * re-login progress dialog. Afterwards it passes the message on to the subclass's handleMessage.
 * The re-login dialog sets mHandler as PbRegisterManager's UI handler, so the replies come back
 * through this same handler.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * webview基类Fragment
 */
public abstract class PbBaseWebViewFragment extends PbBaseFragment {

    protected PbWebView mPbWebView;
    protected PbEngine mPbEngine;
    /**
     * Created when the field is initialized, so it exists before any lifecycle callback runs; it
     * is the handler given to PbRegisterManager during re-login.
     */
    public PbHandler mHandler = new H5Handler(this);


    /**
     * Holds at most one progress dialog; closeProgress nulls it after dismissing, so the next
     * showProgress builds a new one.
     */
    private Dialog progressDialog;

    public PbWebView getPbWebView() {
        return mPbWebView;
    }


    private class H5Handler extends PbHandler {
        PbBaseWebViewFragment webFragment;

        public H5Handler(PbBaseWebViewFragment fragment) {
            webFragment = fragment;

        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }

            int moduleId = 0;
            // When preHandleMessage returns false the message is dropped, and the subclass does
            // not see it either, except 504 (online time out), on which the page resets itself.
            if (!preHandleMessage(msg) && msg.what != 504) {
                return;
            }

            // Read only after the gate above, so dropped messages never have their moduleId read.
            moduleId = data.getInt("moduleId");

            switch (msg.what) {
                case 200:
                    int operType = msg.arg1;
                    closeProgress();
                    if (operType == -1) {//用户取消重新登录
                        PbRegisterManager.getInstance().showRegisterPage(false);
                    }
                    break;

                case 1002:
                    // 分发动作给协议处理类
                    if (moduleId == 90007) {
                        if (webFragment != null && webFragment.getActivity() != null) {
                            if (webFragment.getPbWebView() != null) {
                                PbJSUtils.setCallbackDataToJs(data, webFragment.getPbWebView());
                            }
                        }
                        return;
                    }
                    break;

                case 1000:
                    PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
                    break;

                //H5鉴权失效，提示重新登录
                case 5000:
                    String desc = data.getString("PbKey_H5_Home_Auth_Update");
                    if (!TextUtils.isEmpty(desc)) {
                        showReauthDialog(desc);
                    }
                    break;

            }

            // The subclass receives every message that passed the gate, plus 504, except the 1002
            // messages for module 90007.
            if (webFragment != null) {
                webFragment.handleMessage(msg);
            }
        }
    }

    private void showReauthDialog(String desc) {
        // Uses the activity on top of PbActivityStack rather than this fragment's activity, and
        // shows nothing when there is none.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) return;
        new PbAlertDialog(activity).builder()
                .setTitle("提示")
                .setMsg(desc)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新连接", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbRegisterManager.getInstance().setUIHandler(mHandler);
                        PbRegisterManager.getInstance().doCertifyWhenH5AuthTokenExpired();
                        showProgress();
                    }
                }).show();
    }

    protected void showProgress() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null)
            return;
        // A dialog that is currently showing is dismissed and dropped first; a dialog that exists
        // but is not showing is reused as it is.
        closeProgress();
        if (progressDialog == null) {
            /** 创建自定义风格的Dialog */
            progressDialog = new Dialog(activity, R.style.ProgressDialogStyle);
            View view = View.inflate(activity, R.layout.pb_qhqq_loading, null);
            TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
            loadingText.setText("正在重新登录!");
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public View initView() {
        return null;
    }

    protected abstract void handleMessage(Message msg);

    /**
     * 设置百度统计的H5接口
     */
    protected void setBaiduJSBridge() {
        String key = PbGlobalData.getInstance().getBaiduSdkAppKey();
        // Binds only when an app key is configured and mPbWebView exists, so subclasses should
        // call this after creating the web view.
        if (!TextUtils.isEmpty(key) && mPbWebView != null) {
            StatService.bindJSInterface(getContext(), mPbWebView, mPbWebView.getPbWebViewClient());
        }
    }
}
