/*
 * Singleton over native queue calls whose only Java-side state is the one listener set through
 * setQueueCallback, registered with the QueueCallback fan-out. Every other method is native, so
 * calling one before its native library is loaded throws UnsatisfiedLinkError.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.util.ArrayList;

/**
 * Process-wide singleton front end to the native call-center queue: the queues of the server, the
 * caller's place in one, and the session an agent opens. Results arrive through
 * QualerexQueueCallback, fanned out by QueueCallback.
 */
public class QualerexQueue {

	private static QualerexQueue mInstance=null;
	private static String TAG = "QualerexQueue";
	public static QualerexQueue getInstance()
	{
		// Locked so concurrent first calls create only one instance.
		synchronized (TAG)
		{
			if(mInstance==null)
				mInstance = new QualerexQueue();
		}
		return mInstance;
	}
	private QualerexQueue()
	{
	}

	/**
	 * Holds only the listener set through setQueueCallback.
	 */
	private QualerexQueueCallback mCallback = null;

	/**
	 * Each result method receives a cookie string, and each request method here that starts work
	 * takes one.
	 */
	public interface QualerexQueueCallback{
		public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF rslt, String cookie);
		public void queueStatusChanged(QueueStatus status);
		public void queuingInfoChanged(QueuingInfo info);
		public void startQueuingRslt(CRVIDEOSDK_ERR_DEF rslt, String cookie);
		public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF rslt, String cookie);
		public void startServiceRslt(int queID, CRVIDEOSDK_ERR_DEF rslt, String cookie);
		public void stopServiceRslt(int queID, CRVIDEOSDK_ERR_DEF rslt, String cookie);
		public void autoAssignUser(UserInfo usr);
		public void cancelAssignUser(int queID, String usrID);
		public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF rslt, UserInfo usr, String cookie);
		public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF rslt, String cookie);
	}

	/**
	 * Swaps the single tracked listener: the previous one is unregistered first, and null just
	 * clears it.
	 */
	public void setQueueCallback(QualerexQueueCallback cb)
	{
		if(mCallback!=null){
			// The removal is queued on the main thread ahead of the registration below, so the old
			// listener still hears events queued before it.
			QueueCallback.getInstance().unregisterCallback(mCallback);
		}
		if(cb!=null){
			// Passing the listener already set unregisters and re-adds it, in that order, so it
			// ends up registered once.
			QueueCallback.getInstance().registerCallback(cb);
		}
		// Changes at once on the calling thread, even though the fan-out's list changes later.
		mCallback = cb;
	}

	/**
	 * Loads the queue data; completes through initQueueDatRslt.
	 */
	public native void initQueue(String cookie);
	/**
	 * Returned from native code directly, with no Java-side caching.
	 */
	public native ArrayList<QueueInfo> getAllQueueInfo();
	/**
	 * The session an agent has opened with this user, or null.
	 */
	public native VideoSessionInfo getSessionInfo();
	/**
	 * queID is 0 while not queuing.
	 */
	public native QueuingInfo getQueuingInfo();
	/**
	 * Completes through startQueuingRslt; the place then moves through queuingInfoChanged.
	 */
	public native void startQueuing(int queID, String cookie);
	public native void stopQueuing(String cookie);

	// ------------call back---------------
	native void setCallback(QualerexQueueCallback callback);
}
