/*
 * Configuration for a local recording, kept as public fields; a new instance starts with the
 * defaults shown, leaving filePathName and serverPathFileName null. Each private accessor pair
 * just reads or writes one field.
 */
package com.qualerex.cloudroomvideosdk.model;

public class RecordCfg {

	/**
	 * Data-type flags for recDataType; REC_AV_DEFAULT is 0, the value with no flag bits set.
	 */
	public static final int REC_AV_DEFAULT = 0;
	public static final int REC_AUDIO_LOC = 1;// recording local audio  
	public static final int REC_AUDIO_OTHER = 2; 
	public static final int REC_VIDEO = 0x4;//recording Shared screen	
	
	public String			filePathName;	//The name of the local recording file (required)
	public int				fps = 12;		//FPS
	public Size			dstResolution = new Size(1280,720);	//Recording resolution
	public int				maxBPS = 600000; //Default 600000
	public int				defaultQP = 28; //Default 28
	
	/**
	 * Default 7 is REC_AUDIO_LOC | REC_AUDIO_OTHER | REC_VIDEO, that is 1 + 2 + 4; clearing the 4
	 * bit gives 3, the two audio flags.
	 */
	public int				recDataType = 7; 	//Recording type, multiple options are supported
	
	public boolean			isUploadOnRecording = false; 	//Whether to upload while recording
	public String			serverPathFileName; 	//Filename on the server
	public boolean			bEncrypt = false;		//Whether to encrypt recording, set before starting recording

	
	
	/**
	 * None of the accessors checks ranges, so an fps of 0 or a null path is stored as given.
	 */
	private String RecordCfg_getFilePathName() {
		return filePathName;
	}

	private void RecordCfg_setFilePathName(String filePathName) {
		this.filePathName = filePathName;
	}

	private int RecordCfg_getFps() {
		return fps;
	}

	private void RecordCfg_setFps(int fps) {
		this.fps = fps;
	}

	private Size RecordCfg_getDstResolution() {
		return dstResolution;
	}

	private void RecordCfg_setDstResolution(Size dstResolution) {
		this.dstResolution = dstResolution;
	}

	private int RecordCfg_getMaxBPS() {
		return maxBPS;
	}

	private void RecordCfg_setMaxBPS(int maxBPS) {
		this.maxBPS = maxBPS;
	}

	private int RecordCfg_getDefaultQP() {
		return defaultQP;
	}

	private void RecordCfg_setDefaultQP(int defaultQP) {
		this.defaultQP = defaultQP;
	}

	private int RecordCfg_getRecDataType() {
		return recDataType;
	}

	private void RecordCfg_setRecDataType(int recDataType) {
		this.recDataType = recDataType;
	}

	private boolean RecordCfg_isUploadOnRecording() {
		return isUploadOnRecording;
	}

	private void RecordCfg_setUploadOnRecording(boolean isUploadOnRecording) {
		this.isUploadOnRecording = isUploadOnRecording;
	}

	private String RecordCfg_getServerPathFileName() {
		return serverPathFileName;
	}

	private void RecordCfg_setServerPathFileName(String serverPathFileName) {
		this.serverPathFileName = serverPathFileName;
	}

	private boolean RecordCfg_bEncrypt() {
		return bEncrypt;
	}

	private void RecordCfg_setBEncrypt(boolean bEncrypt) {
		this.bEncrypt = bEncrypt;
	}
}
