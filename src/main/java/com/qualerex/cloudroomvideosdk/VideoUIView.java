/*
 * Shows one user's video, chosen through setUsrVideoId. Frames are fetched on the view's own
 * looper thread and passed to the parent's update. notifyVideoData compares the incoming id with
 * the current one under the read lock, while setUsrVideoId writes under the write lock. Callbacks
 * are registered only while the view is attached. getDrawingImg supplies an RGB image for the same
 * user on request.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VideoUIView extends YUVView {
    private static final String CLASS_NAME = "VideoUIView";
    private String TAG = CLASS_NAME;

    /**
     * Every view owns its own looper thread for fetching frames, started in init; it is quit
     * when the view is detached and a fresh one is started when it is attached again.
     */
    private HandlerThread mVideoUIThread = new HandlerThread(TAG);
    private Handler mVideoUIHandler = null;
    private UsrVideoId mUsrVideoId = null;

    /**
     * Guards mUsrVideoId between setUsrVideoId and the callback thread that calls notifyVideoData.
     */
    private ReentrantReadWriteLock mVideoLock = new ReentrantReadWriteLock();

    public VideoUIView(Context context) {
        super(context);
        init();
    }

    public VideoUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mVideoUIThread.start();
        mVideoUIHandler = new Handler(mVideoUIThread.getLooper());
        mVideoUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs first on the new thread, so the crash handler is installed before any frame
                // work.
                CRCrashHandler.initThreadCrashHandler();
            }
        });
    }

    private MeetingCallback.VideoUICallback mCallback = new MeetingCallback.VideoUICallback() {

        @Override
        public void notifyVideoData(UsrVideoId usrVideoId, long sessionID) {
            boolean bFind = false;
            mVideoLock.readLock().lock();
            if (usrVideoId != null && usrVideoId.equals(mUsrVideoId))
                bFind = true;
            mVideoLock.readLock().unlock();
            if (bFind) {
                // One shared runnable: setting the id and then removing before posting means a
                // burst of notifications leads to one fetch for the latest id.
                mVideoDataRunnable.usrVideoId = usrVideoId;
                mVideoUIHandler.removeCallbacks(mVideoDataRunnable);
                mVideoUIHandler.post(mVideoDataRunnable);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The thread is NEW only after a detach replaced it, since the constructor already started
        // the first one.
        if (mVideoUIThread.getState() == Thread.State.NEW)
            init();
        MeetingCallback.getInstance().registerVideoUICallback(mCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MeetingCallback.getInstance().unregisterVideoUICallback(mCallback);
        mVideoUIThread.quit();
        mVideoUIThread = new HandlerThread(TAG);
    }

    @Override
    public void clear() {
        // Clearing is queued on the frame thread behind any fetch already posted, so a queued
        // frame cannot overwrite it afterwards.
        mVideoUIHandler.post(mClearRunnable);
    }

    public UsrVideoId getUsrVideoId() {
        return mUsrVideoId;
    }

    public void setUsrVideoId(UsrVideoId usr) {
        mVideoLock.writeLock().lock();
        mUsrVideoId = usr;
        mVideoLock.writeLock().unlock();
        if (usr == null) {
            clear();
            // The tag and the thread name follow the current user, or fall back to the class name
            // when none is set.
            TAG = CLASS_NAME;
        }else
            TAG = CLASS_NAME+ ":" +usr.toString();

        mVideoUIThread.setName(TAG);
    }

    @Override
    protected ScreenShareImg getDrawingImg() {
        if (null == mUsrVideoId)
            return null;

        ScreenShareImg shareImg = new ScreenShareImg();
        boolean bGetSuccess = QualerexVideoMeeting.getInstance().getVideoRGBImg(mUsrVideoId, shareImg);
        // Returns null when no user is set or the meeting has no RGB image for that user.
        if (!bGetSuccess)
            return null;

        return shareImg;
    }


    private VideoDataRunnable mVideoDataRunnable = new VideoDataRunnable();
    class VideoDataRunnable implements Runnable
    {
        public UsrVideoId usrVideoId = null;

        @Override
        public void run() {
            if (null == usrVideoId)
                return;

            boolean bImgAvailable = false;
            RawFrame raw = QualerexVideoMeeting.getInstance().getVideoImg(usrVideoId);
            // Frames with no data are skipped, and the previous image stays shown.
            if (raw != null && raw.dat != null && raw.dat.length > 0) {
                bImgAvailable = true;
            }

            if (!bImgAvailable)
                return;

            update(raw.dat,raw.frameWidth,raw.frameHeight);
        }
    }
}
