/*
 * Singleton whose only Java code is the locked getInstance and two listener methods that forward
 * to MeetingCallback; every other method is native and throws UnsatisfiedLinkError if its library
 * is not loaded. Several types link calls to events: UsrVideoId is taken by watchVideos and
 * getVideoImg and named in notifyVideoData, while ScreenMarkData appears both in the sendMarkData
 * call and in the mark events.
 */
package com.qualerex.cloudroomvideosdk;

import android.graphics.Rect;

import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.DiskSummary;
import com.qualerex.cloudroomvideosdk.model.ElementID;
import com.qualerex.cloudroomvideosdk.model.FileInfo;
import com.qualerex.cloudroomvideosdk.model.MAIN_PAGE;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.RECORD_STATE;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.RecContentItem;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;

import java.util.ArrayList;

/**
 * Process-wide singleton front end to the native meeting: entering and leaving, the user's mic,
 * camera and speaker, watching videos and fetching their frames, screen marks. Events arrive
 * through QualerexVideoCallback, fanned out by MeetingCallback.
 */
public class QualerexVideoMeeting {

	private static QualerexVideoMeeting mInstance=null;
	private static String TAG = "QualerexMeeting";
	public static QualerexVideoMeeting getInstance()
	{
		// Locks on the string in TAG, "QualerexMeeting", so concurrent first calls create only one
		// instance.
		synchronized (TAG)
		{
			if(mInstance==null)
				mInstance = new QualerexVideoMeeting();
		}
		return mInstance;
	}
	/**
	 * Private, so getInstance is the only way to obtain one.
	 */
	private QualerexVideoMeeting()
	{
	}

