/*
 * Ordinals rise from 0 for SDKLEVEL_DEBUG to 4 for SDKLEVEL_CRIT.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Log levels; the ordinal is the level the native log takes.
 */
public enum SDK_LOG_LEVEL_DEF {
	SDKLEVEL_DEBUG,
	SDKLEVEL_INFO,
	SDKLEVEL_WARN,
	SDKLEVEL_ERR,
	SDKLEVEL_CRIT;
}
