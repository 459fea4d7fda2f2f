/*
 * Holds one instance bound to the application context and reads and writes the device id through
 * PreferenceStore. SessionManager saves each issued id here, and isDeviceIdValid decides whether
 * the next session must register again. bindWebView and DefendService expose the kept id to pages
 * and to other processes. pendingCount and initializing are plain static fields that callers set
 * and read.
 */
package com.priderex.caesar.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.priderex.caesar.sdk.PriderexBaseContext;

/**
 * The SDK's state: the count of results a running init still waits for, whether an init is
 * running, and the device id kept on this device. A kept id is valid while it is well formed and
 * younger than seven days; after that it is asked for anew as a new device.
 */
public class SdkState {
	public static final int SOURCE_LOCAL = 1;
	/**
	 * Seven days: 7 × 24 × 3600 × 1000 = 604,800,000 ms.
	 */
	private static final long VALID_MILLIS = 7L * 24 * 3600 * 1000;

	public static int pendingCount;
	public static boolean initializing;

	private static SdkState instance;
	private final Context context;

	private SdkState(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SdkState getInstance(Context context) {
		// A different application context replaces the instance instead of reusing it.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SdkState(context);
		}
		return instance;
	}

	/** The id kept on this device (source SOURCE_LOCAL), "" when there is none. */
	public String getDeviceId(Context context, int source) {
		return PreferenceStore.getDeviceId(context);
	}

	public boolean isDeviceIdValid() {
		String id = PreferenceStore.getDeviceId(context);
		long age = System.currentTimeMillis() - PreferenceStore.getDeviceIdTime(context);
		// The id must be "PD" followed by 30 lowercase hex digits; a negative age, from a clock
		// set back, also fails. Example: an id saved 8 days ago has an age of 691,200,000 ms,
		// which is past the limit.
		return id.matches("PD[0-9a-f]{30}") && age >= 0 && age < VALID_MILLIS;
	}

	void saveDeviceId(String deviceId) {
		PreferenceStore.saveDeviceId(context, deviceId, System.currentTimeMillis());
	}

	/** Lets the page read the device id: window.priderexDid.getDeviceId(). */
	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	public void bindWebView(PriderexBaseContext baseContext, WebView webView) {
		if (webView == null) {
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Reads the store on each call, so the page sees an id saved after binding.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String getDeviceId() {
				return PreferenceStore.getDeviceId(context);
			}
		}, "priderexDid");
	}
}
