package com.qualerex.cloudroomvideosdk.model;

/**
 * Codes are explicit and grouped by hundreds; valueOf returns the first constant whose code
 * matches.
 */
public enum CRVIDEOSDK_ERR_DEF {
	
	//SDK general errors
	CRVIDEOSDK_NOERR(0), //No error
	
	CRVIDEOSDK_UNKNOWERR(1), //Unknown error
	CRVIDEOSDK_OUTOF_MEM(2), 	//No Memory to handle error
	CRVIDEOSDK_INNER_ERR(3), 	//Internal error
	
	CRVIDEOSDK_MISMATCHCLIENTVER(4), //Version mismatch
	CRVIDEOSDK_MEETPARAM_ERR(5), //Meeting parameter error
	CRVIDEOSDK_ERR_DATA(6), //Incorrect data
	CRVIDEOSDK_ANCTPSWD_ERR(7), 	//Anchor password error
	CRVIDEOSDK_SERVER_EXCEPTION(8),//server exception
	CRVIDEOSDK_LOGINSTATE_ERROR(9), //service status error
	CRVIDEOSDK_USER_BEEN_KICKOUT(10), //The meeting room owner logs in from other devices, and the current device exits the meeting
	CRVIDEOSDK_NOT_INIT(11), //The SDK is not initialized, it must be called after initialization
	CRVIDEOSDK_NOT_LOGIN(12),//Not logged in, call after logging in
	
	CRVIDEOSDK_BASE64_COV_ERR(13), 	//base64 transcoding error
	
	// 200+network and media error
	CRVIDEOSDK_NETWORK_INITFAILED(200), 	//Network initialization failed
	CRVIDEOSDK_NO_SERVERINFO(201), //Can't find any server information
	CRVIDEOSDK_NOSERVER_RSP(202), 	//server not responding
	CRVIDEOSDK_CREATE_CONN_FAILED(203), 	//Create service connection failed
	CRVIDEOSDK_SOCKETEXCEPTION(204), 	//Socket exception
	
	CRVIDEOSDK_SOCKETTIMEOUT(205), //Socket connection timeout
	CRVIDEOSDK_FORCEDCLOSECONNECTION(206), 	//Forcibly disconnect by the server
	CRVIDEOSDK_CONNECTIONLOST(207), //The network is down
	CRVIDEOSDK_VOICEENG_INITFAILED(208), //Voice engine initialization failed
	
	// 400+call server error
	CRVIDEOSDK_QUE_ID_INVALID(400), //Queue ID does not exist
	CRVIDEOSDK_QUE_NOUSER(401),// The queue has no queue members
	CRVIDEOSDK_QUE_USER_CANCELLED(402), //User actively cancels the queue
	CRVIDEOSDK_QUE_SERVICE_NOT_START(403),	//Queue service not activated
	CRVIDEOSDK_ALREADY_OTHERQUE(404),// Currently queued, can't queue
	
	// 600+audio and video service error
	CRVIDEOSDK_INVALID_CALLID(600), //Invalid call ID
	CRVIDEOSDK_ERR_CALL_EXIST(601), //Call already exists
	CRVIDEOSDK_ERR_BUSY(602), //The user is busy, there may be other audio and video sessions being conducted
	CRVIDEOSDK_ERR_OFFLINE(603), //user is offline
	CRVIDEOSDK_ERR_NOANSWER(604), //no response
	CRVIDEOSDK_ERR_USER_NOT_FOUND(605), //No user accounts exist
	CRVIDEOSDK_ERR_REFUSE(606), 	//Audio and video service rejected
	
	//Meeting room error
	CRVIDEOSDK_MEETNOTEXIST(800), //The meeting room does not exist
	CRVIDEOSDK_AUTHERROR(801), //Permission authentication failed
	CRVIDEOSDK_MEMBEROVERFLOWERROR(802), //Number of people exceeded
	CRVIDEOSDK_RESOURCEALLOCATEERROR(803), //Resource allocation failed
	CRVIDEOSDK_MEETROOMLOCKED(804),// currently locked
	CRVIDEOSDK_BALANCELESSERROR(805),	//Account balance is insufficient, unable to enter the meeting room, please contact the administrator
	CRVIDEOSDK_SEVICE_NOTENABLED(806), //Service not activated, unable to enter meeting room, please contact administrator
	CRVIDEOSDK_ALREADYLOGIN(807), //this account is already logged in

	CRVIDEOSDK_CATCH_SCREEN_ERR(900),//abnormal screenshots
	CRVIDEOSDK_RECORD_MAX(901), //The number of recording services is full
	CRVIDEOSDK_RECORD_NO_DISK(902),//Insufficient available space on the hard disk
	
	CRVIDEOSDK_SENDFAIL(1000),  //Send failed
	CRVIDEOSDK_CONTAIN_SENSITIVEWORDS(1001), // Sensitive words were intercepted when sending
	
	CRMEETINGSDK_SENDCMD_LARGE(1100),//The length of sending signaling exceeds the limit
	CRMEETINGSDK_SENDBUFFER_LARGE(1101), //The length of sending custom data exceeds the limit
	CRMEETINGSDK_SENDDATA_TARGETINVALID(1102), //Target invalid
	CRMEETINGSDK_SENDFILE_FILEINERROR(1103), //File error
	CRMEETINGSDK_TRANSID_INVALID(1104),//Invalid transmission ID, please send again
	
	CRVIDEOSDK_RECORDFILE_STATE_ERR(1200),  //Failed to process local recording, abnormal status
	CRVIDEOSDK_RECORDFILE_NOT_EXIST(1201), //Local recording file does not exist
	CRVIDEOSDK_RECORDFILE_UPLOAD_FAILED(1202), //Failed to upload local recording file
	CRVIDEOSDK_RECORDFILE_DEL_FAILED(1203), //Failed to delete local recording file
	
	CRVIDEOSDK_IPCAM_URLERR(1300), //IP camera URL illegal
	CRVIDEOSDK_IPCAM_ALREADYEXIST(1301), //The IP camera is already displayed
	CRVIDEOSDK_IPCAM_TOOMANYCAM(1302), //IP camera reaches upper limit
	
	/**
	 * The three file errors share code 1400, so valueOf(1400) always yields
	 * CRVIDEOSDK_FILE_NOT_EXIST and read or write errors cannot be told apart by number.
	 */
	CRVIDEOSDK_FILE_NOT_EXIST(1400), //file does not exist
	CRVIDEOSDK_FILE_READ_ERR(1400),  // read file failed
	CRVIDEOSDK_FILE_WRITE_ERR(1400); // write file failed
	
	private int value;

    private CRVIDEOSDK_ERR_DEF(int value)
    {
            this.value = value;
    }
	
	public int value()
	{
		return value;
	}
	
	private int CRVIDEOSDK_ERR_DEF_value()
	{
		return value();
	}

	//Unknown codes map to CRVIDEOSDK_UNKNOWERR
	public static CRVIDEOSDK_ERR_DEF valueOf(int value)
	{
		CRVIDEOSDK_ERR_DEF result = CRVIDEOSDK_UNKNOWERR;
		for (CRVIDEOSDK_ERR_DEF def : values()) {
			if (def.value() == value) {
				result = def;
				break;
			}
		}
		return result;
	}

}
