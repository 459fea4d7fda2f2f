/*
 * MEDIA_CLOSE and MEDIA_FINI describe ordinary ends; the other three constants are failures.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Why media playback stopped.
 */
public enum MEDIA_STOP_REASON {
	MEDIA_CLOSE,		//关闭 Closed
	MEDIA_FINI,			//播放结束 Played to the end
	MEDIA_FILEOPEN_ERR,	//文件打开失败 File could not be opened
	MEDIA_FORMAT_ERR,	//格式错误 Bad format
	MEDIA_EXCEPTION;	//异常 Other failure
}
