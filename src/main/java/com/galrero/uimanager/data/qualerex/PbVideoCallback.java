/*
 * Turns the meeting's callbacks into messages 100 to 110 and passes them on through the inherited
 * send, mostly with just a user id in obj. Old and new statuses, video ids and frame times are
 * dropped, so a handler learns who changed but not what changed; only the mic levels travel as
 * numbers. A single shared instance is registered with the meeting when the video SDK is set up.
 * Whiteboard, screen-share, media, recording, chat and net-disk events have empty bodies and are
 * never relayed.
 */
package com.galrero.uimanager.data.qualerex;

import android.graphics.Rect;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.DiskSummary;
import com.qualerex.cloudroomvideosdk.model.ElementID;
import com.qualerex.cloudroomvideosdk.model.FileInfo;
import com.qualerex.cloudroomvideosdk.model.MAIN_PAGE;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.RECORD_STATE;
import com.qualerex.cloudroomvideosdk.model.RecContentItem;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;

import java.util.ArrayList;

/**
 * Relays the meeting's events to the video screen as Handler messages: the enter result, mic level,
 * camera and audio changes, frames to draw, and the meeting ending. The SDK calls in on the main
 * thread.
 */
public class PbVideoCallback extends PbCallbackRelay implements QualerexVideoMeeting.QualerexVideoCallback {

	/**
	 * Every video-frame notification for any user becomes its own message; the UsrVideoId in obj
	 * tells which stream has a new frame.
	 */
	public static final int MSG_VIDEO_DATA = 100;			// obj UsrVideoId
	public static final int MSG_ENTER_MEETING_RSLT = 101;	// obj ERR_DEF
	public static final int MSG_MIC_ENERGY = 102;			// obj userID, arg1 old level, arg2 new level
	public static final int MSG_VIDEO_DEV_CHANGED = 103;	// obj userID
	public static final int MSG_USER_ENTER = 104;			// obj userID
	public static final int MSG_AUDIO_STATUS = 105;			// obj userID
	public static final int MSG_VIDEO_STATUS = 106;			// obj userID
	/**
	 * MSG_MEETING_DROPPED and MSG_MEETING_STOPPED carry nothing. The handler tells them apart only
	 * by code, which follows whichever of meetingDropped and meetingStopped fired.
	 */
	public static final int MSG_MEETING_DROPPED = 107;
	public static final int MSG_USER_LEFT = 108;			// obj userID
	public static final int MSG_MEETING_STOPPED = 109;
	public static final int MSG_DEF_VIDEO_CHANGED = 110;	// obj userID

	private static PbVideoCallback instance;

	/**
	 * Synchronized, so concurrent first calls still yield a single instance.
	 */
	public static synchronized PbVideoCallback getInstance() {
		if (instance == null)
			instance = new PbVideoCallback();
		return instance;
	}

	private PbVideoCallback() {
	}

	@Override
	public void audioDevChanged() {
	}

	@Override
	public void notifyAllAudioClose(String userID) {
	}

	@Override
	public void openVideoRslt(String devID, boolean bSuccess) {
	}

	@Override
	public void audioStatusChanged(String userID, ASTATUS oldStatus, ASTATUS newStatus) {
		// The old and new ASTATUS are dropped; only the id of the user whose audio changed goes
		// out.
		send(MSG_AUDIO_STATUS, 0, 0, userID, null);
	}

	@Override
	public void defVideoChanged(String userID, short videoID) {
		// The new default video id is dropped, so the handler learns only whose default video
		// changed.
		send(MSG_DEF_VIDEO_CHANGED, 0, 0, userID, null);
	}

	@Override
	public void stopMeetingRslt(CRVIDEOSDK_ERR_DEF code) {
	}

