/*
 * Every field starts at 0, so a new QueuingInfo reads as not queuing.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * The caller's own place in a queue; queID is 0 while not queuing.
 */
public class QueuingInfo {

	public int	queID = 0;			//排队的队列 Queue being waited in
	public int	position = 0;		//排队位置 Place in the queue
	public int	queuingTime = 0;	//已排队时间(秒) Seconds waited
}
