/*
 * A connectivity broadcast receiver tied to one PbWebView. On each broadcast it reads the active
 * network, and when that network is connected it calls the view's doRefresh, which in turn calls
 * the page's JS refresh function if the page defines one.
 */
package com.galrero.h5browser.engine.pbnetworkbroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.h5browser.view.PbWebView;

/**
 * Connectivity changes while an H5 page is shown: when the network is back the page is asked to
 * refresh.
 */
public class PbNetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction. A null view makes every broadcast a no-op.
     */
    private final PbWebView mWebView;

    public PbNetworkBroadcastReceiver(PbWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give null, and then nothing
        // happens. Each connected broadcast refreshes again, including repeated ones.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && mWebView != null) {
            mWebView.doRefresh();
        }
    }
}
