/*
 * A WebView subclass whose init turns on JavaScript, DOM storage, file access and geolocation, and
 * installs its own client. addJsBridge exposes the engine and every module object the engine
 * builds for this view. The notice methods run page functions through evaluateJavascript, and each
 * call is guarded so that a page without that function is left alone. The inner client reports
 * each page start to an optional listener.
 */
package com.galrero.h5browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.h5browser.engine.impl.PbEngine;

import net.minidev.json.JSONValue;

import java.util.Map;

/**
 * The app's WebView for local and remote H5 pages: the engine's JS bridge and module objects, the
 * page show/hide/refresh/back notices and data returned to the page's JS functions.
 */
public class PbWebView extends WebView {

    /** Set by a page opened with "goback=0": back closes the page instead of going back in it. */
    public boolean mShouldFinish = false;

    public interface PbOnPageStarted {
        void onPageStarted(String url);
    }

    private PbOnPageStarted mPageStartListener;
    private final PbWebViewClient mWebViewClient = new PbWebViewClient();

    public PbWebView(Context context) {
        super(context);
        init();
    }

    public PbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        // JavaScript must be on for both the bridge objects and the callJs calls to work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        // The client is set here so the page-start listener works without callers installing a
        // client themselves.
        setWebViewClient(mWebViewClient);
    }

    @SuppressLint("JavascriptInterface")
    public void addJsBridge(PbEngine engine, String name) {
        addJavascriptInterface(engine, name);
        // The engine itself is registered first under the given name. Then each module the engine
        // creates for this view is registered under its map key.
        for (Map.Entry<String, Object> module : engine.createJsModules(this).entrySet()) {
            addJavascriptInterface(module.getValue(), module.getKey());
        }
    }

    public void setOnPageStartListener(PbOnPageStarted listener) {
        mPageStartListener = listener;
    }

    public WebViewClient getPbWebViewClient() {
        return mWebViewClient;
    }

    public void onPageShow() {
        callJs("onPageShow", "");
    }

    public void onPageHide() {
        callJs("onPageHide", "");
    }

    public void doRefresh() {
        callJs("doRefresh", "");
    }

    /** Data for the page's "callback": the JSON text reaches it unchanged (in a JS string literal). */
    public void dataReturn(String data) {
        evaluateJavascript("javascript:callback(" + JSONValue.toJSONString(data) + ")", null);
    }

    /** Back key for pages that handle it ("1" single press, "2" double press). */
    public void backCallback(String type) {
        callJs("backCallback", type);
    }

    private void callJs(String function, String arg) {
        // For example, backCallback("1") runs "if(typeof
        // backCallback==='function'){backCallback('1')}". The arg is placed between single quotes
        // unchanged.
        evaluateJavascript("javascript:if(typeof " + function + "==='function'){" + function + "('" + arg + "')}", null);
    }

    public class PbWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The listener runs after the default handling. With no listener set, this step does
            // nothing.
            super.onPageStarted(view, url, favicon);
            if (mPageStartListener != null) {
                mPageStartListener.onPageStarted(url);
            }
        }
    }
}
