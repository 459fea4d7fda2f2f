/*
 * Holds only a lazily created singleton, the three-method event interface and a package-private
 * native setCallback that takes a QualerexHttpFileMgrCallback; the class itself keeps no transfer
 * state.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.HttpTransferState;

/**
 * Process-wide singleton front end to the native http file transfers; their events arrive through
 * QualerexHttpFileMgrCallback, fanned out by HttpFileMgrCallback.
 */
public class QualerexHttpFileMgr {

	private static QualerexHttpFileMgr mInstance=null;
	private static String TAG = "QualerexHttpFileMgr";
	public static QualerexHttpFileMgr getInstance()
	{
		// Locked so concurrent first calls create only one instance.
		synchronized (TAG)
		{
			if(mInstance==null)
				mInstance = new QualerexHttpFileMgr();
		}
		return mInstance;
	}
	private QualerexHttpFileMgr()
	{
	}

	public interface QualerexHttpFileMgrCallback{
		public void fileStateChanged(String file, HttpTransferState state);
		public void fileProgress(String file, int finishedSize, int totalSize);
		public void fileFinished(String file, int rslt);
	}

	// ------------call back---------------
	native void setCallback(QualerexHttpFileMgrCallback callback);
}
