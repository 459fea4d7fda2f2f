/*
 * A new DiskSummary reports zero total and zero used bytes.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Space of the net disk, in bytes.
 */
public class DiskSummary {

	public long	totalSize = 0;
	public long	usedSize = 0;
}
