/*
 * Shows media playback frames while the view is attached, by registering a MediaUICallback with
 * MeetingCallback. Start and stop notifications clear the view and record the playing user ID
 * under a read-write lock. Frame notifications queue a fetch on a per-view HandlerThread, which
 * pulls the YUV frame from QualerexVideoMeeting and passes it to update. getDrawingImg reads the
 * user ID under the read lock and asks for an RGB copy of the same media.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;

import com.qualerex.cloudroomvideosdk.MeetingCallback.MediaUICallback;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.Size;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaUIView extends YUVView {

	private static final String TAG = "VideoUIView";
	/**
	 * One thread per view instance; it is started in init, quit on detach and recreated on reattach.
	 */
	private HandlerThread mMediaUIThread = new HandlerThread(TAG);
	/**
	 * Bound to mMediaUIThread's Looper in init, and rebound on each reattach.
	 */
	private Handler mMediaUIHandler = null;
	
	private ReentrantReadWriteLock mMediaLock = new ReentrantReadWriteLock();
	/**
	 * A null value means no media is playing; in that case getDrawingImg returns null.
	 */
	private String mMediaUserID = null;
		
	private MediaUICallback mCallback = new MediaUICallback() {
		
		private MediaDataRunnable mMediaDataRunnable = new MediaDataRunnable();
		
		@Override
		public void notifyMediaStart(String userID) {
			// clear only posts a task, so the clearing runs on the media thread after any frame
			// fetch already queued there.
			clear();
			mMediaLock.writeLock().lock();
			mMediaUserID = userID;
			mMediaLock.writeLock().unlock();
		}
		
		@Override
		public void notifyMediaStop(String userID, MEDIA_STOP_REASON reason) {
			clear();
			mMediaLock.writeLock().lock();
			mMediaUserID = null;
			mMediaLock.writeLock().unlock();
		}
		@Override
		public void notifyPlayPosSetted(int positionMS) {
		}
				
		@Override
		public void notifyMediaData(String userID, int dataSize) {
			mMediaDataRunnable.userID = userID;
			// Removing before posting keeps at most one fetch pending. For example, three
			// notifications that arrive before the thread runs produce one fetch, using the last
			// userID.
			mMediaUIHandler.removeCallbacks(mMediaDataRunnable);
			mMediaUIHandler.post(mMediaDataRunnable);
		}
		class MediaDataRunnable implements Runnable{

			public String userID =null;
			@Override
			public void run() {
				MediaFrame mediaImg = QualerexVideoMeeting.getInstance().getMediaImg(userID);
				// A missing or empty frame is skipped, which leaves the last image on screen.
				boolean bYUV = (mediaImg!=null)&&(mediaImg.buf!=null)&&(mediaImg.buf.length>0);
				if(!bYUV){
					return;
				}
				MediaUIView.this.update(mediaImg.buf, mediaImg.w, mediaImg.h);				
			}			
		}
		
		@Override
		public void notifyMediaPause(String userID, boolean pause) {
		}

		@Override
		public void notifyMediaOpened(int msTotalTime, Size audioSize) {
		}
	};
		
	public MediaUIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MediaUIView(Context context) {
		super(context);
		init();
	}

	private void init()
	{
		// getLooper waits until the started thread has its Looper, so the handler below is always
		// usable.
		mMediaUIThread.start();
		mMediaUIHandler = new Handler(mMediaUIThread.getLooper());
		mMediaUIHandler.post(new Runnable() {		
			@Override
			public void run() {
				// The first task on the new thread installs the crash handler there.
				CRCrashHandler.initThreadCrashHandler();
			}
		});
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The thread is null only after a detach. On the first attach, the thread started in the
		// constructor is kept.
		if (mMediaUIThread == null) {
			mMediaUIThread = new HandlerThread(TAG);
			init();
		}
		MeetingCallback.getInstance().registerMediaUICallback(mCallback);
	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Unregistering before quit stops new frame notifications from reaching this view. quit
		// also drops any fetch or clear still queued.
		MeetingCallback.getInstance().unregisterMediaUICallback(mCallback);
		if (mMediaUIThread != null) {
			mMediaUIThread.quit();
			mMediaUIThread = null;
		}
	}
	@Override
	public void clear() {
		mMediaUIHandler.post(mClearRunnable);
	}
	@Override
	protected ScreenShareImg getDrawingImg() {
		mMediaLock.readLock().lock();
		// The ID is copied and the lock released before the native call, so the write lock in the
		// callbacks never waits on that call.
		String userID = mMediaUserID;
		mMediaLock.readLock().unlock();
		ScreenShareImg drawingImg = new ScreenShareImg();
		if(userID!=null && QualerexVideoMeeting.getInstance().getMediaRGBImg(userID, drawingImg)){
			return drawingImg;
		}
		return null;
	}	
}
