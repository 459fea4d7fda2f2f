/*
 * A new VideoCfg asks for VSIZE_SZ_360 at 12 fps, an SDK-chosen bitrate and quality bounds 22 to
 * 36.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Video settings. Quality values are quantizer bounds (a smaller value is clearer); maxbps -1
 * lets the SDK choose; whRate is the width:height rule.
 */
public class VideoCfg {

	public VIDEO_SIZE_TYPE	sizeType = VIDEO_SIZE_TYPE.VSIZE_SZ_360;
	public int				fps = 12;
	public int				maxbps = -1;
	public int				minQuality = 22;
	public int				maxQuality = 36;
	public int				whRate = 1;
}
