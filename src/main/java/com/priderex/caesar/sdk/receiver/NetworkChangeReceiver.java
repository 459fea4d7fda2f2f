/*
 * Each broadcast with a connected network counts once and starts a fresh init with the SDK's
 * stored context and session id; the SDK reads getChangeCount when deciding to stop.
 */
package com.priderex.caesar.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priderex.caesar.sdk.PriderexBaseContext;
import com.priderex.caesar.sdk.PriderexDidSdk;

/**
 * Registered by the SDK after a session failed for want of the network (codes 105/107/108/109):
 * each time the network comes back it counts the change and runs the session again with the
 * last settings. The SDK stops listening after a result that needs no retry or five changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private final PriderexDidSdk sdk;
	private int changeCount;

	public NetworkChangeReceiver(PriderexDidSdk sdk) {
		this.sdk = sdk;
	}

	public int getChangeCount() {
		return changeCount;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Disconnects and a missing connectivity service are ignored and not counted.
		if (info == null || !info.isConnected()) {
			return;
		}
		changeCount++;
		PriderexBaseContext baseContext = sdk.getContext();
		if (sdk.isEnabled() && baseContext != null) {
			// The retry passes no status listener.
			sdk.init(baseContext, baseContext.getSessionId(), null);
		}
	}
}