	@Override
	public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF code) {
		// The code is passed on whatever its value, so this one message serves both the success
		// and the failure of entering.
		send(MSG_ENTER_MEETING_RSLT, 0, 0, code, null);
	}

	@Override
	public void meetingDropped() {
		send(MSG_MEETING_DROPPED, 0, 0, null, null);
	}

	@Override
	public void meetingStopped() {
		send(MSG_MEETING_STOPPED, 0, 0, null, null);
	}

	@Override
	public void micEnergyUpdate(String userID, int oldLevel, int newLevel) {
		// The old level goes in arg1 and the new level in arg2. For example, a rise from 2 to 7
		// arrives as arg1=2, arg2=7.
		send(MSG_MIC_ENERGY, oldLevel, newLevel, userID, null);
	}

	@Override
	public void notifyRoomStateChanged(boolean lock) {
	}

	@Override
	public void notifyLockRoomFail(boolean isLock) {
	}

	@Override
	public void netStateChanged(int netState) {
	}

	@Override
	public void notifyScreenShareData(String userID, Rect changedRect, Size frameSize) {
	}

	@Override
	public void notifyScreenShareStarted() {
	}

	@Override
	public void notifyScreenShareStopped() {
	}

	@Override
	public void notifyVideoData(UsrVideoId usrVideoID, long frameTime) {
		// frameTime is dropped; only the stream id goes out.
		send(MSG_VIDEO_DATA, 0, 0, usrVideoID, null);
	}

	@Override
	public void notifyScreenMarkStarted() {
	}

	@Override
	public void notifyScreenMarkStopped() {
	}

	@Override
	public void enableOtherMark(boolean bEnable) {
	}

	@Override
	public void sendMarkData(ScreenMarkData mkDat) {
	}

	@Override
	public void sendAllMarkData(ArrayList<ScreenMarkData> mkDatList) {
	}

	@Override
	public void clearAllMarks() {
	}

	@Override
	public void userEnterMeeting(String userID) {
		send(MSG_USER_ENTER, 0, 0, userID, null);
	}

	@Override
	public void userLeftMeeting(String userID) {
		send(MSG_USER_LEFT, 0, 0, userID, null);
	}

	@Override
	public void videoDevChanged(String userID) {
		send(MSG_VIDEO_DEV_CHANGED, 0, 0, userID, null);
	}

	@Override
	public void videoStatusChanged(String userID, VSTATUS oldStatus, VSTATUS newStatus) {
		send(MSG_VIDEO_STATUS, 0, 0, userID, null);
	}

	@Override
	public void notifyMediaOpened(int totalTime, Size picSZ) {
	}

	@Override
	public void notifyMediaPause(String userid, boolean bPause) {
	}

	@Override
	public void notifyMediaStart(String userid) {
	}

	@Override
	public void notifyMediaStop(String userid, MEDIA_STOP_REASON reason) {
	}

	@Override
	public void notifyPlayPosSetted(int setPTS) {
	}

	@Override
	public void notifyMediaData(String userid, int curPos) {
	}

	@Override
	public void notifyIMmsg(String fromUserID, String text, int sendTime) {
	}

	@Override
	public void sendIMmsgRlst(String taskID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
	}

	@Override
	public void notifySwitchToPage(MAIN_PAGE main, SubPage sub) {
	}

	@Override
	public void notifyVideoWallMode(VIDEO_WALL_MODE wallMode) {
	}

	@Override
	public void notifyMainVideo(String usrID) {
	}

	@Override
	public void notifyInitBoards(ArrayList<SubPageInfo> boards) {
	}

	@Override
	public void notifyInitBoardPageDat(SubPage subPage, int boardPageNo, String bkImgID, String elementDatas, String operatorID) {
	}

	@Override
	public void notifyCreateBoard(SubPageInfo board, String operatorID) {
	}

	@Override
	public void notifyCloseBoard(SubPage boardID, String operatorID) {
	}

	@Override
	public void notifyAddBoardElement(SubPage boardID, int boardPageNo, byte[] elementData, String operatorID) {
	}

	@Override
	public void notifyDelBoardElement(SubPage boardID, int boardPageNo, ArrayList<ElementID> elementIDs, String operatorID) {
	}

	@Override
	public void notifyMouseHotSpot(SubPage boardID, int boardPageNo, int x, int y, String operatorID) {
	}

	@Override
	public void notifyNetDiskFileDeleteRslt(String fileID, boolean isSucceed) {
	}

	@Override
	public void notifyNetDiskTransforProgress(String fileID, int percent, boolean isUpload) {
	}

	@Override
	public void recordErr(int err) {
	}

	@Override
	public void recordStateChanged(int recState) {
	}

	@Override
	public void cancelUploadRecordFileErr(int errCode) {
	}

	@Override
	public void notifyRecordFileStateChanged(String fileID, RECORD_FILE_STATE recordFileState) {
	}

	@Override
	public void uploadRecordFileSuccess(String fileID, String fileURL) {
	}

	@Override
	public void notifyRecordFileUploadProgress(String fileID, int percent) {
	}

	@Override
	public void uploadRecordFileErr(String fileID, int errCode) {
	}

	@Override
	public void svrRecordStateChanged(RECORD_STATE state, CRVIDEOSDK_ERR_DEF sdkErr) {
	}

	@Override
	public void svrRecVideosChanged(ArrayList<RecContentItem> recContentItems) {
	}

	@Override
	public void notifyAudioPCMData(int aSide, byte[] audioDat) {
	}

	@Override
	public void getNetDiskSummaryRslt(DiskSummary statRs) {
	}

	@Override
	public void getNetDiskFileListRslt(ArrayList<FileInfo> list) {
	}
}
