/*
 * Receives every meeting event through the QualerexVideoCallback interface on one shared instance
 * and passes each event on to the listeners registered with it. It keeps two kinds of listener.
 * Application callbacks sit in a list that is only touched on the handler's thread. Internal UI
 * callbacks come in three groups (video frames, media playback, screen sharing), each in its own
 * list guarded by its own read-write lock. An event that has UI listeners is first delivered
 * synchronously on the thread that raised it, under that group's read lock, and is then posted to
 * the handler for the application callbacks; every other event is only posted. Each listener call
 * is wrapped so that an exception from one listener is swallowed and the remaining listeners still
 * run.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;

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
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint("HandlerLeak")
class MeetingCallback implements QualerexVideoMeeting.QualerexVideoCallback {
	/**
	 * Besides naming the class, this constant is the monitor getInstance synchronizes on, so lazy
	 * creation of the single instance is serialized on this string.
	 */
	private static final String TAG = "MeetingCallback";
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * first calls getInstance. That thread must have a Looper or construction throws. Every posted
	 * dispatch, and every change to mCallbacks, later runs on that thread in the order it was
	 * posted.
	 */
	private Handler mMainHandler = new Handler();
	/**
	 * Lazily created singleton; assigned once inside getInstance and never reset anywhere in this
	 * class.
	 */
	private static MeetingCallback mInstance;
	
	/**
	 * Application listeners. No lock guards this list because it is read and changed only inside
	 * runnables posted to mMainHandler. All access is therefore confined to one thread, and a
	 * change can never interleave with a dispatch loop.
	 */
	private LinkedList<QualerexVideoMeeting.QualerexVideoCallback> mCallbacks = new LinkedList<QualerexVideoMeeting.QualerexVideoCallback>();
	
	/**
	 * Readers are the dispatch methods, which may run on whatever thread raises an event. Writers
	 * are the register and unregister methods. Several events of one group can be dispatched at
	 * the same time, while a list change waits until none is in progress.
	 */
	private ReentrantReadWriteLock mVideoUILock = new ReentrantReadWriteLock();
	private LinkedList<VideoUICallback> mVideoUICallbacks = new LinkedList<VideoUICallback>();
	
	/**
	 * Guards the media playback listener list under the same scheme as the video lock: shared for
	 * dispatch, exclusive for register and unregister.
	 */
	private ReentrantReadWriteLock mMediaUILock = new ReentrantReadWriteLock();
	private LinkedList<MediaUICallback> mMediaUICallbacks = new LinkedList<MediaUICallback>();
	
	/**
	 * Guards the screen-share listener list, which also receives enterMeetingRslt along with the
	 * screen-share and mark events.
	 */
	private ReentrantReadWriteLock mScreenShareUILock = new ReentrantReadWriteLock();
	private LinkedList<ScreenShareUICallback> mScreenShareUICallbacks = new LinkedList<ScreenShareUICallback>();
	
	/**
	 * Private, so getInstance is the only way to obtain an instance and all events share one set
	 * of listener lists.
	 */
	private MeetingCallback() {
		
	}
	
	/**
	 * Registration is deferred to the handler thread rather than done immediately. Because the
	 * handler runs posts in order, an event already queued before this call will not reach the new
	 * callback, while one raised afterwards will. A callback may also call this from inside its
	 * own notification, because the list is changed only after the current dispatch loop ends.
	 */
	public void registerCallback(final QualerexVideoMeeting.QualerexVideoCallback callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The duplicate check compares with equals, so registering the same callback twice
				// still yields one notification per event.
				if(!mCallbacks.contains(callback)) {
					try {
						mCallbacks.add(callback);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Also deferred: events posted before this call still reach the callback, since their
	 * runnables run first. Removing a callback that was never added does nothing, and because
	 * registerCallback refuses duplicates there is at most one matching entry to remove.
	 */
	public void unregisterCallback(final QualerexVideoMeeting.QualerexVideoCallback callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mCallbacks.remove(callback);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Takes effect at once under the write lock, which first waits for any dispatch holding the
	 * read lock to finish. A UI callback must not call this, or any other UI register or
	 * unregister method, from inside its own notification. The dispatching thread holds the read
	 * lock there, and ReentrantReadWriteLock does not upgrade a read lock to the write lock, so
	 * the call would block.
	 */
	protected void registerVideoUICallback(VideoUICallback callback) {
		mVideoUILock.writeLock().lock();
		if(!mVideoUICallbacks.contains(callback)) {
			try {
				mVideoUICallbacks.add(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mVideoUILock.writeLock().unlock();
	}
	
	/**
	 * The write lock waits for running video dispatches, so once this returns no notifyVideoData
	 * loop still includes the removed callback.
	 */
	protected void unregisterVideoUICallback(VideoUICallback callback) {
		mVideoUILock.writeLock().lock();
		try {
			mVideoUICallbacks.remove(callback);
		} catch(Exception e) {
			e.printStackTrace();
		}
		mVideoUILock.writeLock().unlock();
	}
	
	/**
	 * Same scheme as the video list, but for media playback listeners; here the duplicate check
	 * also sits inside the try.
	 */
	protected void registerMediaUICallback(MediaUICallback callback) {
		mMediaUILock.writeLock().lock();
		try {
			if(!mMediaUICallbacks.contains(callback))
				mMediaUICallbacks.add(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMediaUILock.writeLock().unlock();
	}
	
	/**
	 * After this returns, none of the six media dispatchers can reach the removed listener, since
	 * they all read the list under this lock.
	 */
	protected void unregisterMediaUICallback(MediaUICallback callback) {
		mMediaUILock.writeLock().lock();
		try {
			mMediaUICallbacks.remove(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMediaUILock.writeLock().unlock();
	}
	
	/**
	 * Listeners added here receive the ten screen-share and mark events, including
	 * enterMeetingRslt, synchronously on the raising thread.
	 */
	protected void registerScreenShareUICallback(ScreenShareUICallback callback) {
		mScreenShareUILock.writeLock().lock();
		try {
			if(!mScreenShareUICallbacks.contains(callback))
				mScreenShareUICallbacks.add(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mScreenShareUILock.writeLock().unlock();
	}
	
	/**
	 * Waits for any of the ten screen-share dispatch loops in progress before removing the
	 * listener.
	 */
	protected void unregisterScreenShareUICallback(ScreenShareUICallback callback) {
		mScreenShareUILock.writeLock().lock();
		try {
			mScreenShareUICallbacks.remove(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mScreenShareUILock.writeLock().unlock();
	}
	
	/**
	 * The null check and creation happen together inside the synchronized block, so two threads
	 * racing on first use cannot each build an instance. Whichever thread wins also fixes the
	 * Looper that mMainHandler is bound to.
	 */
	public static MeetingCallback getInstance() {
		synchronized (TAG) {
			if(mInstance == null) {
				mInstance = new MeetingCallback();
			}
		}
		return mInstance;
	}

	/**
	 * This is the pattern for every event with no UI listener. The arguments are captured by the
	 * posted runnable, and each application callback is invoked later on the handler thread, so
	 * this method returns before any listener has run.
	 */
	@Override
	public void audioDevChanged() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Each listener has its own try/catch, so one that throws is skipped silently and
				// the loop goes on to the next.
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.audioDevChanged();
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifyAllAudioClose(final String userID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyAllAudioClose(userID);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	/**
	 * The parameters are final so the anonymous runnable can capture them; every posting method in
	 * this class follows the same rule.
	 */
	@Override
	public void openVideoRslt(final String devID, final boolean bSuccess) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.openVideoRslt(devID, bSuccess);
					} catch(Exception ex) {
						
					}
				}
			}
		});
	}

	@Override
	public void audioStatusChanged(final String userID, final ASTATUS oldStatus, final ASTATUS newStatus) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.audioStatusChanged(userID, oldStatus, newStatus);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	/**
	 * The videoID short is forwarded unchanged with the user ID; nothing here checks or converts
	 * it.
	 */
	@Override
	public void defVideoChanged(final String userID, final short videoID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.defVideoChanged(userID, videoID);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void stopMeetingRslt(final CRVIDEOSDK_ERR_DEF code) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.stopMeetingRslt(code);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}
	
	/**
	 * Unlike the other result events, the meeting entry result also goes to the screen-share UI
	 * listeners. They are called first, synchronously on the raising thread, so they have seen the
	 * result before any application callback, which runs only when the handler processes the post.
	 */
	@Override
	public void enterMeetingRslt(final CRVIDEOSDK_ERR_DEF code) {
		// The read lock lets this run alongside other screen-share dispatches but holds off
		// register and unregister until the loop finishes.
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try {
				callback.enterMeetingRslt(code);
			} catch(Exception ex) {
				
			}
		}
		// The lock covers only the UI loop; the posted work below uses mCallbacks, which this lock
		// does not guard.
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.enterMeetingRslt(code);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void meetingDropped() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.meetingDropped();
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void meetingStopped() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.meetingStopped();
					} catch(Exception e) {
						
					}
				}
			}
		});
	}
	
	/**
	 * Both levels are forwarded as received; no comparison or filtering happens here, so every
	 * update causes one post to the handler.
	 */
	@Override
	public void micEnergyUpdate(final String userID, final int oldLevel, final int newLevel) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.micEnergyUpdate(userID, oldLevel, newLevel);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}
	
	@Override
	public void notifyRoomStateChanged(final boolean lock) {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyRoomStateChanged(lock);
					} catch(Exception e){
						
					}
				}
			}
		});
	}
	
	@Override
	public void notifyLockRoomFail(final boolean isLock) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyLockRoomFail(isLock);
					} catch(Exception e){
						
					}
				}
			}
		});
	}
	
	/**
	 * The integer network state is passed through untouched; any meaning of its values is left to
	 * the listeners.
	 */
	@Override
	public void netStateChanged(final int netState) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.netStateChanged(netState);
					} catch(Exception e){
						
					}
				}
			}
		});
	}

	/*----------------------ScreenShareUICallback-------------------*/
	@Override
	public void notifyScreenShareData(final String userID, final Rect changedRect, final Size frameSize) {
		// Dual dispatch: screen-share UI listeners get changedRect and frameSize on the raising
		// thread. The same Rect and Size references are then captured by the posted runnable
		// without copying, so application callbacks read those objects later, after the UI
		// listeners have finished.
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.notifyScreenShareData(userID, changedRect, frameSize);
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenShareData(userID, changedRect, frameSize);
					} catch(Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * Dispatched in the same order as the other screen-share events: UI listeners under the read
	 * lock first, then the post for application callbacks.
	 */
	@Override
	public void notifyScreenShareStarted() {
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.notifyScreenShareStarted();
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenShareStarted();
					} catch(Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyScreenShareStopped() {
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.notifyScreenShareStopped();
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenShareStopped();
					} catch(Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Video UI listeners are called once per frame on the raising thread before the post, so the
	 * time they take adds to the raising thread's work. Application callbacks receive the same
	 * usrVideoID and frameTime afterwards through the handler.
	 */
	@Override
	public void notifyVideoData(final UsrVideoId usrVideoID, final long frameTime) {
		mVideoUILock.readLock().lock();
		for(VideoUICallback callback : mVideoUICallbacks) {
			try 
			{
				callback.notifyVideoData(usrVideoID, frameTime);
			} catch(Exception ex) {
			}
		}
		mVideoUILock.readLock().unlock();
		
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyVideoData(usrVideoID, frameTime);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyScreenMarkStarted() {
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.notifyScreenMarkStarted();
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenMarkStarted();
					} catch(Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyScreenMarkStopped() {
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.notifyScreenMarkStopped();
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyScreenMarkStopped();
					} catch(Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The boolean flag is forwarded unchanged to both listener groups, UI listeners first.
	 */
	@Override
	public void enableOtherMark(final boolean bEnable) {
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.enableOtherMark(bEnable);
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.enableOtherMark(bEnable);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The same ScreenMarkData reference reaches both groups. Any change a UI listener makes to it
	 * is visible to the application callbacks, which always run afterwards.
	 */
	@Override
	public void sendMarkData(final ScreenMarkData mkDat) {
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.sendMarkData(mkDat);
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.sendMarkData(mkDat);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The list is passed by reference to both groups, not copied. Application callbacks iterate it
	 * on the handler thread after the UI listeners have returned.
	 */
	@Override
	public void sendAllMarkData(final ArrayList<ScreenMarkData> mkDatList) {
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.sendAllMarkData(mkDatList);
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.sendAllMarkData(mkDatList);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Takes no arguments; UI listeners are told first and synchronously, then the application
	 * callbacks through the handler.
	 */
	@Override
	public void clearAllMarks() {
		mScreenShareUILock.readLock().lock();
		for(ScreenShareUICallback callback : mScreenShareUICallbacks) {
			try 
			{
				callback.clearAllMarks();
			} catch(Exception ex) {
			}
		}
		mScreenShareUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.clearAllMarks();
					} catch(Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * Application-only: user arrivals and departures are not routed to any UI listener group.
	 */
	@Override
	public void userEnterMeeting(final String userID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.userEnterMeeting(userID);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void userLeftMeeting(final String userID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.userLeftMeeting(userID);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void videoDevChanged(final String userID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.videoDevChanged(userID);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	/**
	 * The old and new statuses are forwarded as a pair, leaving listeners to decide what the
	 * transition means.
	 */
	@Override
	public void videoStatusChanged(final String userID, final VSTATUS oldStatus, final VSTATUS newStatus) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.videoStatusChanged(userID, oldStatus, newStatus);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}
	
	/*----------------------Media UI Callback------------------------*/
	@Override
	public void notifyMediaOpened(final int totalTime, final Size picSZ) {
		// Media playback events take the dual path under mMediaUILock. Each of the six
		// MediaUICallback methods has a matching dispatcher here that follows the same order.
		mMediaUILock.readLock().lock();
		for(MediaUICallback callback : mMediaUICallbacks) {
			try 
			{
				callback.notifyMediaOpened(totalTime, picSZ);
			} catch(Exception ex) {
			}
		}
		mMediaUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaOpened(totalTime, picSZ);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Both the user ID and the pause flag reach UI listeners before application callbacks.
	 */
	@Override
	public void notifyMediaPause(final String userid, final boolean bPause) {
		mMediaUILock.readLock().lock();
		for(MediaUICallback callback : mMediaUICallbacks) {
			try 
			{
				callback.notifyMediaPause(userid, bPause);
			} catch(Exception ex) {
			}
		}
		mMediaUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaPause(userid, bPause);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaStart(final String userid) {
		mMediaUILock.readLock().lock();
		for(MediaUICallback callback : mMediaUICallbacks) {
			try 
			{
				callback.notifyMediaStart(userid);
			} catch(Exception ex) {
			}
		}
		mMediaUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaStart(userid);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyMediaStop(final String userid, final MEDIA_STOP_REASON reason) {
		mMediaUILock.readLock().lock();
		for(MediaUICallback callback : mMediaUICallbacks) {
			try 
			{
				callback.notifyMediaStop(userid, reason);
			} catch(Exception ex) {
			}
		}
		mMediaUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaStop(userid, reason);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The position value is forwarded unchanged; no range check or conversion is applied in this
	 * class.
	 */
	@Override
	public void notifyPlayPosSetted(final int setPTS) {
		mMediaUILock.readLock().lock();
		for(MediaUICallback callback : mMediaUICallbacks) {
			try 
			{
				callback.notifyPlayPosSetted(setPTS);
			} catch(Exception ex) {
			}
		}
		mMediaUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyPlayPosSetted(setPTS);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Raised with each new playback position. UI listeners run on the raising thread for every
	 * call, and a separate post is queued each time for the application callbacks.
	 */
	@Override
	public void notifyMediaData(final String userid, final int curPos) {
		mMediaUILock.readLock().lock();
		for(MediaUICallback callback : mMediaUICallbacks) {
			try 
			{
				callback.notifyMediaData(userid, curPos);
			} catch(Exception ex) {
			}
		}
		mMediaUILock.readLock().unlock();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMediaData(userid, curPos);
					} catch(Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void notifyIMmsg(final String fromUserID, final String text, final int sendTime) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyIMmsg(fromUserID, text, sendTime);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	/**
	 * The task ID, error code and cookie are forwarded exactly as received to every application
	 * callback.
	 */
	@Override
	public void sendIMmsgRlst(final String taskID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.sendIMmsgRlst(taskID, sdkErr, cookie);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifySwitchToPage(final MAIN_PAGE main, final SubPage sub) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifySwitchToPage(main, sub);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifyVideoWallMode(final VIDEO_WALL_MODE wallMode) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyVideoWallMode(wallMode);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifyMainVideo(final String usrID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMainVideo(usrID);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	/**
	 * The list reference is captured by the posted runnable, so listeners read it on the handler
	 * thread after this method has returned.
	 */
	@Override
	public void notifyInitBoards(final ArrayList<SubPageInfo> boards) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyInitBoards(boards);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}	

	@Override
	public void notifyInitBoardPageDat(final SubPage subPage, final int boardPageNo, final String bkImgID, final String elementDatas, final String operatorID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyInitBoardPageDat(subPage, boardPageNo, bkImgID, elementDatas, operatorID);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifyCreateBoard(final SubPageInfo board, final String operatorID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyCreateBoard(board, operatorID);
					} catch(Exception e) {
						
					}
				}
			}
		});
	}

	@Override
	public void notifyCloseBoard(final SubPage boardID, final String operatorID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyCloseBoard(boardID, operatorID);
					} catch(Exception e) {
						
					}
				}
			}
		});		
	}

	/**
	 * The element byte array is handed on by reference; nothing here copies or inspects it.
	 */
	@Override
	public void notifyAddBoardElement(final SubPage boardID, final int boardPageNo, final byte[] elementData, final String operatorID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyAddBoardElement(boardID, boardPageNo, elementData, operatorID);
					} catch(Exception e) {
						
					}
				}
			}
		});		
	}

	/**
	 * The elementIDs list is handed on by reference to every application callback in turn.
	 */
	@Override
	public void notifyDelBoardElement(final SubPage boardID, final int boardPageNo, final ArrayList<ElementID> elementIDs, final String operatorID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyDelBoardElement(boardID, boardPageNo, elementIDs, operatorID);
					} catch(Exception e) {
						
					}
				}
			}
		});	  
	}

	/**
	 * The coordinates and page number pass through unchanged along with the board and operator
	 * IDs.
	 */
	@Override
	public void notifyMouseHotSpot(final SubPage boardID, final int boardPageNo, final int x, final int y, final String operatorID) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyMouseHotSpot(boardID, boardPageNo, x, y, operatorID);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	@Override
	public void notifyNetDiskFileDeleteRslt(final String fileID, final boolean isSucceed) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyNetDiskFileDeleteRslt(fileID, isSucceed);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	@Override
	public void notifyNetDiskTransforProgress(final String fileID, final int percent, final boolean isUpload) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyNetDiskTransforProgress(fileID, percent, isUpload);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	/**
	 * The integer error code is posted as is; no mapping to an error enum happens here.
	 */
	@Override
	public void recordErr(final int err) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.recordErr(err);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	@Override
	public void recordStateChanged(final int recState) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.recordStateChanged(recState);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	@Override
	public void cancelUploadRecordFileErr(final int errCode) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.cancelUploadRecordFileErr(errCode);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	@Override
	public void notifyRecordFileStateChanged(final String fileID, final RECORD_FILE_STATE recordFileState) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyRecordFileStateChanged(fileID, recordFileState);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	@Override
	public void uploadRecordFileSuccess(final String fileID, final String fileURL) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.uploadRecordFileSuccess(fileID, fileURL);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	@Override
	public void notifyRecordFileUploadProgress(final String fileID, final int percent) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyRecordFileUploadProgress(fileID, percent);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	@Override
	public void uploadRecordFileErr(final String fileID, final int errCode) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.uploadRecordFileErr(fileID, errCode);
					} catch(Exception e) {
						
					}
				}
			}
		});	
	}

	/**
	 * Both the record state and the SDK error code reach each application callback in a single
	 * call.
	 */
	@Override
	public void svrRecordStateChanged(final RECORD_STATE state, final CRVIDEOSDK_ERR_DEF sdkErr) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.svrRecordStateChanged(state, sdkErr);
					} catch(Exception e) {
						
					}
				}
			}
		});			
	}

	@Override
	public void svrRecVideosChanged(final ArrayList<RecContentItem> recContentItems) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.svrRecVideosChanged(recContentItems);
					} catch(Exception e) {
						
					}
				}
			}
		});			
	}

	/**
	 * The PCM byte array is posted by reference, so handler-thread listeners read the same array
	 * later; this method neither copies nor inspects it.
	 */
	@Override
	public void notifyAudioPCMData(final int aSide, final byte[] audioDat) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.notifyAudioPCMData(aSide, audioDat);
					} catch(Exception e) {
						
					}
				}
			}
		});			
	}

	@Override
	public void getNetDiskSummaryRslt(final DiskSummary statRs) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.getNetDiskSummaryRslt(statRs);
					} catch(Exception e) {
						
					}
				}
			}
		});			
	}

	/**
	 * The result list reaches every application callback as one shared reference.
	 */
	@Override
	public void getNetDiskFileListRslt(final ArrayList<FileInfo> list) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(QualerexVideoMeeting.QualerexVideoCallback callback : mCallbacks) {
					try {
						callback.getNetDiskFileListRslt(list);
					} catch(Exception e) {
						
					}
				}
			}
		});			
	}
	
	/**
	 * Per-frame video listener group: registered through registerVideoUICallback and called
	 * synchronously on the thread raising the frame event, not through the handler.
	 */
	interface VideoUICallback {
		public void notifyVideoData(UsrVideoId usrVideoID, long frameTime);
	}
	
	/**
	 * Screen-share listener group. Its ten methods match the ten dispatchers that take
	 * mScreenShareUILock, including enterMeetingRslt.
	 */
	interface ScreenShareUICallback {
		public void notifyScreenShareStarted();
		public void notifyScreenShareData(String usrId, Rect changedRect, Size imageSZ);
		public void notifyScreenShareStopped();
		public void notifyScreenMarkStarted();
		public void notifyScreenMarkStopped();
		public void enableOtherMark(boolean bEnable);
		public void sendMarkData(ScreenMarkData mkDat);
		public void sendAllMarkData(ArrayList<ScreenMarkData> mkDatList);
		public void clearAllMarks();
		public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF code);
	}
	
	/**
	 * Media playback listener group, dispatched under mMediaUILock. Each method runs on the
	 * raising thread before the application callbacks receive the same event.
	 */
	interface MediaUICallback {
		public void notifyMediaOpened(int totalTime, Size picSZ);
		public void notifyMediaPause(String userID, boolean bPaused);
		public void notifyMediaStart(String userID);
		public void notifyMediaStop(String userID, MEDIA_STOP_REASON reason);
		public void notifyPlayPosSetted(int PTS);
		public void notifyMediaData(String userID, int PTS);
	}
}
