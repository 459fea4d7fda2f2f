/*
 * Runs device-id sessions on one background worker thread. start stores the context and listener
 * and queues the steps in a static list; execute copies and clears that list, then hands the steps
 * to the worker in order. runStep signs and sends the device data, saves a returned id and reports
 * back on the main thread. flush shares the worker, so event uploads wait behind running sessions.
 * Call prepare, start, then execute for each session.
 */
package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.priderex.caesar.sdk.PriderexBaseContext;
import com.priderex.caesar.sdk.PriderexDidSdk;
import com.priderex.caesar.sdk.events.EventTracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One device-id session: posts what the SDK knows of the device to the device-id server, once
 * ("/obtain") or, for a device whose kept id is no longer valid, twice ("/register" with the old
 * id, then "/obtain"). Each reply is one result for the status listener (on the main thread) and
 * goes to PriderexDidSdk as message 10 ("responseStr"). No reply: 105; an HTTP error: 108; a reply
 * that is not JSON: 109.
 * The server is the caller's URL, else the application's meta-data setting
 * "com.priderex.caesar.sdk.SERVER_URL".
 */
public class SessionManager {
	public static final String SETTING_SERVER_URL = "com.priderex.caesar.sdk.SERVER_URL";
	public static final int CODE_NETWORK = 105;
	public static final int CODE_HTTP = 108;
	public static final int CODE_BAD_REPLY = 109;

	/**
	 * Static and kept once set, so later sessions use the same server; only an empty value is
	 * filled from the meta-data.
	 */
	public static String serverUrl;

	private static SessionManager instance;
	/**
	 * Static and guarded by its own lock; start appends to it and execute empties it, so two
	 * starts before one execute run both sets of steps.
	 */
	private static final List<String> steps = new ArrayList<>();

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Handler sdkHandler = new Handler(Looper.getMainLooper(), PriderexDidSdk.getInstance());
	private PriderexBaseContext context;
	private StatusListener listener;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/** Drops the steps an earlier session left. */
	public static void prepare() {
		synchronized (steps) {
			steps.clear();
		}
	}

	public void start(PriderexBaseContext context, boolean newDevice, StatusListener listener) {
		this.context = context;
		this.listener = listener;
		if (TextUtils.isEmpty(serverUrl)) {
			serverUrl = setting(context.getContext());
		}
		synchronized (steps) {
			if (newDevice) {
				// A new device registers before it obtains; the order of the list is the order in
				// which the steps run.
				steps.add("/register");
			}
			steps.add("/obtain");
		}
	}

	/** Runs the session's steps off the main thread. */
	public void execute() {
		// Context, listener, URL and steps are copied now, so a later start cannot change a
		// session already handed to the worker.
		final PriderexBaseContext ctx = context;
		final StatusListener statusListener = listener;
		final String url = serverUrl;
		final List<String> todo;
		synchronized (steps) {
			todo = new ArrayList<>(steps);
			steps.clear();
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				for (String step : todo) {
					runStep(ctx, statusListener, url, step);
				}
			}
		});
	}

	/** Sends the tracked events to the server. */
	public void flush() {
		final String url = serverUrl;
		final PriderexBaseContext ctx = context;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// The list is drained before the checks below, so with no URL or context the
				// drained events are not sent.
				JSONArray events = EventTracker.getInstance().drain();
				if (events.length() == 0 || TextUtils.isEmpty(url) || ctx == null) {
					return;
				}
				try {
					JSONObject body = new JSONObject();
					body.put("appId", ctx.getAppId());
					body.put("events", events);
					post(url + "/events", body.toString());
				} catch (Exception e) {
					// events that cannot be sent are dropped
				}
			}
		});
	}

	private void runStep(PriderexBaseContext ctx, final StatusListener statusListener, String url, String step) {
		int code;
		String message;
		String response;
		try {
			response = post(url + step, deviceInfo(ctx).toString());
			JSONObject reply = new JSONObject(response);
			code = reply.getInt("code");
			// On success the message is the new device id, which is also saved with the current
			// time; otherwise it is the server's message, or empty when the server gives none.
			message = code == 0 ? reply.getString("deviceId") : reply.optString("message");
			if (code == 0) {
				SdkState.getInstance(ctx.getContext()).saveDeviceId(message);
			}
		} catch (HttpException e) {
			code = CODE_HTTP;
			message = e.getMessage();
			// Errors get a JSON reply built here, so PriderexDidSdk always receives JSON in
			// responseStr.
			response = reply(code, message);
		} catch (IOException e) {
			code = CODE_NETWORK;
			message = "网络异常";
			response = reply(code, message);
		} catch (Exception e) {
			code = CODE_BAD_REPLY;
			message = "数据解析失败";
			response = reply(code, message);
		}
		final int resultCode = code;
		final String result = message;
		final String responseStr = response;
		// Both the listener and PriderexDidSdk run on the main thread, and the listener runs
		// first.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					if (resultCode == 0) {
						statusListener.onObtainSucceeded(result);
					} else {
						statusListener.onObtainFailed(resultCode, result);
					}
				}
				Message msg = sdkHandler.obtainMessage(10);
				Bundle data = new Bundle();
				data.putString("responseStr", responseStr);
				msg.setData(data);
				sdkHandler.sendMessage(msg);
			}
		});
	}

	private static String reply(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message).toString();
		} catch (Exception e) {
			return "{}";
		}
	}

	/** What the server derives the device id from, signed with the app key. */
	private static JSONObject deviceInfo(PriderexBaseContext ctx) throws Exception {
		Context c = ctx.getContext();
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// The same timestamp goes into the body and into the signed text, so the server can
		// recompute the signature.
		long time = System.currentTimeMillis();
		JSONObject info = new JSONObject();
		info.put("appId", ctx.getAppId());
		info.put("sessionId", ctx.getSessionId());
		info.put("tag", ctx.getTag());
		info.put("sdkVersion", PriderexDidSdk.SDK_VERSION);
		info.put("packageName", c.getPackageName());
		info.put("androidId", Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID));
		info.put("brand", Build.BRAND);
		info.put("model", Build.MODEL);
		info.put("device", Build.DEVICE);
		info.put("fingerprint", Build.FINGERPRINT);
		info.put("sdkInt", Build.VERSION.SDK_INT);
		info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		info.put("oldDeviceId", PreferenceStore.getDeviceId(c));
		info.put("time", time);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(ctx.getAppKey().getBytes("UTF-8"), "HmacSHA256"));
		// The signed text is appId|sessionId|time, for example "a1|s9|123" for app a1, session s9
		// and time 123.
		byte[] sign = mac.doFinal((ctx.getAppId() + "|" + ctx.getSessionId() + "|" + time).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : sign) {
			// b & 0xff turns the signed byte into a value from 0 to 255, so -1 prints as ff; the
			// 32-byte HMAC gives 64 hex digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		info.put("sign", hex.toString());
		return info;
	}

	private static String setting(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Missing meta-data or any failed lookup gives null, which leaves serverUrl empty.
			return ai.metaData == null ? null : ai.metaData.getString(SETTING_SERVER_URL);
		} catch (Exception e) {
			return null;
		}
	}

	private static class HttpException extends IOException {
		HttpException(String message) {
			super(message);
		}
	}

	private static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows 10 s to connect and 15 s to read; a timeout is an IOException and is reported
			// as 105.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 throws before the body is read, and runStep reports it as
			// 108.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpException("服务异常 HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// The connection is closed on every path, including the HTTP error.
			conn.disconnect();
		}
	}
}
