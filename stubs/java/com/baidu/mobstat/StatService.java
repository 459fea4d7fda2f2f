/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService, the Baidu mtj SDK), which
 * is not served from Maven Central. Plain stand-in: it keeps the settings and the pages now open,
 * and sends nothing anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashSet;
import java.util.Set;

public class StatService {

    private static String appKey;
    private static String appChannel;
    private static int sessionTimeOut;
    private static boolean debugOn;
    private static final Set<String> openPages = new LinkedHashSet<String>();

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        appChannel = channel;
    }

    public static void setSessionTimeOut(int seconds) {
        sessionTimeOut = seconds;
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        openPages.add(pageName);
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        openPages.remove(pageName);
    }

    public static void bindJSInterface(Context context, WebView webView, WebViewClient client) {
    }

    public static String getAppKey() {
        return appKey;
    }
}
