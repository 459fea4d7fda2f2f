/*
 * run builds a signed body, adds the package, device fields, SDK version and six DeviceChecker
 * results, and posts it; signed and post are shared with AppStateReporter. post reads the server
 * base from meta-data on every call and throws without it, which run turns into the fallback
 * verdict. Either way run sends exactly one message to the handler.
 */
package com.priderex.monitor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priderex.monitor.sdk.MonitorSdk;
import com.priderex.monitor.sdk.monitor.DeviceChecker;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The verification request: posts the app key, a signed time stamp, the device and the results
 * of the local checks to the monitor server ("/verify"), and hands the server's verdict to the
 * handler under the given key. Without a reply the verdict is code -2001 "网络异常".
 * The server is the application's meta-data setting "com.priderex.monitor.sdk.SERVER_URL".
 */
public class RequestTask implements Runnable {
	public static final String SETTING_SERVER_URL = "com.priderex.monitor.sdk.SERVER_URL";
	/**
	 * Also the code inside the fallback reply built in run.
	 */
	public static final int CODE_NETWORK = -2001;

	private final String appKey;
	private final String appSecret;
	private final Context context;
	private final Handler handler;
	/**
	 * Bundle key for the reply text, chosen by the caller so it knows where to read it.
	 */
	private final String responseKey;

	public RequestTask(String appKey, String appSecret, Context context, Handler handler, String responseKey) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.context = context;
		this.handler = handler;
		this.responseKey = responseKey;
	}

	@Override
	public void run() {
		String response;
		try {
			JSONObject body = signed(appKey, appSecret);
			body.put("packageName", context.getPackageName());
			body.put("brand", Build.BRAND);
			body.put("model", Build.MODEL);
			body.put("sdkInt", Build.VERSION.SDK_INT);
			body.put("sdkVersion", MonitorSdk.VERSION);
			// The checks are called here directly, not through DeviceChecker.run, and include
			// isVpnOn, which that task never sends.
			body.put("debug", DeviceChecker.isDebug(context));
			body.put("soHook", DeviceChecker.hasSoHook());
			body.put("dexHook", DeviceChecker.hasDexHook());
			body.put("vpn", DeviceChecker.isVpnOn());
			body.put("hijack", DeviceChecker.isHijacked(context));
			body.put("repackage", DeviceChecker.isRepackaged(context));
			// The reply is kept as raw text and not parsed, so the handler gets exactly what the
			// server returned.
			response = post(context, "/verify", body);
		} catch (Exception e) {
			// Any exception while signing, building or posting, including a non-200 status,
			// becomes this fixed JSON with level 0 and flag 0.
			response = "{\"code\":" + CODE_NETWORK + ",\"level\":0,\"message\":\"网络异常\",\"flag\":0}";
		}
		// Message 200 here, while DeviceChecker.run sends 100, so one handler can tell the two
		// apart.
		Message msg = handler.obtainMessage(200);
		Bundle data = new Bundle();
		data.putString(responseKey, response);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/** appKey, time and sign = Base64(HMAC-SHA256 of appKey + time under the secret). */
	public static JSONObject signed(String appKey, String appSecret) throws Exception {
		// The same millisecond value goes into "time" and into the signed text, so the server can
		// rebuild the message.
		long time = System.currentTimeMillis();
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(String.valueOf(appSecret).getBytes("UTF-8"), "HmacSHA256"));
		JSONObject body = new JSONObject();
		body.put("appKey", appKey);
		body.put("time", time);
		// The MAC covers appKey followed directly by the decimal time: appKey "k1" with time 42
		// signs the text "k142".
		body.put("sign", Base64Coder.encodeToString(mac.doFinal((appKey + time).getBytes("UTF-8"))));
		return body;
	}

	/** POSTs body to the monitor server's path and returns the reply. */
	public static String post(Context context, String path, JSONObject body) throws IOException {
		String base = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			base = ai.metaData == null ? null : ai.metaData.getString(SETTING_SERVER_URL);
		} catch (Exception e) {
			// no setting
		}
		if (base == null || base.isEmpty()) {
			throw new IOException("no monitor server set");
		}
		// The path is appended to the base string with no separator added.
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		try {
			// Ten seconds to connect and fifteen per read, so an unresponsive server ends in an
			// exception rather than a hang.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, even another 2xx, is an error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until end of stream, where read returns -1.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs whether the reply was read or an exception was thrown.
			conn.disconnect();
		}
	}
}
