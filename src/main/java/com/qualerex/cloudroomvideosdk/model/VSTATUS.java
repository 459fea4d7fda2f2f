/*
 * VUNKNOWN is ordinal 0 and VOPENING ordinal 4.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Camera state of a user, in the order of ASTATUS.
 */
public enum VSTATUS {
	VUNKNOWN,
	VNULL,		//没有摄像头 No camera
	VCLOSE,
	VOPEN,
	VOPENING;
}
