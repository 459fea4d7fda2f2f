/*
 * Ordinals run from NO_RECORD at 0 through STOPPING at 4, in declaration order.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * State of a recording.
 */
public enum RECORD_STATE {
	NO_RECORD,
	STARTING,
	RECORDING,
	PAUSED,
	STOPPING;
}
