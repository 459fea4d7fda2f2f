/*
 * A new MediaFrame has no buffer and zero width and height.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * One decoded frame of the shared media, YUV420P.
 */
public class MediaFrame {

	public byte[]	buf = null;
	public int		w = 0;
	public int		h = 0;
}
