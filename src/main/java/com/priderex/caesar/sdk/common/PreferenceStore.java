/*
 * Wraps one private SharedPreferences file with one key per value. Writes use apply, so they
 * return at once and reach disk later, while a read right after already sees the new value.
 */
package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps on the device: the app id and key, the server URL, the last session id and
 * the device id with the time it was issued.
 */
public class PreferenceStore {
	private static final String PREFS = "priderex_did_sdk";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void saveAppKey(Context context, String appKey) {
		save(context, "appKey", appKey);
	}

	public static void saveAppId(Context context, String appId) {
		save(context, "appId", appId);
	}

	public static void saveServerUrl(Context context, String url) {
		save(context, "serverUrl", url);
	}

	public static void saveSessionId(Context context, String sessionId) {
		save(context, "sessionId", sessionId);
	}

	public static String getAppKey(Context context) {
		return prefs(context).getString("appKey", null);
	}

	public static String getAppId(Context context) {
		return prefs(context).getString("appId", null);
	}

	public static void saveDeviceId(Context context, String deviceId, long time) {
		// The id and its time are written in one edit, so they change together.
		prefs(context).edit().putString("deviceId", deviceId).putLong("deviceIdTime", time).apply();
	}

	public static String getDeviceId(Context context) {
		// Defaults to an empty string, so callers can match or send it without a null check.
		return prefs(context).getString("deviceId", "");
	}

	public static long getDeviceIdTime(Context context) {
		// Is 0 when never saved, which makes the id's age the whole current time, so a missing
		// time never counts as valid.
		return prefs(context).getLong("deviceIdTime", 0);
	}
}
