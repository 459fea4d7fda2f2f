/*
 * Extends HttpReqInfo with byte counts and a transfer state, which the private accessors convert
 * to and from its int code.
 */
package com.qualerex.cloudroomvideosdk.model;

public class FileTransInfo extends HttpReqInfo {

	public int fileSize=0;
	public int finishedSize=0;
	
	public HttpTransferState state = HttpTransferState.HTTPFS_NULL;
	
	@SuppressWarnings("unused")
	private int FileTransInfo_getState() {
		  return state.value();
	}

	@SuppressWarnings("unused")
	private void FileTransInfo_setState(int value) {
		  // Codes outside 0 to 3 fall back to HTTPFS_NULL.
		  this.state = HttpTransferState.valueOf(value);
	}
	
	
}
