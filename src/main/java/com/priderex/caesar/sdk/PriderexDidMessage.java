/*
 * Carries a result code and text to PriderexDidCallback; on success the text holds the device id
 * rather than SUCCESS_MESSAGE.
 */
package com.priderex.caesar.sdk;

public class PriderexDidMessage {
	
	public static final String SUCCESS_MESSAGE = "Success";

	public static final int CODE_SUCCESS = 0;

	// 重复初始化SDK
	public static final int CODE_ALREADY_INITIALIZING = 101;

	public static final int CODE_TAG_INVALID = 103;

	public static final int CODE_APP_INFO_INVALID = 104;

	public static final int CODE_RETRY_REQUIRED = 105;

	/**
	 * Sent by init when the sessionId is empty or 128 characters or longer.
	 */
	public static final int CODE_SESSION_INVALID = -306;

	private int code;
	
	private String message;

	public String getMessage() {
		return message;
	}

	public void setCode(int code){
		this.code = code;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public int getCode() {
		return this.code;
	}
}
