package com.qualerex.cloudroomvideosdk.model;

public class SubPageInfo {

	/**
	 * May be null, as it is never initialised here.
	 */
	public SubPage page;	//UserID + PageID
	public int		width;
	public int  	height;
	public String 	title;
	
	public int  	pageCount;  //PPT Total pages

};
