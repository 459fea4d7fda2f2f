/*
 * Forwards page start and end events to Baidu StatService, doing nothing for a null context, an
 * empty page name or an empty Baidu app key in PbGlobalData.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Page statistics: a page start when a screen comes to the front and its end when it leaves,
 * under the page's name. Off when no Baidu app key is configured.
 */
public class PbBaiduMonitor {

    public static void switchMonitorPage(boolean start, Context context, String pageName) {
        if (context == null || TextUtils.isEmpty(pageName)) {
            return;
        }
        // The app key is read again on every call, so statistics turn on or off as soon as the
        // global value changes.
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())) {
            return;
        }
        if (start) {
            StatService.onPageStart(context, pageName);
        } else {
            StatService.onPageEnd(context, pageName);
        }
    }
}