	/**
	 * Meeting events. MeetingCallback delivers them to registered listeners on the main thread.
	 */
	public interface QualerexVideoCallback{
		/**
		 * The interface has no default methods, so a listener class must implement every event,
		 * even ones it ignores.
		 */
		public void audioDevChanged();
		public void notifyAllAudioClose(String userID);
		public void openVideoRslt(String devID, boolean bSuccess);
		/**
		 * Old and new values are ASTATUS, the type getAudioStatus returns for one user.
		 */
		public void audioStatusChanged(String userID, ASTATUS oldStatus, ASTATUS newStatus);
		/**
		 * videoID is a short, the same type getDefaultVideo returns and setDefaultVideo takes.
		 */
		public void defVideoChanged(String userID, short videoID);
		public void stopMeetingRslt(CRVIDEOSDK_ERR_DEF code);
		public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF code);
		public void meetingDropped();
		public void meetingStopped();
		public void micEnergyUpdate(String userID, int oldLevel, int newLevel);
		public void notifyRoomStateChanged(boolean lock);
		public void notifyLockRoomFail(boolean isLock);
		public void netStateChanged(int netState);
		public void notifyScreenShareData(String userID, Rect changedRect, Size frameSize);
		public void notifyScreenShareStarted();
		public void notifyScreenShareStopped();
		/**
		 * The video is named by UsrVideoId, the type watchVideos takes, and frameTime is a long.
		 */
		public void notifyVideoData(UsrVideoId usrVideoID, long frameTime);
		public void notifyScreenMarkStarted();
		public void notifyScreenMarkStopped();
		public void enableOtherMark(boolean bEnable);
		/**
		 * Shares its name and ScreenMarkData argument with this class's native sendMarkData, but
		 * this one is an event a listener receives.
		 */
		public void sendMarkData(ScreenMarkData mkDat);
		public void sendAllMarkData(ArrayList<ScreenMarkData> mkDatList);
		public void clearAllMarks();
		public void userEnterMeeting(String userID);
		public void userLeftMeeting(String userID);
		public void videoDevChanged(String userID);
		/**
		 * Old and new values are VSTATUS, the type getVideoStatus returns.
		 */
		public void videoStatusChanged(String userID, VSTATUS oldStatus, VSTATUS newStatus);
		public void notifyMediaOpened(int totalTime, Size picSZ);
		public void notifyMediaPause(String userid, boolean bPause);
		public void notifyMediaStart(String userid);
		public void notifyMediaStop(String userid, MEDIA_STOP_REASON reason);
		public void notifyPlayPosSetted(int setPTS);
		public void notifyMediaData(String userid, int curPos);
		public void notifyIMmsg(String fromUserID, String text, int sendTime);
		public void sendIMmsgRlst(String taskID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie);
		public void notifySwitchToPage(MAIN_PAGE main, SubPage sub);
		public void notifyVideoWallMode(VIDEO_WALL_MODE wallMode);
		public void notifyMainVideo(String usrID);
		public void notifyInitBoards(ArrayList<SubPageInfo> boards);
		/**
		 * The page's elements arrive as one String here, while notifyAddBoardElement delivers a
		 * single element as a byte array.
		 */
		public void notifyInitBoardPageDat(SubPage subPage, int boardPageNo, String bkImgID, String elementDatas, String operatorID);
		public void notifyCreateBoard(SubPageInfo board, String operatorID);
		public void notifyCloseBoard(SubPage boardID, String operatorID);
		public void notifyAddBoardElement(SubPage boardID, int boardPageNo, byte[] elementData, String operatorID);
		/**
		 * Deleted elements are named by a list of ElementID.
		 */
		public void notifyDelBoardElement(SubPage boardID, int boardPageNo, ArrayList<ElementID> elementIDs, String operatorID);
		public void notifyMouseHotSpot(SubPage boardID, int boardPageNo, int x, int y, String operatorID);
		public void notifyNetDiskFileDeleteRslt(String fileID, boolean isSucceed);
		public void notifyNetDiskTransforProgress(String fileID, int percent, boolean isUpload);
		public void recordErr(int err);
		public void recordStateChanged(int recState);
		public void cancelUploadRecordFileErr(int errCode);
		public void notifyRecordFileStateChanged(String fileID, RECORD_FILE_STATE recordFileState);
		public void uploadRecordFileSuccess(String fileID, String fileURL);
		public void notifyRecordFileUploadProgress(String fileID, int percent);
		public void uploadRecordFileErr(String fileID, int errCode);
		public void svrRecordStateChanged(RECORD_STATE state, CRVIDEOSDK_ERR_DEF sdkErr);
		public void svrRecVideosChanged(ArrayList<RecContentItem> recContentItems);
		/**
		 * Audio arrives as a raw byte array together with an int side value.
		 */
		public void notifyAudioPCMData(int aSide, byte[] audioDat);
		public void getNetDiskSummaryRslt(DiskSummary statRs);
		public void getNetDiskFileListRslt(ArrayList<FileInfo> list);
	}

	/**
	 * Adds a listener to the shared MeetingCallback, which the SDK installs as the native callback
	 * during init.
	 */
	public void registerCallback(QualerexVideoCallback cb){
		// Goes to the same MeetingCallback instance as unregisterCallback, so removal must pass
		// the very object registered here.
		MeetingCallback.getInstance().registerCallback(cb);
	}
	public void unregisterCallback(QualerexVideoCallback cb){
		MeetingCallback.getInstance().unregisterCallback(cb);
	}

	// ------------meeting------------
	/**
	 * Completes through enterMeetingRslt.
	 */
	public native void enterMeeting(int meetID, String pswd, String userID, String nickName);
	public native void exitMeeting();
	public native String getMyUserID();

	// ------------audio------------
	public native void getAudioDeviceName(ArrayList<String> micNames, ArrayList<String> speakerNames);
	/**
	 * Configuration is read and written as a whole AudioCfg object.
	 */
	public native AudioCfg getAudioCfg();
	public native void setAudioCfg(AudioCfg cfg);
	public native ASTATUS getAudioStatus(String userID);
	/**
	 * Mic control takes a userID string, like getAudioStatus above.
	 */
	public native void openMic(String userID);
	public native void closeMic(String userID);
	/**
	 * Speaker output is a single boolean, set here and read back by getSpeakerOut.
	 */
	public native void setSpeakerOut(boolean speakerOut);
	public native boolean getSpeakerOut();

	// ------------video------------
	public native VideoCfg getVideoCfg();
	/**
	 * Written as a whole VideoCfg, the type getVideoCfg returns.
	 */
	public native void setVideoCfg(VideoCfg cfg);
	public native VSTATUS getVideoStatus(String userID);
	public native void openVideo(String userID);
	public native void closeVideo(String userID);
	/**
	 * All videos of one user as UsrVideoInfo, whereas getWatchableVideos returns UsrVideoId
	 * entries across users.
	 */
	public native ArrayList<UsrVideoInfo> getAllVideoInfo(String userID);
	public native short getDefaultVideo(String userID);
	public native void setDefaultVideo(String userID, short videoID);
	/**
	 * The open default cameras of the users in the meeting.
	 */
	public native ArrayList<UsrVideoId> getWatchableVideos();
	/**
	 * Frames of these videos are then reported through notifyVideoData.
	 */
	public native void watchVideos(ArrayList<UsrVideoId> videos);
	/**
	 * Returns a RawFrame for one video, while getVideoRGBImg takes a ScreenShareImg from the
	 * caller and returns only a boolean.
	 */
	public native RawFrame getVideoImg(UsrVideoId usrVideoId);
	public native boolean getVideoRGBImg(UsrVideoId usrVideoId, ScreenShareImg img);

	// ------------media------------
	public native MediaFrame getMediaImg(String userID);
	/**
	 * Media frames are chosen by userID string, not by UsrVideoId.
	 */
	public native boolean getMediaRGBImg(String userID, ScreenShareImg img);

	// ------------screen share and marks------------
	public native ScreenShareImg getShareScreenDecodeImg();
	/**
	 * Both mark states are plain boolean queries to native code.
	 */
	public native boolean isEnableOtherMark();
	public native boolean isMarkedState();
	/**
	 * The marks come back through sendAllMarkData.
	 */
	public native void getAllMarkData();
	/**
	 * Takes one ScreenMarkData per call.
	 */
	public native void sendMarkData(ScreenMarkData mkDat);

	// ------------call back---------------
	native void setCallback(QualerexVideoCallback callback);
}
