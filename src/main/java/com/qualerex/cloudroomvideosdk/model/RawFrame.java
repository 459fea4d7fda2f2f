/*
 * A new RawFrame has no data and a zero-by-zero size.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * One decoded video frame, YUV420P.
 */
public class RawFrame {

	public byte[]	dat = null;
	public int		frameWidth = 0;
	public int		frameHeight = 0;
}
