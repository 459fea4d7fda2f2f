/*
 * Checks the caller's settings and runs one device-id session at a time through SessionManager,
 * reporting the result to a PriderexDidCallback. init validates app id and key, sessionId, server
 * URL and tag, saves them, picks a new or returning device from the cached id, and calls
 * startSession. SdkState.initializing and SdkState.pendingCount are shared with
 * PriderexDidSdkListener, which counts finished requests down and clears the busy state. After a
 * failure with a retry code a network-change receiver is registered; handleMessage and
 * setEnabled(false) unregister it.
 */
package com.priderex.caesar.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebView;

import com.priderex.caesar.sdk.common.PreferenceStore;
import com.priderex.caesar.sdk.common.SdkState;
import com.priderex.caesar.sdk.common.SessionManager;
import com.priderex.caesar.sdk.common.StatusListener;
import com.priderex.caesar.sdk.events.EventTracker;
import com.priderex.caesar.sdk.receiver.NetworkChangeReceiver;
import com.priderex.caesar.sdk.service.DefendService;
import com.priderex.caesar.sdk.service.DynamicSdkService;
import com.priderex.caesar.sdk.telemetry.log.SdkLogger;

import org.json.JSONObject;

/**
 * Singleton that starts sessions and reacts to their results through PriderexDidSdkListener.
 */
public class PriderexDidSdk implements Handler.Callback {
	
	/**
	 * Set for each session and cleared by the listener once it has delivered a result, so later
	 * results of the same session do not reach the caller.
	 */
	PriderexDidCallback callback;
	private static PriderexDidSdk instance;
	boolean started;
	boolean newDevice;

	boolean receiverRegistered = false;
	NetworkChangeReceiver connectivityReceiver = null;
	/**
	 * Starts false and only setEnabled sets it true; the listener registers the network receiver
	 * only while it is true.
	 */
	boolean enabled;

	PriderexBaseContext context;
	public static final String SDK_VERSION = BuildConfig.VERSION_NAME;


	static StatusListener statusListener;// 状态监听者

	private PriderexDidSdk(){

	}

	/**
	 * Records the callback and mode, then adds the number of expected results to
	 * SdkState.pendingCount: two for a new device, one otherwise. The listener compares the count
	 * with these values to pick the result that reaches the callback, so the increment must come
	 * before execute can report anything.
	 */
	private void startSession(PriderexDidCallback callback, boolean newDevice) {
		this.callback = callback;
		this.started = true;
		this.newDevice = newDevice;

		final SessionManager sessionManager = SessionManager.getInstance();

		String url = context.getServerUrl();
		if(url != null)
			SessionManager.serverUrl = url;

		if (newDevice)
			SdkState.pendingCount += 2;
		else
			SdkState.pendingCount++;

		if (statusListener == null)
			statusListener = new PriderexDidSdkListener(this);

		SessionManager.getInstance();
		SessionManager.prepare();
		sessionManager.start(context, newDevice, statusListener);
		SessionManager.getInstance().execute();
	}

	public static PriderexDidSdk getInstance(){
		if(instance == null){
			instance = new PriderexDidSdk();
		}

		return instance;
	}

	/**
	 * Does nothing unless a receiver is registered; otherwise clears enabled and unregisters it,
	 * swallowing any exception.
	 */
	private void stopListening() {
		if (!receiverRegistered)
			return;

		this.enabled = false;
		this.receiverRegistered = false;

		try {
			this.getClass().getCanonicalName();
			SdkLogger.info();
			context.getContext().unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		} catch (Exception e) {
		}
	}

	public void initWithWebView(PriderexBaseContext context, WebView webview){
		if (null == context.getAppKey() || context.getAppKey().contains(" ")
				|| null == context.getAppId() || context.getAppId().contains(" ")) {
			SdkLogger.debug();

			return;
		}

		EventTracker eventTracker = EventTracker.getInstance();
		eventTracker.setContext(context);
		eventTracker.track("sdk start setWebview");

		SdkState state = SdkState.getInstance(context.getContext());
		state.bindWebView(context, webview);

	}

