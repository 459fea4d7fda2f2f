/*
 * Both strings start empty in a new UserInfo.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * A user assigned by the queue, with the extra data the user logged in with.
 */
public class UserInfo {

	public String	usrID = "";		//用户ID User ID
	public String	usrExtDat = "";	//用户扩展数据 User extra data
}
