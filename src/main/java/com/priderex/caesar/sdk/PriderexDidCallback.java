/*
 * Receives the outcome of init: the device id on success, or an error code and reason.
 */
package com.priderex.caesar.sdk;

public interface PriderexDidCallback {
	
	public void onSuccess(PriderexDidMessage message);
	
	public void onError(PriderexDidMessage message);
}
