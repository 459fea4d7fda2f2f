package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;

/**
 * Process-wide singleton front end to the native manager; overloads without a correlation ID
 * forward with an empty string, and results arrive through QualerexVideoMgrCallback.
 */
public class QualerexVideoMgr {

	private static QualerexVideoMgr mInstance=null;
	private static String TAG = "QualerexMgr";
	public static QualerexVideoMgr getInstance()
	{
		// Locks on the TAG string object so only one instance is ever created; the field is not
		// volatile, so the lock is what publishes it.
		synchronized (TAG) 
		{
			if(mInstance==null)
				mInstance = new QualerexVideoMgr();
		}
		return mInstance;
	}
	private QualerexVideoMgr()
	{
	}
	
	/**
	 * Holds only the listener set through setMgrCallBack; listeners added directly with
	 * registerCallback are not tracked here.
	 */
	private QualerexVideoMgrCallback mCallback = null;
	
	/**
	 * Listener for asynchronous results; the userStr argument carries back the correlation ID
	 * passed to the originating call.
	 */
	public interface QualerexVideoMgrCallback{
		// ------------回调------------
		public void loginSuccess(String srvVer, String ucID);/*
		srvVer: 服务器版本号
		ucID: 分配的UCID
		*/
		public void loginFail(CRVIDEOSDK_ERR_DEF rslt, String userStr);
		public void lineOff(CRVIDEOSDK_ERR_DEF rslt);
		//set status result
		public void setDNDStatusSuccess(String userStr); //set status completed
		public void setDNDStatusFail(CRVIDEOSDK_ERR_DEF rslt, String userStr); //set FAIL
		//get status result
		public void getUserStatusRslt(CRVIDEOSDK_ERR_DEF rslt,ArrayList<UserStatus> lst, String userStr);/*
  rslt: 成功/失败
  lst: 状态列表*/
  
  //start latest status push ret
		public void startStatusPushRslt(CRVIDEOSDK_ERR_DEF rslt, String userStr);/*
  rslt: 开启成功/失败*/
  
  //stop latest status pushrslt
  public void stopStatusPushRslt(CRVIDEOSDK_ERR_DEF rslt, String userStr);/*
 rslt: 停止成功/失败*/
  
  
  //status push
  public void notifyUserStatus(UserStatus mSt);/*
  mSt: 推送的状态更新*/
  
  //create meeting result
  public void createMeetingSuccess(MeetInfo mi, String userStr);/*
mi: 新创建会议的信息*/
  //create meeting result
  public void createMeetingFail(CRVIDEOSDK_ERR_DEF rslt, String userStr);
  
  public void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF rslt, String userStr);
  
  //get meeting list result
  public void getMeetingSuccess(ArrayList<MeetInfo> lst, String userStr);/*
  lst: 当前登录用户的会议列表*/
  
  //get meeting list result
  public void getMeetingFailed(CRVIDEOSDK_ERR_DEF rslt, String userStr);
  public void notifyBufferData(String mUcID, String buf);/*
  mUcID: 发送者UCID
  buf: 信令内容*/
  public void notifyCmdData(String mUcID, String buf);/*
  mUcID: 发送者UCID
  buf: 信令内容*/
  public void notifyFileData(String mUcID, String fileName, String path);
  
  //function call
  public void callSuccess(String sessID,String userStr);/*
  session：本次呼叫标识*/
  public void callFail(String sessID,CRVIDEOSDK_ERR_DEF rslt, String userStr);

  public void notifyCallIn(String sessID,MeetInfo mi, String mUcID,String userStr);/*
  session：本次呼叫标识,
  mi：本次被叫的会议信息
  mUcID：呼叫者UCID*/
  
  public void notifyCallAccepted(String sessID,MeetInfo mi, String userStr);
  
  public void notifyCallRejected(String sessID,CRVIDEOSDK_ERR_DEF rslt, String userStr);/*
 session：本次呼叫标识, rslt：拒接的原因*/
  public void notifyCallHungup(String sessID,String userStr);/*
  session：本次呼叫标识*/
  //accept call result
  public void acceptCallSuccess(String sessID,String userStr);/*
  session：本次呼叫标识*/
  public void acceptCallFail(String sessID,CRVIDEOSDK_ERR_DEF rslt, String userStr);/*
  session：本次呼叫标识, rslt：错误原因*/
  //reject call result
  public void rejectCallSuccess(String sessID,String userStr);/*
  session：本次呼叫标识*/
  public void rejectCallFail(String sessID,CRVIDEOSDK_ERR_DEF rslt, String userStr);/*
  session：本次呼叫标识, rslt：错误原因*/
  //hang up call result
  public void hangupCallSuccess(String sessID,String userStr);/*
  session：本次呼叫标识*/
  public void hangupCallFail(String sessID,CRVIDEOSDK_ERR_DEF rslt, String userStr); /*
  session：本次呼叫标识, rslt：错误原因*/
  //multi-party call results
  public void callMorePartyRslt(String inviteID,CRVIDEOSDK_ERR_DEF rslt, String userStr);
  public void cancelCallMorePartyRslt(String inviteID,CRVIDEOSDK_ERR_DEF rslt, String userStr);
  public void notifyCallMorePartyStatus(String inviteID,INVITE_STATUS status);
  //send data result
  public void sendCmdRlst(String sessID,CRVIDEOSDK_ERR_DEF rslt, String userStr);/*
  session：本次呼叫标识, rslt：错误原因*/
  public void sendBufferRlst(String sessID,CRVIDEOSDK_ERR_DEF rslt, String userStr);
  public void sendFileRlst(String sessID,String fileName,CRVIDEOSDK_ERR_DEF rslt, String userStr);
  public void sendProgress(String sessID,int sendedLen,int totalLen, String userStr);

