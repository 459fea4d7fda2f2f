/*
 * Identifies one video stream by user ID and short video number, printed as userId.videoID, for
 * example u1.2, and compared on both fields so instances can serve as hash keys.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale") public class UsrVideoId {

	public String userId;
	public short videoID;
	
	@Override
	public String toString() {
		return String.format("%s.%d", userId, videoID);
	}
	
	protected void UsrVideoId_setUserId(String userId) {
		this.userId = userId;
	}
	
	protected String UsrVideoId_getUserId() {
		return userId;
	}
	
	protected short UsrVideoId_getVideoID() {
		return videoID;
	}

	protected void UsrVideoId_setVideoID(short videoID) {
		this.videoID = videoID;
	}

	/**
	 * hashCode agrees with equals, so equal ids land in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		// With userId "a" (hash 97) and videoID 2 the hash is 31 * 97 + 2 = 3009; a null userId
		// contributes 0.
		return 31 * (userId == null ? 0 : userId.hashCode()) + videoID;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		
		if(obj instanceof UsrVideoId)
		{
			UsrVideoId uvid = (UsrVideoId)obj;
			return (videoID == uvid.videoID && userId.equals(uvid.userId));
		}
		else
			return false;
	}

}
