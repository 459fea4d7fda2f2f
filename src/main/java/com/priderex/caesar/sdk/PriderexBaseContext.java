package com.priderex.caesar.sdk;

import android.content.Context;

/**
 * Plain configuration holder passed to init. Nothing is checked here; init validates the app id,
 * app key, tag and URL.
 */
public class PriderexBaseContext {
	
	private Context context;
	private String appId;
	private String appKey;
	private String tag;
	private String sessionId;

	/**
	 * Null or empty means the session manager keeps the URL it already has.
	 */
	private String serverUrl;

	public PriderexBaseContext(Context context) {
		this.context = context;
	}
	
	/**
	 * get the server url of sdk
	 */
	public String getServerUrl() {
		return this.serverUrl;
	}
	/**
	 * set the context
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * set the server url of sdk
	 * @param url
	 */
	public void setServerUrl(String url) {
		this.serverUrl = url;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 获取context
	 * @return context
	 */
	public Context getContext() {
		return context;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	/**
	 * 设置Tag值
	 * @param tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 获取Tag值
     */
	public String getTag() {
		return this.tag;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getSessionId() {
		return this.sessionId;
	}
}
