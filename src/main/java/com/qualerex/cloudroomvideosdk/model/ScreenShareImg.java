/*
 * A new ScreenShareImg is an empty 0x0 picture with a zero-length array.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * An ARGB picture: rgbDat holds rgbWidth * rgbHeight pixels.
 */
public class ScreenShareImg {

	public int[]	rgbDat = new int[0];
	public int		rgbWidth = 0;
	public int		rgbHeight = 0;
}
