/*
 * Picture item of type RECVTP_PIC, with the given content ID stored under the resourceid key.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Rect;

public class RecPicContentItem extends RecContentItem {

	public RecPicContentItem( String sPicContentID, Rect rt) {
		super(REC_VCONTENT_TYPE.RECVTP_PIC, rt);
		setPicContent(sPicContentID);
	}
	
	
	private void setPicContent(String sPicContentID)
	{
		itemDat.put("resourceid", sPicContentID);
	}

}
