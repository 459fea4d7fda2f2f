/*
 * Status constants whose int code is the declaration ordinal, so reordering them changes codes;
 * valueOf scans values() and defaults to AUNKNOWN.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum ASTATUS {
	
	AUNKNOWN,
	ANULL,
	ACLOSE,
	AOPEN,
	AOPENING;
	
	public int value() {
		return ordinal();
	}
	
	private int ASTATUS_value()
	{
		return value();
	}
	
	//Unknown values map to AUNKNOWN
	private static ASTATUS valueOf(int value)
	{
		ASTATUS result = AUNKNOWN;
		for (ASTATUS status : values()) {
			if (status.value() == value) {
				result = status;
				break;
			}
		}
		return result;
	}
	
};
