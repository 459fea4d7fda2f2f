/*
 * Singleton that is itself a QualerexVideoMgrCallback: each method captures its arguments in an
 * Event lambda and hands it to CallbackFanOut.post, so the reporting thread returns at once and
 * listeners run later on the main thread. Arguments are captured as they are, not copied, so every
 * listener gets the same instances. Nothing here reads or alters the values.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;

/**
 * Fans native manager events out to the listeners registered through QualerexVideoMgr, on the main
 * thread, in the order the SDK reported them.
 */
class MgrCallback extends CallbackFanOut<QualerexVideoMgrCallback> implements QualerexVideoMgrCallback {

	private static final String TAG = "MgrCallback";

	/**
	 * Set once by getInstance and never cleared.
	 */
	private static MgrCallback mInstance=null;

	public static MgrCallback getInstance()
	{
		// Locking on the "MgrCallback" literal means two threads arriving at once still create
		// only one instance.
		synchronized (TAG)
		{
			if(mInstance==null)
			{
				mInstance = new MgrCallback();
			}
		}
		return mInstance;
	}

	/**
	 * Private, so getInstance is the only way to obtain one.
	 */
	private MgrCallback()
	{
	}

	@Override
	public void loginSuccess(final String srvVer, final String ucID) {
		// Every listener is handed the same srvVer and ucID; one that throws an Exception does not
		// stop the rest.
		post(cb -> cb.loginSuccess(srvVer, ucID));
	}

