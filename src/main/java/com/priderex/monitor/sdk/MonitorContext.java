/*
 * Carries the inputs that MonitorSdk.verify and checkEnvironment read. Each instance holds its own
 * Android Context and channel, while the app key and secret are static fields, so every instance
 * and both setters share a single pair.
 */
package com.priderex.monitor.sdk;

import android.content.Context;

public class MonitorContext {
	private Context context; 
	public static String appKey;
    public static String appSecret;
    private String appChannel;
    
	public static void setAppKey(String appKey) {
		MonitorContext.appKey = appKey;
	}
	public static void setAppSecret(String appSecret) {
		MonitorContext.appSecret = appSecret;
	}
	
	public String getAppChannel() {
		return appChannel;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}
	
	
}
