/*
 * Receives SDK results through onSuccess for success and onError for errors.
 */
package com.priderex.monitor.sdk;

public interface MonitorCallback {
	public void onSuccess(MonitorMessage monitorMessage);
	public void onError(MonitorMessage monitorMessage);
}
