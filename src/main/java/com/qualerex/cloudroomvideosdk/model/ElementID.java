/*
 * Holds a user ID and a short element number as public fields.
 */
package com.qualerex.cloudroomvideosdk.model;

public class ElementID {
	
	public String userID;
	public short elementID;
	
	private void ElementID_setUserID( String userID ){
		this.userID = userID;
	}
	
	private String ElementID_getUserID( ){
		return userID;
	}

}
