/*
 * Two video pixel formats with codes 0 and 30 rather than ordinals, so valueOf must scan codes;
 * any other code, such as 1, yields VFMT_YUV420P.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VIDEO_FORMAT {
	VFMT_YUV420P(0), 
	VFMT_ARGB32(30);

	private int value;
	private VIDEO_FORMAT(int value) {
		this.value = value;
	}
	public int value(){
		return value;
	}
	
	private int VIDEO_FORMAT_value(){
		return value();
	}
	
	//Unknown values map to VFMT_YUV420P
	protected static VIDEO_FORMAT valueOf(int value){
		VIDEO_FORMAT result = VFMT_YUV420P;
		for (VIDEO_FORMAT format : values()) {
			if (format.value() == value) {
				result = format;
				break;
			}
		}
		return result;
	}
}
