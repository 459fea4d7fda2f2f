/*
 * Four transfer states coded by ordinal, 0 to 3, with valueOf mapping any other code to
 * HTTPFS_NULL.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum HttpTransferState {
	
	HTTPFS_NULL, //到业务层才有的状态(服务器返回状态值不会是HTTPFS_NULL)
	HTTPFS_QUEUE,
	HTTPFS_TRANSFERING,
	HTTPFS_FINISHED,
	
	;

	public int value() {
		return ordinal();
	}
	
	//Unknown values map to HTTPFS_NULL
	protected static HttpTransferState valueOf(int value) {
		// Kept as the result when no ordinal matches, for example 7 or -1.
		HttpTransferState result = HTTPFS_NULL;
		for (HttpTransferState state : values()) {
			if (state.value() == value) {
				result = state;
				break;
			}
		}
		return result;
	}
	
};
