/*
 * Turns the video manager's callbacks into numbered messages 11 to 20 and passes them on through
 * the inherited send. Error codes, meeting data and call ids go in arg1, obj and a Bundle, as the
 * constants note. One shared instance exists, so the registration made when the video SDK is set
 * up reaches the same relay as any later use. A successful login first records the user id in
 * PbVideoSDKHelper, so handlers of the login message can already read it. Events whose bodies are
 * empty are dropped here and never reach a handler.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Bundle;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;

/**
 * Relays the video manager's events (login, meetings, calls) as Handler messages to the callbacks
 * registered here: PbQualerexManager while a login lasts and the video screen while it is open.
 * The SDK calls in on the main thread; each callback gets its own Message, so one may rewrite it.
 * The codes stay clear of 100 and up, which PbQualerexManager and the video screen use themselves.
 */
public class PbMgrCallback extends PbCallbackRelay implements QualerexVideoMgr.QualerexVideoMgrCallback {

	/**
	 * The codes 11 to 20 don't overlap PbVideoCallback's 100 to 110, so one handler can take
	 * messages from both relays and tell them apart by what alone.
	 */
	public static final int MSG_CREATEMEETING_FAIL = 11;	// obj ERR_DEF
	public static final int MSG_LOGIN_SUCCESS = 12;
	public static final int MSG_LOGIN_FAIL = 13;			// obj ERR_DEF
	public static final int MSG_CREATEMEETING_SUCCESS = 14;	// obj MeetInfo, data cookie
	public static final int MSG_CALL_FAIL = 15;				// arg1 ERR_DEF code, obj callID
	public static final int MSG_LINE_OFF = 16;				// obj ERR_DEF: the session (and any queue) ended
	public static final int MSG_CALL_CLOSE = 17;			// arg1 ERR_DEF code, obj callID: accepting failed
	public static final int MSG_CALL_HUNGUP = 18;			// obj callID
	public static final int MSG_CALL_ACCEPTED = 19;			// obj MeetInfo, data callID
	public static final int MSG_CALL_IN = 20;				// obj MeetInfo, data callID, callerID, param

	private static PbMgrCallback instance;

	/**
	 * Synchronized, so concurrent first calls still yield a single instance.
	 */
	public static synchronized PbMgrCallback getInstance() {
		if (instance == null)
			instance = new PbMgrCallback();
		return instance;
	}

	private PbMgrCallback() {
	}

	@Override
	public void loginSuccess(String srvVer, String ucID) {
		// The user id is stored before the message goes out, so the handler of MSG_LOGIN_SUCCESS
		// finds it already set. The server version is dropped.
		PbVideoSDKHelper.getInstance().setLoginUserID(ucID);
		send(MSG_LOGIN_SUCCESS, 0, 0, null, null);
	}

	@Override
	public void loginFail(CRVIDEOSDK_ERR_DEF rslt, String userStr) {
		// Only the error travels; userStr is not passed on.
		send(MSG_LOGIN_FAIL, 0, 0, rslt, null);
	}

	@Override
	public void lineOff(CRVIDEOSDK_ERR_DEF rslt) {
		send(MSG_LINE_OFF, 0, 0, rslt, null);
	}

	@Override
	public void setDNDStatusSuccess(String userStr) {
	}

	@Override
	public void setDNDStatusFail(CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void getUserStatusRslt(CRVIDEOSDK_ERR_DEF rslt, ArrayList<UserStatus> lst, String userStr) {
	}

	@Override
	public void startStatusPushRslt(CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void stopStatusPushRslt(CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void notifyUserStatus(UserStatus mSt) {
	}

	@Override
	public void createMeetingSuccess(MeetInfo mi, String userStr) {
		Bundle data = new Bundle();
		// The caller's userStr comes back under the key "cookie", so the handler can match the
		// created meeting to the request that asked for it.
		data.putString("cookie", userStr);
		send(MSG_CREATEMEETING_SUCCESS, 0, 0, mi, data);
	}

	@Override
	public void createMeetingFail(CRVIDEOSDK_ERR_DEF rslt, String userStr) {
		// Unlike on success, the cookie is dropped here, so a failure can't be matched to its
		// request.
		send(MSG_CREATEMEETING_FAIL, 0, 0, rslt, null);
	}

	@Override
	public void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void getMeetingSuccess(ArrayList<MeetInfo> lst, String userStr) {
	}

	@Override
	public void getMeetingFailed(CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void notifyBufferData(String mUcID, String buf) {
	}

	@Override
	public void notifyCmdData(String mUcID, String buf) {
	}

	@Override
	public void notifyFileData(String mUcID, String fileName, String path) {
	}

	@Override
	public void callSuccess(String sessID, String userStr) {
	}

	@Override
	public void callFail(String sessID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
		// The error goes in arg1 as its numeric value rather than as the enum, and the session id
		// rides in obj.
		send(MSG_CALL_FAIL, rslt.value(), 0, sessID, null);
	}

	@Override
	public void notifyCallIn(String sessID, MeetInfo mi, String mUcID, String userStr) {
		// The session id, the caller's id and the userStr sent with the call travel in the Bundle
		// under "callID", "callerID" and "param". The meeting to join is in obj.
		Bundle data = new Bundle();
		data.putString("callID", sessID);
		data.putString("callerID", mUcID);
		data.putString("param", userStr);
		send(MSG_CALL_IN, 0, 0, mi, data);
	}

	@Override
	public void notifyCallAccepted(String sessID, MeetInfo mi, String userStr) {
		Bundle data = new Bundle();
		data.putString("callID", sessID);
		send(MSG_CALL_ACCEPTED, 0, 0, mi, data);
	}

	@Override
	public void notifyCallRejected(String sessID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void notifyCallHungup(String sessID, String userStr) {
		send(MSG_CALL_HUNGUP, 0, 0, sessID, null);
	}

	@Override
	public void acceptCallSuccess(String sessID, String userStr) {
	}

	@Override
	public void acceptCallFail(String sessID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
		// A failed accept is reported under MSG_CALL_CLOSE rather than under a code of its own,
		// with the error value in arg1.
		send(MSG_CALL_CLOSE, rslt.value(), 0, sessID, null);
	}

	@Override
	public void rejectCallSuccess(String sessID, String userStr) {
	}

	@Override
	public void rejectCallFail(String sessID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void hangupCallSuccess(String sessID, String userStr) {
	}

	@Override
	public void hangupCallFail(String sessID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void callMorePartyRslt(String inviteID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void cancelCallMorePartyRslt(String inviteID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void notifyCallMorePartyStatus(String inviteID, INVITE_STATUS status) {
	}

	@Override
	public void sendCmdRlst(String sessID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void sendBufferRlst(String sessID, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void sendFileRlst(String sessID, String fileName, CRVIDEOSDK_ERR_DEF rslt, String userStr) {
	}

	@Override
	public void sendProgress(String sessID, int sendedLen, int totalLen, String userStr) {
	}

	@Override
	public void cancelSendRlst(String sess, CRVIDEOSDK_ERR_DEF rslt, String cbParam) {
	}

	@Override
	public void notifyCancelSend(String sess) {
	}
}
