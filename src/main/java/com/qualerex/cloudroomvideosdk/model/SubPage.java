/*
 * Identifies a sub page by user ID and short page number, defaulting to a null user and page 0,
 * with private accessors for both.
 */
package com.qualerex.cloudroomvideosdk.model;

public class SubPage {

	public String	userID = null;
	public short	pageID = 0;
	
	private void SubPage_setUserID( String userID ){
		this.userID = userID;
	}
	
	private String SubPage_getUserID( ){
		return this.userID;
	}
	
	private short SubPage_getPageID( ){
		return this.pageID;
	}
	
	private void SubPage_setPageID( short pageID ){
		this.pageID = pageID;
	}
	
}
