package com.qualerex.cloudroomvideosdk.model;

/**
 * Values are ordinals; ERR_NULL is 0 and OTHRE_ERR is 4, so order must not change.
 */
public enum RECORD_ERRTYPE {
	ERR_NULL,
	CATCH_SCREEN_ERR, //abnormal screenshots
	RECORD_MAX, //The number of recording services is full
    NO_DISK,//Insufficient available space on the hard disk
	OTHRE_ERR; //unknown

	public int value()
	{
		return ordinal();
	}
	
	private int RECORD_ERRTYPE_value()
	{
		return value();
	}
	
	//Unknown values map to ERR_NULL
	private static RECORD_ERRTYPE valueOf(int value)
	{
		RECORD_ERRTYPE result = ERR_NULL;
		for (RECORD_ERRTYPE errtype : values()) {
			if (errtype.value() == value) {
				result = errtype;
				break;
			}
		}
		return result;
	}
};
