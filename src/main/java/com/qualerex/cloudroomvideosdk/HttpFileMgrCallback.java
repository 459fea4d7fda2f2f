/*
 * Relays HTTP file transfer events (state changes, progress and completion) to every listener
 * registered here. Each event and each register or unregister call is posted to one Handler, so
 * the listener list is only read and changed on that Handler's thread, in posting order, without
 * locks. One shared instance comes from getInstance, and QualerexVideoSDK.init passes it to
 * QualerexHttpFileMgr.setCallback.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.QualerexHttpFileMgr.QualerexHttpFileMgrCallback;
import com.qualerex.cloudroomvideosdk.model.HttpTransferState;

import java.util.Iterator;
import java.util.LinkedList;

class HttpFileMgrCallback implements QualerexHttpFileMgrCallback {
	
	private static final String TAG = "HttpFileMgrCallback";

	private static HttpFileMgrCallback mInstance=null;
	
	public static HttpFileMgrCallback getInstance()
	{
		// The lock makes sure concurrent first calls still create only one instance.
		synchronized (TAG)
		{
			if(mInstance==null)
			{
				mInstance = new HttpFileMgrCallback();
			}
		}
		return mInstance;
	}
	
	private HttpFileMgrCallback()
	{
	}
	
	/**
	 * The no-argument constructor binds to the Looper of the thread that first runs getInstance.
	 * That thread must have a Looper, or construction throws.
	 */
	private Handler mMainHandler = new Handler();
	private LinkedList<QualerexHttpFileMgrCallback> mCallbacks= new LinkedList<QualerexHttpFileMgrCallback>();
	
    public void registerCallback(final QualerexHttpFileMgrCallback cb)
    {
    	mMainHandler.post(
    			new Runnable()
    			{
					@Override
					public void run() {
						// A second registration of the same listener is ignored, so each listener
						// gets every event once.
						if(!mCallbacks.contains(cb))
						{
							try{
								mCallbacks.add(cb);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}							
					}
    			}
    			);
    }
    public void unregisterCallback(final QualerexHttpFileMgrCallback cb)
    {
    	mMainHandler.post(
    			new Runnable()
    			{
					@Override
					public void run() {
						try{
							// Removing a listener that was never registered leaves the list
							// unchanged.
							mCallbacks.remove(cb);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}						
					}
    			}
    			);
    }
	
	@Override
	public void fileStateChanged(final String file, final HttpTransferState mState) {
		mMainHandler.post(
    			new Runnable()
    			{
					@Override
					public void run() {
						// A listener that unregisters inside a callback only posts the removal.
						// The list therefore never changes during this loop.
						Iterator<QualerexHttpFileMgrCallback> it = mCallbacks.iterator();
						while(it.hasNext())
						{
							QualerexHttpFileMgrCallback cb = it.next();
							try{
								// An exception from one listener is dropped so the remaining
								// listeners still get the event.
								cb.fileStateChanged(file, mState);
							}
							catch(Exception ex){
							}
						}
					}
    			}
    		);
	}

	@Override
	public void fileProgress(final String file, final int finisedSize, final int totalSize) {
		mMainHandler.post(
    			new Runnable()
    			{
					@Override
					public void run() {
						Iterator<QualerexHttpFileMgrCallback> it = mCallbacks.iterator();
						while(it.hasNext())
						{
							QualerexHttpFileMgrCallback cb = it.next();
							try{
								cb.fileProgress(file, finisedSize, totalSize);
							}
							catch(Exception ex){
							}
						}
					}
    			}
    		);
	}

	@Override
	public void fileFinished(final String file,final int rslt) {
		mMainHandler.post(
    			new Runnable()
    			{
					@Override
					public void run() {
						Iterator<QualerexHttpFileMgrCallback> it = mCallbacks.iterator();
						while(it.hasNext())
						{
							QualerexHttpFileMgrCallback cb = it.next();
							try{
								cb.fileFinished(file, rslt);
							}
							catch(Exception ex){
							}
						}
					}
    			}
    		);
	}
	
}
