/*
 * Acts on any broadcast it receives, without checking the action. It reads the active network
 * through the top activity's ConnectivityManager, stores the result in PbGlobalData, starts
 * jyReconnect when connected and then tells the optional listener. When there is no current
 * activity, it does nothing.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.uimanager.data.PbGlobalData;

public class PbBroadCastReceiver extends BroadcastReceiver {
    NetworkConnectListener networkListener;

    public void setNetworkConnectListener(NetworkConnectListener listener) {
        networkListener = listener;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null)
            return;

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return;

        // get connect status
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so a reconnect can start before
        // the link is fully up.
        boolean isConnected = (netWorkInfo != null && netWorkInfo.isConnectedOrConnecting());

        PbGlobalData.getInstance().setNetWorkStatus(isConnected);

        if (isConnected) {
            PbGlobalData.getInstance().jyReconnect();
        }
        if (networkListener != null) {
            networkListener.onConnectStateChanged(isConnected);
        }

    }

    public interface NetworkConnectListener {
        void onConnectStateChanged(boolean isConnected);
    }
}
