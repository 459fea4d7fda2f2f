/*
 * Main page kinds with explicit codes 0 to 3 that equal their ordinals; valueOf scans for a
 * matching code and falls back to MAINPAGE_VIDEOWALL, so 9 yields the video wall.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MAIN_PAGE {

	MAINPAGE_VIDEOWALL(0),
	MAINPAGE_SCREENSHARE(1),
	MAINPAGE_WHITEBOARD(2),
	MAINPAGE_MEDIASHARE(3),
	;
	
	private int value;
	
	private MAIN_PAGE(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	private int MAIN_PAGE_value()
	{
		return value();
	}
	
	//Unknown values map to MAINPAGE_VIDEOWALL
	private static MAIN_PAGE valueOf(int value)
	{
		MAIN_PAGE result = MAINPAGE_VIDEOWALL;
		for (MAIN_PAGE page : values()) {
			if (page.value() == value) {
				result = page;
				break;
			}
		}
		return result;
	}
}
