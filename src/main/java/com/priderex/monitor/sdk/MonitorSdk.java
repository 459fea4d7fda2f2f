/*
 * Runs the SDK through one shared instance. verify starts a RequestTask and checkEnvironment
 * starts a DeviceChecker, each on a new thread, and both post results back through a Handler whose
 * callback is this class. handleMessage tells the two apart by the message's what value and turns
 * each into a MonitorMessage for the matching caller callback. The static key and secret also feed
 * crash reporting and the start and stop reports, which each run an AppStateReporter on its own
 * thread.
 */
package com.priderex.monitor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.priderex.monitor.sdk.util.AppStateReporter;
import com.priderex.monitor.sdk.util.RequestTask;
import com.priderex.monitor.sdk.monitor.TimeUtils;
import com.priderex.monitor.sdk.monitor.DeviceChecker;
import com.priderex.monitor.sdk.monitor.CrashHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorSdk implements Handler.Callback {
	/**
	 * False from the start of a verify request until handleMessage gets a verify response; while
	 * it is false, verify rejects new calls.
	 */
	private static boolean canInit = true;
	private static MonitorSdk instance = null;
	private static String appKey;
	private static String appSecret;
	private MonitorCallback callback;
	private MonitorCallback envCallback;
	private JSONObject userInfo;
	private JSONObject deviceInfo;
	private JSONObject networkInfo;

	public static final String VERSION = "1.0.0";

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static MonitorSdk getInstance() {
		if (instance == null)
			instance = new MonitorSdk();
		return instance;
	}

	// 设置App Key
	public static void setAppKey(String appKey) {
		MonitorSdk.appKey = appKey;
	}

	// 设置App Secret
	public static void setAppSecret(String appSecret) {
		MonitorSdk.appSecret = appSecret;
	}

	// 向服务端请求验证，结果通过回调返回
	public void verify(MonitorContext context, MonitorCallback callback) {
		// 传递 <appkey, secret>
		MonitorSdk.appKey = MonitorContext.appKey;
		MonitorSdk.appSecret = MonitorContext.appSecret;
		
		// The copies above replace any values set through setAppKey or setAppSecret. A call made
		// while a request is pending gets onError at once with code -2006 and level 0, and the
		// stored callback stays unchanged.
		if(!canInit){
			MonitorMessage monitorMessage = new MonitorMessage();
			monitorMessage.code = -2006;
			monitorMessage.level = 0;
			monitorMessage.message = "设备检测中，请稍候再试!";
			callback.onError(monitorMessage);
			return;
		}

		this.callback = callback;

		// Handler(Callback) binds to the calling thread's Looper, so verify must run on a thread
		// that has one, and the result is delivered on that thread.
		Handler handler = new Handler(this);
		// The last argument names the Bundle key under which the response text comes back, and it
		// matches the key that handleMessage reads.
		RequestTask request = new RequestTask(
				MonitorContext.appKey, MonitorContext.appSecret,
				context.getContext(), handler, "responseStr");
		context.getAppChannel();
		new Thread(request).start();
		
		
		
		canInit = false;
	}

	// 设置用户信息
	public void setUserInfo(JSONObject userInfo) {
		this.userInfo = userInfo;
	}

	public JSONObject getUserInfo() {
		return userInfo;
	}

	// 设置设备信息
	public void setDeviceInfo(JSONObject deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public JSONObject getDeviceInfo() {
		return deviceInfo;
	}

	// 设置网络信息
	public void setNetworkInfo(JSONObject networkInfo) {
		this.networkInfo = networkInfo;
	}

	public JSONObject getNetworkInfo() {
		return networkInfo;
	}

	// 开始运行环境检测
	public void checkEnvironment(MonitorContext context, MonitorCallback callback) {
		// This callback is kept apart from the verify callback, so a pending verify still reports
		// to its own caller.
		this.envCallback = callback;
		Handler handler = new Handler(this);

		DeviceChecker checker = new DeviceChecker(context, handler);
		new Thread(checker).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A what value of 100 marks an environment-check result, which goes only to envCallback
		// and leaves canInit unchanged; any other what is handled as a verify response.
		if (msg.what == 100) {
			boolean isDebug = msg.getData().getBoolean("isDebug");
			boolean soHook = msg.getData().getBoolean("soHook");
			boolean dexHook = msg.getData().getBoolean("dexHook");
			boolean isHijack = msg.getData().getBoolean("isHijack");
			boolean rePackage = msg.getData().getBoolean("rePackage");
			MonitorMessage monitorMessage = new MonitorMessage();
			monitorMessage.debugDetected = isDebug;
			monitorMessage.soHookDetected = soHook;
			monitorMessage.dexHookDetected = dexHook;
			monitorMessage.hijackDetected = isHijack;
			monitorMessage.repackageDetected = rePackage;
			monitorMessage.type = "Monitor";
			envCallback.onSuccess(monitorMessage);
			return false;
		}

		// Reopened before parsing, so even a malformed response lets verify run again.
		canInit = true;
		int code = 0;
		try {
			// A missing value becomes the text "null", which JSONObject rejects, so that case goes
			// to the catch.
			JSONObject info = new JSONObject(String.valueOf(msg.getData()
					.get("responseStr")));
			code = info.getInt("code");
			int level = info.getInt("level");
			MonitorMessage monitorMessage = new MonitorMessage();
			monitorMessage.code = code;
			monitorMessage.level = level;
			monitorMessage.message = info.getString("message");
			// Each bit of flag sets one field; for example, flag 9 (0x01 | 0x08) sets only
			// debugMode and vpn.
			int n = info.getInt("flag");
			if ((n & 0x01) != 0) {
				monitorMessage.debugMode = true;
			}
			if ((n & 0x02) != 0) {
				monitorMessage.soHook = true;
			}
			if ((n & 0x04) != 0) {
				monitorMessage.dexHook = true;
			}
			if ((n & 0x08) != 0) {
				monitorMessage.vpn = true;
			}
			if ((n & 0x10) != 0) {
				monitorMessage.hijack = true;
			}
			if ((n & 0x20) != 0) {
				monitorMessage.repackage = true;
			}
			if((n & 0x40) != 0){
				monitorMessage.bootBySystem = true;
			}
			// Only code 1000 counts as success; any other code from a well-formed response goes to
			// onError.
			if (1000 == code) {
				callback.onSuccess(monitorMessage);
			} else {
				callback.onError(monitorMessage);
			}
		} catch (JSONException e) {

			// code is 0 if parsing failed before it was read, and otherwise holds the parsed
			// value.
			MonitorMessage monitorMessage = new MonitorMessage();
			monitorMessage.code = code;
			callback.onError(monitorMessage);
		}

		return false;
	}

	// 开启SDK CrashReport
	public void enableCrashReport(Context context) {
		CrashHandler crashHandler = new CrashHandler(context);
		// Reads the static key and secret as they stand now, so set them or call verify first.
		String token = MonitorSdk.appKey;
		String secret = MonitorSdk.appSecret;
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		CrashHandler.appKey = token;
		CrashHandler.appSecret = secret;
		crashHandler.init();
	}

	// 上报App启动状态
	public void start2(Context context) {
		TimeUtils.init();
		String appKey = MonitorSdk.appKey;
		String secret = MonitorSdk.appSecret;
		String time = TimeUtils.getTimeStr();

		try {
			String pkgName = "";
			// With Object.toString, the text before '@' is the context's class name, which is sent
			// as classname; a null context sends an empty string.
			if (context != null)
				pkgName = context.toString().split("@")[0];
			JSONObject appState = new JSONObject();
			appState.put("classname", pkgName);
			appState.put("appState", "Start");
			appState.put("timeStr", time);

			AppStateReporter reporter = new AppStateReporter(appKey, secret,
					appState, context);
			/** 开启终端监控信息上报线程 */
			new Thread(reporter).start();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	// 上报App关闭状态
	public void stop(Context context) {
		TimeUtils.init();
		String appKey = MonitorSdk.appKey;
		String secret = MonitorSdk.appSecret;
		String time = TimeUtils.getTimeStr();

		try {
			String pkgName = "";
			if (context != null)
				pkgName = context.toString().split("@")[0];
			JSONObject appState = new JSONObject();
			appState.put("classname", pkgName);
			appState.put("appState", "Stop");
			appState.put("timeStr", time);

			AppStateReporter reporter = new AppStateReporter(appKey, secret,
					appState, context);
			/** 开启终端监控信息上报线程 */
			new Thread(reporter).start();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
