/*
 * Each ordinal indexes the size list: VSIZE_SZ_360 is ordinal 7, 640*360, and VSIZE_SZ_300 at 0 is
 * not the smallest.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Capture sizes, in the order of the size names the video screen lists: 400*300, 224*128,
 * 288*160, 336*192, 448*256, 512*288, 576*320, 640*360, 720*400, 848*480, 1024*576, 1280*720,
 * 1920*1080.
 */
public enum VIDEO_SIZE_TYPE {
	VSIZE_SZ_300,
	VSIZE_SZ_128,
	VSIZE_SZ_160,
	VSIZE_SZ_192,
	VSIZE_SZ_256,
	VSIZE_SZ_288,
	VSIZE_SZ_320,
	VSIZE_SZ_360,
	VSIZE_SZ_400,
	VSIZE_SZ_480,
	VSIZE_SZ_576,
	VSIZE_SZ_720,
	VSIZE_SZ_1080;
}
