/*
 * Describes one recorded element: its content type, its position rectangle, an aspect-ratio flag
 * and a string dictionary of extra data. Subclass constructors fill that dictionary, which works
 * because itemDat is created by its field initializer before any subclass constructor body runs.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Rect;

import java.util.HashMap;

public class RecContentItem {

	public REC_VCONTENT_TYPE	itemType;
	public Rect itemRt;	//Rectangle of element position
	public boolean bKeepAspectRatio = false;
	
	protected HashMap<String, String>itemDat = new HashMap<String, String>();  //dictionary
	
	/**
	 * Stores the type and rectangle as given, without checking either for null.
	 */
	public RecContentItem(REC_VCONTENT_TYPE type, Rect rt) {
		itemType = type;
		itemRt = rt;
	}
	
	@Override
	public String toString() {
		// Returns the default class-and-hash text from Object, not the item's fields.
		return super.toString();
	}
	
	protected REC_VCONTENT_TYPE RecContentItem_getItemType() {
		return itemType;
	}

	protected void RecContentItem_setItemType(REC_VCONTENT_TYPE itemType) {
		this.itemType = itemType;
	}

	protected Rect RecContentItem_getItemRt() {
		return itemRt;
	}

	protected void RecContentItem_setItemRt(Rect itemRt) {
		this.itemRt = itemRt;
	}

	protected boolean RecContentItem_isbKeepAspectRatio() {
		return bKeepAspectRatio;
	}

	protected void RecContentItem_setbKeepAspectRatio(boolean bKeepAspectRatio) {
		this.bKeepAspectRatio = bKeepAspectRatio;
	}

	protected HashMap<String, String> RecContentItem_getItemDat() {
		return itemDat;
	}

	/**
	 * Replaces the whole dictionary, dropping any keys a subclass constructor put there.
	 */
	protected void RecContentItem_setItemDat(HashMap<String, String> itemDat) {
		this.itemDat = itemDat;

	}
}
