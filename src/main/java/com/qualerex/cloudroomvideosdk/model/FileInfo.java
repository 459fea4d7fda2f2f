/*
 * A new FileInfo has an empty ID and name and size 0.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * One file on the net disk.
 */
public class FileInfo {

	public String	fileID = "";
	public String	fileName = "";
	public long		fileSize = 0;
}
