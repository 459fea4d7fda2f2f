/*
 * A new MeetInfo holds meeting number 0 and an empty password.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * A meeting room: its number and the password needed to enter it.
 */
public class MeetInfo {

	public int		ID = 0;		//会议号 Meeting number
	public String	pswd = "";	//会议密码 Meeting password
}
