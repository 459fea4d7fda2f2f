/*
 * All counts start at 0 and refer to the queue named by queID.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Head counts of one queue.
 */
public class QueueStatus {

	public int	queID = 0;		//队列ID Queue ID
	public int	agent_num = 0;	//坐席数 Agents serving the queue
	public int	wait_num = 0;	//排队人数 Users waiting
	public int	srv_num = 0;	//服务中人数 Users being served
}
