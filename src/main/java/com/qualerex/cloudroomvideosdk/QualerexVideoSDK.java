/*
 * Process-wide singleton that loads the native libraries in its constructor and brings up the SDK
 * in init. init runs in a fixed order. First it runs two helper inits, and either failing returns
 * CRVIDEOSDK_UNKNOWERR before the native code is touched. Next it registers a Context with the
 * WebRTC registry once, runs native init and converts the result code, and logs OpenGL ES 2.0
 * support. Last, it wires the four callback singletons to their managers.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.tool.AndroidTool;
import com.qualerex.tool.MeetingHelper;
import com.qualerex.tool.MeetingMgrHelper;

import org.crmedia.crvedemo.NativeWebRtcContextRegistry;

public class QualerexVideoSDK {

	private static QualerexVideoSDK mInstance=null;
	private static String TAG = "QualerexVideoSDK";
	public static QualerexVideoSDK getInstance()
	{
		synchronized (TAG) 
		{
			if(mInstance==null){
				mInstance = new QualerexVideoSDK();
			}
		}
		return mInstance;
	}
	private QualerexVideoSDK()
	{
		MeetingMgrHelper.getInstance();
		MeetingHelper.getInstance();
		// Dependencies load before QualerexVideoSDK_Android. A missing library throws
		// UnsatisfiedLinkError, an Error, so this Exception catch does not stop it.
		try{
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("Qt5Core");
			System.loadLibrary("Qt5AndroidExtras");
			System.loadLibrary("Qt5Network");
			System.loadLibrary("QualerexVideoSDK_Android");
		}
		catch(Exception ex){
			Log.e(TAG, "initSDK loadLibrary fail!");
		}
	}
	private NativeWebRtcContextRegistry contextRegistry = null;
	
	public CRVIDEOSDK_ERR_DEF init(Context ctx,SdkInitDat mInitDat){
		boolean flag;
		// Both helpers get the OEM ID from the init data and the app's package name.
		flag= MeetingMgrHelper.getInstance().init(ctx,mInitDat.oemID, ctx.getPackageName());
		if(!flag)
		{
			Log.e(TAG,"initSDK fail!(MeetingMgrHelper)");
			return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
		}
		flag = MeetingHelper.getInstance().init(ctx,mInitDat.oemID, ctx.getPackageName());
		if(!flag)
		{
			Log.e(TAG,"initSDK fail!(MeetingHelper)");
			return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
		}
		// The registry is created and registered only on the first successful pass. Later calls
		// keep the Context given then.
		if(contextRegistry==null)
		{
			contextRegistry = new NativeWebRtcContextRegistry();
			contextRegistry.register(ctx);		
		}
		// Calls the private native overload; the public init differs only by its parameter list.
		int res =init(mInitDat);
		CRVIDEOSDK_ERR_DEF rslt;
		// unknown native codes map to CRVIDEOSDK_UNKNOWERR
		rslt = CRVIDEOSDK_ERR_DEF.valueOf(res);
		
		SDK_LOG_LEVEL_DEF level = SDK_LOG_LEVEL_DEF.SDKLEVEL_DEBUG;
		String logStr = "initSDK supportOpenGLES20 " + AndroidTool.supportOpenGLES20(ctx);
		writeLog(level, logStr);
		
		// The callbacks are wired whatever rslt holds, since nothing checks it before this point.
		QualerexVideoMgr.getInstance().setCallback(MgrCallback.getInstance());
		QualerexQueue.getInstance().setCallback(QueueCallback.getInstance());
		QualerexHttpFileMgr.getInstance().setCallback(HttpFileMgrCallback.getInstance());
		QualerexVideoMeeting.getInstance().setCallback(MeetingCallback.getInstance());
		return rslt;
	}

	public void writeLog(SDK_LOG_LEVEL_DEF level, String logStr){
		// The enum ordinal is the level number passed to native code, so reordering
		// SDK_LOG_LEVEL_DEF changes the levels it receives.
		writeLog(level.ordinal(),logStr);
	}
	
	private native void writeLog(int level,String logStr);
	
	// ------------common--------------
	public native void uninit();
    public native boolean isInitSuccess();
	public native String GetQualerexVideoSDKVer();
    // ------------init sdk ------------
	private native int init(SdkInitDat mInitDat);
    public native void setServerAddr(String serverAddr);
    public native String serverAddr();
	    // ------------control sdk ------------
    public native void setLogOpen(boolean open);
	    // ------------log report ------------
    public native void startLogReport(String feedbackID,String mPass);
    public native void stopLogReport();
    }
