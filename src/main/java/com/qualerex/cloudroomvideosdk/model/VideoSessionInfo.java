/*
 * A new VideoSessionInfo has meeting 0 and empty call and peer IDs.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * The current video session: its meeting, call and the user at the other end.
 */
public class VideoSessionInfo {

	public int		meetingID = 0;
	public String	callID = "";
	public String	peerID = "";
}
