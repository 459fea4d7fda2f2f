/*
 * Shows the WebView's geolocation prompts and the page's JavaScript alert and confirm calls as
 * PbAlertDialog dialogs on the stored context. Each dialog is built through the dialog's builder
 * chain with back-key cancel and outside-touch dismissal turned off, so it ends only through one
 * of its buttons. Each button answers the Callback or JsResult that WebView passed in, and nothing
 * is answered before a tap.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the H5 tabs: JS alert and confirm as the app's own dialog, location when the user
 * allows it.
 */
public class PbWebChromeClient extends WebChromeClient {
    /**
     * Context the dialogs are built on; the tests pass the activity that holds the WebView.
     */
    private final Context mContext;

    public PbWebChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The page gets the location only when the user allows it; the answer is not remembered.
        new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(origin + " 请求获取您的位置").setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("允许", v -> callback.invoke(origin, true, false))
                .setNegativeButton("拒绝", v -> callback.invoke(origin, false, false)).show();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(message).setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                }).show();
        // Returning true tells WebView that this client shows the dialog itself, so the page's
        // alert call waits until confirm is called on the result.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(message).setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel makes the page's confirm() return false, while the positive
                        // button's confirm makes it return true.
                        result.cancel();
                    }
                }).show();
        return true;
    }
}
