/*
 * Int result codes for HTTP transfers: 0 means success, 1 to 7 name specific failures, and 1000
 * and 1999 are named as the bounds of an HTTP error range.
 */
package com.qualerex.cloudroomvideosdk.model;

public class  HttpTransferResult {

	public static final int HTTPR_Success = 0;
	public static final int HTTPR_InnerErr = 1;
	public static final int HTTPR_ParamErr = 2;
	public static final int HTTPR_NetworkFail = 3;
	public static final int HTTPR_NetworkTimeout = 4;
	public static final int HTTPR_FileOperationFail = 5;
	public static final int HTTPR_PathNotSupprot = 6;
	public static final int HTTPR_FileTransfering = 7;
	public static final int HTTPR_HTTPERR_BEGIN = 1000;
	public static final int HTTPR_HTTPERR_END = 1999;

};