	/**
	 * Each check below reports an error to the callback, if there is one, and returns before a
	 * session starts; the order is app id and key, sessionId, URL, tag, then the busy state.
	 */
	public void init(PriderexBaseContext context, String sessionId, PriderexDidCallback callback) {
		SdkLogger.trace();

		// 参数检查
		if (null == context.getAppKey() || context.getAppKey().contains(" ")
				|| null == context.getAppId() || context.getAppId().contains(" ")) {
			if(callback != null){
				PriderexDidMessage message = new PriderexDidMessage();
				message.setCode(PriderexDidMessage.CODE_APP_INFO_INVALID);
				message.setMessage("APPID或者APPKEY格式不正确");
				callback.onError(message);
			}

			return ;
		}

		PreferenceStore.saveAppKey(context.getContext(), context.getAppKey());
		PreferenceStore.saveAppId(context.getContext(), context.getAppId());

		//验证sessionId合法性
		if (TextUtils.isEmpty(sessionId) || sessionId.length() >= 128) {

			if(callback != null){
				PriderexDidMessage message = new PriderexDidMessage();
				message.setCode(PriderexDidMessage.CODE_SESSION_INVALID);
				message.setMessage("SessionId is blank or too long");
				callback.onError(message);
			}

			return ;
		}

		String url = context.getServerUrl();


		if (!TextUtils.isEmpty(url)) {
			if (!android.util.Patterns.WEB_URL.matcher(url).matches()) {
				//验证URL合法性
				if(callback != null){
					PriderexDidMessage message = new PriderexDidMessage();
					message.setCode(107);
					message.setMessage("The URL is invalid");
					callback.onError(message);
				}

				return;
			}

			SessionManager.serverUrl = url;
		}

		PreferenceStore.saveServerUrl(context.getContext(), SessionManager.serverUrl);


		// The tag must equal the string form of some EnumTag value, compared case-sensitively; an
		// empty tag is replaced with OTHERS.
		if(!TextUtils.isEmpty(context.getTag())){
			boolean isAvailable = false;
			String tag = context.getTag();
			for(EnumTag enumTag : EnumTag.values()){
				if(tag.equals(enumTag.toString())) {
					isAvailable = true;
					break;
				}

			}

			if(isAvailable == false){
				if(callback != null){
					PriderexDidMessage message = new PriderexDidMessage();
					message.setCode(PriderexDidMessage.CODE_TAG_INVALID);
					message.setMessage("Tag is error");
					callback.onError(message);
				}

				return ;
			}

		}else{
			context.setTag(EnumTag.OTHERS.toString());
		}

		// The context is stored only after every argument check passes, so a rejected call leaves
		// the previous context in place.
		this.context = context;
		this.context.setSessionId(sessionId);

		EventTracker eventTracker = EventTracker.getInstance();
		eventTracker.setContext(context);
		eventTracker.track("sdk start generateDeviceid");

		SdkState state = SdkState.getInstance(context.getContext());
		String deviceId = state.getDeviceId(context.getContext(), 1);

		// 防止重复初始化
		if (SdkState.initializing || !(SdkState.pendingCount <= 0)) {
			if(callback != null){
				PriderexDidMessage message = new PriderexDidMessage();
				message.setCode(PriderexDidMessage.CODE_ALREADY_INITIALIZING);
				message.setMessage("sdk is initializing, please don't init repeatedly");
				eventTracker.track("Sdk is initializing, please don't init repeatedly");
				callback.onError(message);
			}

			return;
		}

		// 判断缓存中是否有 Did , 决定是否新
		if (!TextUtils.isEmpty(deviceId)) {
			// 缓存中有deviceId
			SdkLogger.debug();
			// 检查有缓存的 deviceId 是否可用
			if (!state.isDeviceIdValid()) {
				// deviceId的不可用 ， 当成新设备处理
				startSession(callback, true);
			} else {
				// deviceId的可用
				startSession(callback, false);
			}
		} else {
			// 没有deviceId
			SdkLogger.debug();
			// With no cached id, or with a cached id that isDeviceIdValid rejects, the two-result
			// new-device session runs.
			startSession(callback, true);
		}

		SdkState.initializing = true;
		PreferenceStore.saveSessionId(context.getContext(),context.getSessionId());
		// The two services start only when the context has no server URL or its URL contains this
		// address.
		if (TextUtils.isEmpty(context.getServerUrl()) || context.getServerUrl().indexOf("203.0.113.6") != -1) {
			//启动服务
			Intent mServiceIntent = new Intent(context.getContext(),DynamicSdkService.class);
			context.getContext().startService(mServiceIntent);
			Intent mDefendIntent = new Intent(context.getContext(), DefendService.class);
			context.getContext().startService(mDefendIntent);
		}
	}

	public void setEnabled(boolean isEnabled) {
		enabled = isEnabled;

		if (!isEnabled) {
			stopListening();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void flushPending() {
		SessionManager.getInstance().flush();
	}

	public PriderexBaseContext getContext(){
		return context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only messages with what equal to 10 are handled; returning false lets the Handler
		// process every message further.
		if (msg.what == 10) {
			try {
				String str = "" + msg.getData().get("responseStr");
				JSONObject jsonObject = new JSONObject(str);
				// Stops listening when the response code is not a retry code (105, 107, 108 or
				// 109), or once the receiver has counted five or more changes; a retry code keeps
				// the receiver until that count.
				int code = jsonObject.getInt("code");
				// 不是特定的失败errorcode，或接收器计数达到5时，停止监听网络变化
				if (code != 105 && code != 105 && code != 108 && code != 109 && code != 107
						|| connectivityReceiver != null && connectivityReceiver.getChangeCount() >= 5) {
					stopListening();
				}
			} catch (Exception e) {
			}

		}
		return false;
	}



}