	//cancel send 
	public void cancelSendRlst(String sess, CRVIDEOSDK_ERR_DEF rslt, String cbParam);
	public void notifyCancelSend(String sess);
    
}
	/**
	 * Swaps the single tracked listener: the previous one is unregistered first so it stops
	 * receiving events, and null just clears it.
	 */
	public void setMgrCallBack(QualerexVideoMgrCallback cb)
	{
		if(mCallback!=null){
			unregisterCallback(mCallback);
		}
		if(cb!=null){
			registerCallback(cb);
		}
		mCallback = cb;
	}

	/**
	 * Adds a listener to the shared MgrCallback, which the SDK installs as the native callback
	 * during init.
	 */
	public void registerCallback(QualerexVideoMgrCallback cb){
		MgrCallback.getInstance().registerCallback(cb);
	}
	public void unregisterCallback(QualerexVideoMgrCallback cb){
		MgrCallback.getInstance().unregisterCallback(cb);
	}

	/**
	 * Convenience overloads that pass an empty correlation ID, so callbacks for these requests get
	 * an empty userStr.
	 */
	public void login(LoginDat mLoginDat) { login(mLoginDat, ""); };
	  public void setDNDStatus(int mStatus) { setDNDStatus(mStatus, ""); };
	  public void getUserStatus() { getUserStatus(""); };
	  public void startUserStatusNotify() { startUserStatusNotify(""); };
	  public void stopUserStatusNotify() { stopUserStatusNotify(""); };
	  public void createMeeting(String mVal, boolean mNeedPass){ createMeeting(mVal, mNeedPass,"");};
	  public void destroyMeeting(int mNo) { destroyMeeting(mNo,""); };
	  public void getMeetings(){getMeetings("");};
	  
  /**
   * Returns the native session ID for the call, which later call, accept, reject and hangup
   * callbacks use to identify it.
   */
  public String call(String touser,MeetInfo mi,String correlationID){ return call(touser, mi, correlationID, ""); };
  public void acceptCall(String sess,MeetInfo mi,String correlationID) { acceptCall(sess, mi, correlationID, ""); };
  /**
   * Both the correlation ID and the last argument are passed as empty strings.
   */
  public void acceptCall(String sess,MeetInfo mi) { acceptCall(sess, mi, "", ""); };
  public void rejectCall(String sess,String correlationID) { rejectCall(sess, correlationID, ""); };
  /**
   * The reject reason is sent as an empty string.
   */
  public void rejectCall(String sess) { rejectCall(sess, "", ""); };
  public void hangupCall(String sess,String correlationID) { hangupCall(sess, correlationID, ""); };
  /**
   * The hangup reason is sent as an empty string.
   */
  public void hangupCall(String sess) { hangupCall(sess, "", ""); };
  
   /**
    * Completes through loginSuccess or loginFail on registered listeners.
    */
   public native void login(LoginDat mLoginDat, String correlationID);//User login
   public native void logout( );//Call User Server Logout
  // ------------user and absence------------
  	 public native void setDNDStatus(int status, String correlationID);//set User status
	 public native void getUserStatus(String correlationID);//get User status
	 public native void startUserStatusNotify(String correlationID);//start User status push
	 public native void stopUserStatusNotify(String correlationID);
  // ------------meeting management------------
  public native void createMeeting(String mVal, boolean mNeedPass,String correlationID);
  public native void destroyMeeting(int mNo,String correlationID);//Destory Meeting
  public native void getMeetings(String correlationID);//get Meeting List
  
  // ------------call management------------
  public native String call(String touser,MeetInfo mi,String correlationID,String sdp);
  public native void cancelCallMoreParty(String mMeetNo,String userStr, String sdp);
  public native String callMoreParty(String mMeetNo,MeetInfo mi, String userStr, String sdp);
  
  public native void acceptCall(String sess,MeetInfo mi,String correlationID,String sdp);
  public native void rejectCall(String sess, String correlationID, String reason);
  public native void hangupCall(String sess, String correlationID, String reason);


  /**
   * Returns an identifier that matches the sessID in the later sendCmdRlst result.
   */
  public native String sendCmd(String sess,String buf);

 public native String sendBuffer(String sess,String buf);
 /**
  * Progress is reported through sendProgress and completion through sendFileRlst.
  */
 public native String sendFile(String sess,String path);
  

	//cancel send signals
	public native void cancelSend(String sess);

	
  // ------------call back---------------

	native void setCallback(QualerexVideoMgrCallback callback); 
    }
