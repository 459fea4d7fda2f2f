/*
 * Two kinds: RECVTP_VIDEO has ordinal 0 and RECVTP_PIC ordinal 1.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Kinds of item a recording layout holds.
 */
public enum REC_VCONTENT_TYPE {
	RECVTP_VIDEO,	//摄像头视频 Camera video
	RECVTP_PIC;		//图片 Picture
}
