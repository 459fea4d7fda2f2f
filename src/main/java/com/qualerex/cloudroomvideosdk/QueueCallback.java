/*
 * Holds the one QueueCallback that queue events are reported to. Each overridden method wraps its
 * arguments in a lambda and hands it to the inherited post, which makes the same call on the
 * registered QualerexQueueCallback listeners. No state lives here beyond the singleton.
 * getInstance is the only way to reach it, because nothing else can construct one.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

/**
 * Fans native queue events out to the listener set through QualerexQueue.setQueueCallback, on the
 * main thread, in the order the SDK reported them (same scheme as MgrCallback).
 */
class QueueCallback extends CallbackFanOut<QualerexQueueCallback> implements QualerexQueueCallback {

	private static final String TAG = "QueueCallback";

	/**
	 * Created lazily by getInstance and never replaced or cleared afterwards.
	 */
	private static QueueCallback mInstance=null;

	public static QueueCallback getInstance()
	{
		// Locking on the TAG literal means two first callers build only one instance; the lock is
		// the same interned string object wherever that constant is used.
		synchronized (TAG)
		{
			if(mInstance==null)
			{
				mInstance = new QueueCallback();
			}
		}
		return mInstance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the fan-out.
	 */
	private QueueCallback()
	{
	}

	@Override
	public void initQueueDatRslt(final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
		// Arguments are captured as they are, and the listener method of the same name is called
		// with them in the same order; every forwarder below follows this pattern.
		post(cb -> cb.initQueueDatRslt(rslt, cookie));
	}

	@Override
	public void queueStatusChanged(final QueueStatus status) {
		post(cb -> cb.queueStatusChanged(status));
	}

	@Override
	public void queuingInfoChanged(final QueuingInfo info) {
		post(cb -> cb.queuingInfoChanged(info));
	}

	@Override
	public void startQueuingRslt(final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
		post(cb -> cb.startQueuingRslt(rslt, cookie));
	}

	@Override
	public void stopQueuingRslt(final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
		post(cb -> cb.stopQueuingRslt(rslt, cookie));
	}

	@Override
	public void startServiceRslt(final int queID, final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
		post(cb -> cb.startServiceRslt(queID, rslt, cookie));
	}

	@Override
	public void stopServiceRslt(final int queID, final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
		post(cb -> cb.stopServiceRslt(queID, rslt, cookie));
	}

	@Override
	public void autoAssignUser(final UserInfo usr) {
		post(cb -> cb.autoAssignUser(usr));
	}

	@Override
	public void cancelAssignUser(final int queID, final String usrID) {
		post(cb -> cb.cancelAssignUser(queID, usrID));
	}

	@Override
	public void reqAssignUserRslt(final CRVIDEOSDK_ERR_DEF rslt, final UserInfo usr, final String cookie) {
		post(cb -> cb.reqAssignUserRslt(rslt, usr, cookie));
	}

	@Override
	public void responseAssignUserRslt(final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
		post(cb -> cb.responseAssignUserRslt(rslt, cookie));
	}
}
