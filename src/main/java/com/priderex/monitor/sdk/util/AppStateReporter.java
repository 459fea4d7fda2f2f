/*
 * Builds a body from RequestTask.signed, so the server gets the same appKey, time and sign fields
 * as with "/verify", adds the state object under "state", and posts it with RequestTask.post on
 * whatever thread runs the task.
 */
package com.priderex.monitor.sdk.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Reports an app state (start/stop, with class name and time) to the monitor server
 * ("/appstate"), signed like the verification request. A failed report is only logged.
 */
public class AppStateReporter implements Runnable {
	private final String appKey;
	private final String appSecret;
	private final JSONObject appState;
	private final Context context;

	public AppStateReporter(String appKey, String appSecret, JSONObject appState, Context context) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.appState = appState;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			JSONObject body = RequestTask.signed(appKey, appSecret);
			body.put("state", appState);
			RequestTask.post(context, "/appstate", body);
		} catch (Exception e) {
			Log.w("MonitorSdk", "app state report failed: " + e);
		}
	}
}
