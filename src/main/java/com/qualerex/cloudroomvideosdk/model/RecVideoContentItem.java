/*
 * Video item of type RECVTP_VIDEO whose camid entry joins user and video ID with a dot.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Rect;

public class RecVideoContentItem extends RecContentItem {

	public RecVideoContentItem(String userID, short videoID, Rect rt)
	{
		super(REC_VCONTENT_TYPE.RECVTP_VIDEO, rt);
		
		// For example user u1 with video 2 gives u1.2.
		itemDat.put("camid",  String.format("%s.%d", userID, videoID)); //UserID + VideoID
	}

}
