/*
 * Five states, from RFS_NoUpload at ordinal 0 to RFS_UploadFail at 4.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Upload state of a local recording file.
 */
public enum RECORD_FILE_STATE {
	RFS_NoUpload,
	RFS_WaitingUpload,
	RFS_Uploading,
	RFS_Uploaded,
	RFS_UploadFail;
}
