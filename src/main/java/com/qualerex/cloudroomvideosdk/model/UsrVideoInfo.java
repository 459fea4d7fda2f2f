/*
 * Adds a camera name, device path and IP-camera flag to a video id; the constructor sets empty
 * strings and false so these fields never start null. Equality and hashing are inherited, so two
 * infos differing only in name or path compare equal.
 */
package com.qualerex.cloudroomvideosdk.model;

public class UsrVideoInfo extends UsrVideoId {
	
	public String					videoName;		//摄像头名称	Webcam name
	public String					videoDevPath;	//摄像头设备路径 Path of the video capture device
	public boolean					isIPCamera;		//Whether it is an IP camera
	
	public UsrVideoInfo() {
		super();
		videoName = "";
		videoDevPath = "";
		isIPCamera = false;
	}

	private String UsrVideoInfo_getVideoName() {
		return videoName;
	}

	private void UsrVideoInfo_setVideoName(String videoName) {
		this.videoName = videoName;
	}

	private String UsrVideoInfo_getVideoDevPath() {
		return videoDevPath;
	}

	private void UsrVideoInfo_setVideoDevPath(String videoDevPath) {
		this.videoDevPath = videoDevPath;
	}

	private boolean UsrVideoInfo_isIPCamera() {
		return isIPCamera;
	}

	private void UsrVideoInfo_setIPCamera(boolean isIPCamera) {
		this.isIPCamera = isIPCamera;
	}

}
