/*
 * A new UserStatus reads offline, with userStatus 0, an empty userID and DNDType 0.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Online and do-not-disturb state of one user.
 */
public class UserStatus {

	public String	userID = "";
	public int		userStatus = 0;	//0离线 1在线 2忙碌 2 busy, 1 online, 0 offline
	public int		DNDType = 0;	//免打扰 Do-not-disturb value
}
