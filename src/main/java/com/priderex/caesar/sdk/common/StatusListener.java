/*
 * Callbacks from SessionManager, run on the main thread, one for each session step.
 */
package com.priderex.caesar.sdk.common;

/**
 * Told of each result of a session: the device id, or an error code and reason.
 */
public interface StatusListener {
	void onObtainFailed(int errorCode, String reason);

	void onObtainSucceeded(String deviceId);
}
