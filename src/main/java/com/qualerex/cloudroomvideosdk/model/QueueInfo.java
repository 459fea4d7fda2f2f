/*
 * A new QueueInfo has ID 0 with an empty name and description.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * One service queue of the call center.
 */
public class QueueInfo {

	public int		queID = 0;	//队列ID Queue ID
	public String	name = "";	//队列名称 Queue name
	public String	desc = "";	//队列描述 Queue description
}
