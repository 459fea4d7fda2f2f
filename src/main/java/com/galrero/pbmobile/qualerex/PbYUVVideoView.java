/*
 * Stores the selected video id in a volatile field so the render thread sees a change at once, and
 * drops the picture as soon as the id is removed.
 */
package com.galrero.pbmobile.qualerex;

import android.content.Context;
import android.util.AttributeSet;

import com.qualerex.cloudroomvideosdk.YUVView;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/**
 * One video of the call screen (the peer's or the user's own). It shows the video whose id it is
 * given; PbVideoActivity fetches the frames of that id on its render thread and hands them to
 * getYUVRender().update(). A null id clears the picture.
 */
public class PbYUVVideoView extends YUVView {

    /**
     * Volatile because the render thread reads it while the UI thread sets it; null means no video
     * is selected.
     */
    private volatile UsrVideoId mUsrVideoId = null;

    public PbYUVVideoView(Context context) {
        super(context);
    }

    public PbYUVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsrVideoId getUsrVideoId() {
        return mUsrVideoId;
    }

    public void setUsrVideoId(UsrVideoId usrVideoId) {
        mUsrVideoId = usrVideoId;
        if (usrVideoId == null) {
            // Clearing at once keeps the last frame of the old video from staying on screen.
            clear();
        }
    }

    /**
     * The frame renderer of this view: the view itself draws the YUV frames it is updated with.
     */
    public YUVView getYUVRender() {
        return this;
    }

    /**
     * Frames only come through update(), so there is no other picture to draw.
     */
    @Override
    protected ScreenShareImg getDrawingImg() {
        return null;
    }
}
