/*
 * Six modes, from VLO_WALL1 at ordinal 0 to VLO_WALL16 at 5.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * How many videos the meeting's video wall shows.
 */
public enum VIDEO_WALL_MODE {
	VLO_WALL1,
	VLO_WALL2,
	VLO_WALL4,
	VLO_WALL6,
	VLO_WALL9,
	VLO_WALL16;
}