	@Override
	public void loginFail(final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.loginFail(rslt, userStr));
	}

	@Override
	public void lineOff(final CRVIDEOSDK_ERR_DEF rslt) {
		// Carries only the result code, with no userStr.
		post(cb -> cb.lineOff(rslt));
	}

	@Override
	public void setDNDStatusSuccess(final String userStr) {
		post(cb -> cb.setDNDStatusSuccess(userStr));
	}

	@Override
	public void setDNDStatusFail(final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.setDNDStatusFail(rslt, userStr));
	}

	@Override
	public void getUserStatusRslt(final CRVIDEOSDK_ERR_DEF rslt, final ArrayList<UserStatus> lst, final String userStr) {
		// lst is the list passed in, shared by all listeners and read by them later on the main
		// thread, so changes made to it after this call are what they see.
		post(cb -> cb.getUserStatusRslt(rslt, lst, userStr));
	}

	@Override
	public void startStatusPushRslt(final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.startStatusPushRslt(rslt, userStr));
	}

	@Override
	public void stopStatusPushRslt(final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.stopStatusPushRslt(rslt, userStr));
	}

	@Override
	public void notifyUserStatus(final UserStatus mSt) {
		// The one UserStatus object goes to every listener.
		post(cb -> cb.notifyUserStatus(mSt));
	}

	@Override
	public void createMeetingSuccess(final MeetInfo mi, final String userStr) {
		// mi is passed on without copying, like every object argument here.
		post(cb -> cb.createMeetingSuccess(mi, userStr));
	}

	@Override
	public void createMeetingFail(final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.createMeetingFail(rslt, userStr));
	}

	@Override
	public void destroyMeetingRslt(final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.destroyMeetingRslt(rslt, userStr));
	}

	@Override
	public void getMeetingSuccess(final ArrayList<MeetInfo> lst, final String userStr) {
		// The meeting list is shared the same way as the status list above.
		post(cb -> cb.getMeetingSuccess(lst, userStr));
	}

	@Override
	public void getMeetingFailed(final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.getMeetingFailed(rslt, userStr));
	}

	@Override
	public void notifyBufferData(final String mUcID, final String buf) {
		// The buffer arrives and is passed on as a String.
		post(cb -> cb.notifyBufferData(mUcID, buf));
	}

	@Override
	public void notifyCmdData(final String mUcID, final String buf) {
		post(cb -> cb.notifyCmdData(mUcID, buf));
	}

	@Override
	public void notifyFileData(final String mUcID, final String fileName, final String path) {
		// Only the file name and path strings are forwarded.
		post(cb -> cb.notifyFileData(mUcID, fileName, path));
	}

	@Override
	public void callSuccess(final String sessID, final String userStr) {
		post(cb -> cb.callSuccess(sessID, userStr));
	}

	@Override
	public void callFail(final String sessID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.callFail(sessID, rslt, userStr));
	}

	@Override
	public void notifyCallIn(final String sessID, final MeetInfo mi, final String mUcID, final String userStr) {
		// All four values are forwarded in the same order.
		post(cb -> cb.notifyCallIn(sessID, mi, mUcID, userStr));
	}

	@Override
	public void notifyCallAccepted(final String sessID, final MeetInfo mi, final String userStr) {
		post(cb -> cb.notifyCallAccepted(sessID, mi, userStr));
	}

	@Override
	public void notifyCallRejected(final String sessID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.notifyCallRejected(sessID, rslt, userStr));
	}

	@Override
	public void notifyCallHungup(final String sessID, final String userStr) {
		post(cb -> cb.notifyCallHungup(sessID, userStr));
	}

	@Override
	public void acceptCallSuccess(final String sessID, final String userStr) {
		post(cb -> cb.acceptCallSuccess(sessID, userStr));
	}

	@Override
	public void acceptCallFail(final String sessID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.acceptCallFail(sessID, rslt, userStr));
	}

	@Override
	public void rejectCallSuccess(final String sessID, final String userStr) {
		post(cb -> cb.rejectCallSuccess(sessID, userStr));
	}

	@Override
	public void rejectCallFail(final String sessID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.rejectCallFail(sessID, rslt, userStr));
	}

	@Override
	public void hangupCallSuccess(final String sessID, final String userStr) {
		post(cb -> cb.hangupCallSuccess(sessID, userStr));
	}

	@Override
	public void hangupCallFail(final String sessID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.hangupCallFail(sessID, rslt, userStr));
	}

	@Override
	public void callMorePartyRslt(final String inviteID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.callMorePartyRslt(inviteID, rslt, userStr));
	}

	@Override
	public void cancelCallMorePartyRslt(final String inviteID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.cancelCallMorePartyRslt(inviteID, rslt, userStr));
	}

	@Override
	public void notifyCallMorePartyStatus(final String inviteID, final INVITE_STATUS status) {
		// The INVITE_STATUS value is passed through unchanged.
		post(cb -> cb.notifyCallMorePartyStatus(inviteID, status));
	}

	@Override
	public void sendCmdRlst(final String sessID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.sendCmdRlst(sessID, rslt, userStr));
	}

	@Override
	public void sendBufferRlst(final String sessID, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.sendBufferRlst(sessID, rslt, userStr));
	}

	@Override
	public void sendFileRlst(final String sessID, final String fileName, final CRVIDEOSDK_ERR_DEF rslt, final String userStr) {
		post(cb -> cb.sendFileRlst(sessID, fileName, rslt, userStr));
	}

	@Override
	public void sendProgress(final String sessID, final int sendedLen, final int totalLen, final String userStr) {
		// Progress events queue on the main handler in the order reported, so listeners see
		// sendedLen values in that order; the ints are fixed at the moment this method is called.
		post(cb -> cb.sendProgress(sessID, sendedLen, totalLen, userStr));
	}

	@Override
	public void cancelSendRlst(final String sess, final CRVIDEOSDK_ERR_DEF rslt, final String cbParam) {
		// sess and cbParam are forwarded in the same positions that sessID and userStr take in the
		// other methods.
		post(cb -> cb.cancelSendRlst(sess, rslt, cbParam));
	}

	@Override
	public void notifyCancelSend(final String sess) {
		// Only the session string is forwarded.
		post(cb -> cb.notifyCancelSend(sess));
	}
}
