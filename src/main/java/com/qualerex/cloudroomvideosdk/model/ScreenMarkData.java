/*
 * By the stroke layout, n points take 3 + 4n bytes; for example 5 points need 23.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * One mark drawn on a shared screen: who drew it, its colour, its number for that user and the
 * stroke (job type byte, 2-byte point count, 4 bytes per point).
 */
public class ScreenMarkData {

	public String	userID = "";
	public int		color = 0;
	public short	useridSN = 0;
	public byte[]	mousePosSeq = null;
}
