/*
 * Shows decoded shared-screen frames scaled to fit inside the view, and lets the local user draw
 * red freehand strokes over them. Each stroke is encoded into a byte sequence, sent through
 * QualerexVideoMeeting and kept locally. Marks from other users arrive through the registered
 * MeetingCallback. Each callback posts its work to mMainHandler, so the bitmap, the mark list and
 * the flags are changed on that handler's thread. Marks are stored in bitmap pixel coordinates.
 * mShowRect and mShowScale, set by resetShowRect, convert touches into that space and stored
 * points back into view space when drawing.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.tool.AndroidTool;

import java.util.ArrayList;

@SuppressLint({"ClickableViewAccessibility", "DrawAllocation"})
public class ScreenShareUIView extends View {
    private static final String TAG="ScreenShareUIView";
    // A Handler built without a Looper argument binds to the Looper of the thread that constructs
    // the view, so every posted callback runs there.
    private Handler mMainHandler = new Handler();
    // Marks drawn while marking is started; sendAllMarkData replaces the list, and mark start,
    // mark stop and clearAllMarks empty it.
    private ArrayList<ScreenMarkData> mAllMarkDatas = new ArrayList<>();
    // Incremented once per finished stroke; being a short, it wraps from 32767 to -32768.
    private short mUseridSN = 0;
    // Points of the stroke in progress, in bitmap coordinates, kept from ACTION_DOWN until
    // ACTION_UP.
    private ArrayList<PointF> mMarkingPath = new ArrayList<>();

    private boolean mMarkEnable = false;
    private boolean mMarkStarted = false;
    private boolean mScreenShareStarted = false;

    private Bitmap mScreenBitMap = null;
    // Stays null until resetShowRect runs with a bitmap present; the touch listener ignores input
    // while it is null.
    private Rect mShowRect = null;
    // View pixels per bitmap pixel; both touch mapping and mark drawing use it.
    private float mShowScale=1;
    private Paint mPaint = null;

    // When true, onDraw skips the background, the bitmap and stored marks and draws only the
    // stroke in progress.
    private boolean mBRedrawMarking = false;
    // Adds anti-aliasing and bitmap filtering, so the scaled screen image is smoothed.
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ScreenShareUIView(Context context) {
        super(context);
        init();
    }

    public ScreenShareUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenShareUIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        // Stroke width is one density-independent pixel, converted for the current screen.
        mPaint.setStrokeWidth(AndroidTool.dip2px(getContext(), 1));
    }

    // Touches are mapped into bitmap coordinates by subtracting the show-rect origin and dividing
    // by mShowScale; with scale 0.5 and left 100, x=300 becomes 400. Touches are ignored until
    // mShowRect has been set.
    private View.OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unconsumed while marking is disabled or no image
            // has been laid out.
            if (!mMarkEnable || mShowRect == null)
                return false;

            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new stroke always starts empty; if the down point lies outside the image the
                // stroke starts with the first move point inside it.
                mMarkingPath.clear();
                if (x <= mShowRect.right
                        && x >= mShowRect.left
                        && y < mShowRect.bottom
                        && y >= mShowRect.top) {
                    mMarkingPath.add(new PointF((x-mShowRect.left)/mShowScale, (y-mShowRect.top)/mShowScale));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (x <= mShowRect.right
                        && x >= mShowRect.left
                        && y < mShowRect.bottom
                        && y >= mShowRect.top) {
                    mMarkingPath.add(new PointF((x-mShowRect.left)/mShowScale, (y-mShowRect.top)/mShowScale));
                    mBRedrawMarking = true;
                    invalidate();
                    mBRedrawMarking = false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (x <= mShowRect.right
                        && x >= mShowRect.left
                        && y < mShowRect.bottom
                        && y >= mShowRect.top) {
                    mMarkingPath.add(new PointF((x-mShowRect.left)/mShowScale, (y-mShowRect.top)/mShowScale));
                }

                // The stroke is sent even if it collected zero or one point; drawPenMark later
                // skips such marks.
                ScreenMarkData mkDat = new ScreenMarkData();
                mkDat.userID = QualerexVideoMeeting.getInstance().getMyUserID();
                mkDat.color = Color.RED;
                // Post-increment: the first stroke gets 0, the next 1.
                mkDat.useridSN = mUseridSN++;
                final int ptCnt = mMarkingPath.size();
                // Layout: job type byte, 2-byte big-endian point count, then 4 bytes per point (x, y big-endian)
                byte[] mousePosSeq = new byte[1+2+ptCnt*4];
                // JS_PEN's ordinal is 1; drawMark uses this byte as an index back into
                // JobType.values().
                mousePosSeq[0] = (byte)JobType.JS_PEN.ordinal();
                mousePosSeq[2] = (byte) (ptCnt & 0xff);
                mousePosSeq[1] = (byte) (ptCnt >> 8 & 0xff);

                int ptIdx = -1;
                for (PointF mPoint : mMarkingPath) {
                    ++ptIdx;
                    // Casting truncates the fraction, and only the low 16 bits are written: x =
                    // 400.7 becomes 400, stored as 0x01, 0x90.
                    int tmpX = (int) mPoint.x;
                    int tmpY = (int) mPoint.y;
                    mousePosSeq[1+2+ptIdx*4] = (byte) (tmpX >> 8 & 0xff);
                    mousePosSeq[1+2+ptIdx*4+1] = (byte) (tmpX & 0xff);
                    mousePosSeq[1+2+ptIdx*4+2] = (byte) (tmpY >> 8 & 0xff);
                    mousePosSeq[1+2+ptIdx*4+3] = (byte) (tmpY & 0xff);
                }
                mkDat.mousePosSeq = mousePosSeq;
                // The stroke is also appended locally, so the user's own mark shows without
                // waiting for it to come back from the meeting.
                QualerexVideoMeeting.getInstance().sendMarkData(mkDat);
                mAllMarkDatas.add(mkDat);
                mMarkingPath.clear();
                postInvalidate();
                return true;
            }
            // Consuming every event keeps MOVE and UP events flowing to this listener after DOWN.
            return true;
        }
    };

    // Passing null removes the listener, so touches reach the view only while marking is enabled.
    private void setMarkEnable(boolean bEnable) {
        mMarkEnable = bEnable;
        setOnTouchListener(mMarkEnable ? mOnTouchListener : null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach ties meeting callbacks to the time the view
        // is in a window.
        MeetingCallback.getInstance().registerScreenShareUICallback(mCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MeetingCallback.getInstance().unregisterScreenShareUICallback(mCallback);
    }

    private MeetingCallback.ScreenShareUICallback mCallback = new MeetingCallback.ScreenShareUICallback() {
        @Override
        public void enterMeetingRslt(final CRVIDEOSDK_ERR_DEF rslt) {
            mMainHandler.post(new Runnable() {
                public void run() {
                    // Marking permission is read from the meeting only after a successful entry.
                    if (rslt == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                        setMarkEnable(QualerexVideoMeeting
                                .getInstance().isEnableOtherMark());
                        QualerexVideoSDK.getInstance().writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_DEBUG,
                                "enableOtherMark "+ mMarkEnable);
                    }
                }
            });
        }

        @Override
        public void notifyScreenShareStarted() {
            mMainHandler.post(new Runnable() {
                public void run() {
                    mScreenShareStarted = true;
                    // Dropping the bitmap makes the next frame count as a new size in
                    // setScreenImage, which recomputes the show rect.
                    mScreenBitMap = null;
                    postInvalidate();
                }
            });
        }

        @Override
        public void notifyScreenShareStopped() {
            mMainHandler.post(new Runnable() {
                public void run() {
                    mScreenShareStarted = false;
                    mScreenBitMap = null;
                    postInvalidate();
                }
            });
        }

        // Pulls the newest decoded image; it needs one int per pixel, so a 1280x720 frame must
        // supply 921600 values or it is skipped.
        private Runnable mScreenShareDataRunnable = new Runnable() {
            @Override
            public void run() {
                ScreenShareImg shareImg = QualerexVideoMeeting.getInstance().getShareScreenDecodeImg();
                if (null == shareImg)
                    return;

                if (shareImg.rgbDat.length > 0 && shareImg.rgbDat.length == shareImg.rgbWidth*shareImg.rgbHeight) {
                    Bitmap bmp = Bitmap.createBitmap(shareImg.rgbDat, shareImg.rgbWidth, shareImg.rgbHeight, Bitmap.Config.ARGB_8888);
                    setScreenImage(bmp);
                }
            }
        };
        @Override
        public void notifyScreenShareData(String userId, Rect damage,
                                          Size videoBufSize) {
            // Removing before posting collapses bursts: three notifications arriving before the
            // main thread runs lead to one fetch of the newest image.
            mMainHandler.removeCallbacks(mScreenShareDataRunnable);
            mMainHandler.post(mScreenShareDataRunnable);
        }

        @Override
        public void notifyScreenMarkStarted() {
            mMainHandler.post(new Runnable() {
                public void run() {
                    mMarkStarted = true;
                    // Permission is re-read at mark start, and marks from the previous session are
                    // dropped.
                    setMarkEnable(QualerexVideoMeeting.getInstance().isEnableOtherMark());
                    mAllMarkDatas.clear();
                    postInvalidate();
                }
            });
        }

        @Override
        public void notifyScreenMarkStopped() {
            mMainHandler.post(new Runnable() {
                public void run() {
                    mMarkStarted = false;
                    mAllMarkDatas.clear();
                    postInvalidate();
                }
            });
        }

        @Override
        public void enableOtherMark(final boolean bEnable) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setMarkEnable(bEnable);
                }
            });
        }

        @Override
        public void sendMarkData(final ScreenMarkData mkDat) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A mark from the meeting is appended and drawn on the next frame.
                    mAllMarkDatas.add(mkDat);
                    postInvalidate();
                }
            });
        }

        @Override
        public void sendAllMarkData(final ArrayList<ScreenMarkData> mkDatList) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAllMarkDatas.clear();
                    // The incoming list replaces local marks entirely, including strokes this view
                    // added itself.
                    mAllMarkDatas.addAll(mkDatList);
                    postInvalidate();
                }
            });
        }

        @Override
        public void clearAllMarks() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAllMarkDatas.clear();
                    postInvalidate();
                }
            });
        }
    };

    private void setScreenImage(Bitmap bitmap) {
        // True when there was no bitmap or the size changed; frames with the same dimensions keep
        // the current show rect and scale.
        boolean bNewDate = mScreenBitMap == null || !(bitmap.getWidth() == mScreenBitMap.getWidth() && bitmap.getHeight() == mScreenBitMap.getHeight());
        mScreenBitMap = bitmap;
        if (bNewDate) {
            resetShowRect();
            // After a size change, the meeting is asked for all mark data when it is in the marked
            // state.
            if (QualerexVideoMeeting.getInstance().isMarkedState())
                QualerexVideoMeeting.getInstance().getAllMarkData();
        }
        postInvalidate();
    }

    // The ordinal is the first byte of a mark's sequence; only JS_PEN is drawn.
    private enum JobType
    {
        JS_NULL,
        JS_PEN,
        JS_BOLDPEN,
        JS_LINE,
        JS_ARROWLINE,
        JS_RECT,
        JobType_BUTT
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background, bitmap and stored marks are redrawn only on a full redraw, not on a
        // marking-only pass.
        if (!mBRedrawMarking)
            canvas.drawColor(Color.BLACK);

        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        if (mScreenBitMap != null) {
            if (!mBRedrawMarking) {
                Rect showBmpRect = new Rect(0, 0, mScreenBitMap.getWidth(), mScreenBitMap.getHeight());
                canvas.drawBitmap(mScreenBitMap, showBmpRect, mShowRect, null);
            }

            // Marks are drawn only when a bitmap exists and marking has started.
            if (mMarkStarted) {
                if (!mBRedrawMarking)
                    drawAllMark(canvas);

                drawMarkingPath(canvas);
            }
        }
        super.onDraw(canvas);
    }

    private void drawMarkingPath(Canvas canvas) {
        if (canvas == null)
            return;

        // A path needs at least two points.
        if (mMarkingPath.size() <= 1)
            return;

        mPaint.setColor(Color.RED);
        Path path = new Path();
        PointF prePoint=null;
        for (PointF point : mMarkingPath) {
            float x = toViewCoordinate(mShowScale, mShowRect.left, point.x);
            float y = toViewCoordinate(mShowScale, mShowRect.top, point.y);
            // The first point uses moveTo; each later point uses the previous point as control and
            // the midpoint as end. For previous (10,10) and current (20,30) that gives control
            // (10,10) and end (15,20), which smooths the curve.
            if (prePoint==null)
                path.moveTo(x, y);
            else {
                float preX = toViewCoordinate(mShowScale, mShowRect.left, prePoint.x);
                float preY = toViewCoordinate(mShowScale, mShowRect.top, prePoint.y);
                path.quadTo(preX, preY,(x+preX)/2,
                        (y+preY)/2);
            }
            prePoint = point;
        }

        canvas.drawPath(path, mPaint);
    }

    // Points start after the 3-byte header, 4 bytes each, so point 2's x is at offset 11 and its
    // y, read by mousePosY, at 13.
    private float mousePosX(byte[] mousePosSeq, int posIndex) {
        int mouseX = byteArray2Int(mousePosSeq, 1+2+posIndex*4);
        return toViewCoordinate(mShowScale, mShowRect.left, mouseX);
    }

    private float mousePosY(byte[] mousePosSeq, int posIndex) {
        int mouseY = byteArray2Int(mousePosSeq, 1+2+2+posIndex*4);
        return toViewCoordinate(mShowScale, mShowRect.top, mouseY);
    }

    private int byteArray2Int(byte[] mousePosSeq, int startIdx) {
        int value = 0;
        // Big-endian unsigned 16 bits: bytes 0x01, 0x90 give 256 + 144 = 400, never negative.
        value +=  (mousePosSeq[startIdx] & 0xff) << 8;
        value += (mousePosSeq[startIdx+1] & 0xff);
        return value;
    }

    private void drawAllMark(Canvas canvas) {
        for (ScreenMarkData mkDat : mAllMarkDatas) {
            drawMark(canvas, mkDat);
        }
    }

    private void drawMark(Canvas canvas, ScreenMarkData md) {
        if (canvas == null)
            return;

        // At least the type byte and the 2-byte count must be present.
        if (md == null || md.mousePosSeq == null || md.mousePosSeq.length < 1+2)
            return;

        // The byte is signed, so values above 127 become negative and the range check rejects
        // them.
        int jobTypeIdx = md.mousePosSeq[0];
        JobType[] jobTypes = JobType.values();
        if (jobTypeIdx < 0 || jobTypeIdx >= jobTypes.length)
            return;

        JobType jobType = jobTypes[jobTypeIdx];
        mPaint.setColor(md.color);
        // Mark types other than JS_PEN are ignored.
        switch (jobType) {
            case JS_PEN:
                drawPenMark(canvas, mPaint, md);
                break;
        }
    }

    private void drawPenMark(Canvas canvas, Paint mPaint, ScreenMarkData md) {
        // The header count is capped by the bytes actually present: a 23-byte sequence holds at
        // most (23 - 3) / 4 = 5 points.
        int mousePosCount = byteArray2Int(md.mousePosSeq, 1);
        int maxPosCount = (md.mousePosSeq.length - (1+2)) / 4;
        if (mousePosCount > maxPosCount)
            mousePosCount = maxPosCount;
        if (mousePosCount <= 1)
            return;

        Path path = new Path();
        float x1 = -1;
        float y1 = -1;
        for (int i = 0; i < mousePosCount-1; i++) {
            float nx = mousePosX(md.mousePosSeq, i);
            float ny = mousePosY(md.mousePosSeq, i);
            // x1 starts at -1, so only the first pass takes moveTo; later view x values are at
            // least mShowRect.left, which is not negative.
            if (x1 < 0) {
                path.moveTo(nx, ny);
            }
            else {
                path.quadTo(x1, y1,(x1+nx)/2, (y1+ny)/2);
            }
            x1 = nx;
            y1 = ny;
        }

        canvas.drawPath(path, mPaint);
    }

    // Fits the bitmap inside the view using the smaller of the two ratios and centres it. For a
    // 1080x1920 view and a 1280x720 bitmap, fWScale = 0.84375 and fHScale ≈ 2.67. The else branch
    // gives h = 607, top = 656, bottom = 1263 and mShowScale = 0.84375.
    private void resetShowRect() {
        if (mScreenBitMap == null)
            return;

        float fWScale = (float) getWidth() / mScreenBitMap.getWidth();
        float fHScale = (float) getHeight() / mScreenBitMap.getHeight();
        mShowScale = 1;
        Rect showRect = new Rect(0, 0, getWidth(), getHeight());
        if (fWScale>=fHScale) {
            int w = (int)(mScreenBitMap.getWidth() *fHScale);
            showRect.left = (getWidth() - w) / 2;
            showRect.right = (getWidth() + w) / 2;
            mShowScale = fHScale;
        }else{
            int h = (int)(mScreenBitMap.getHeight() * fWScale);
            showRect.top = (getHeight() - h) / 2;
            showRect.bottom = (getHeight() + h) / 2;
            mShowScale = fWScale;
        }
        mShowRect = showRect;
        Log.d(TAG, "resetShowRect mShowScale:"+ mShowScale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the layout on resize; it does nothing until a bitmap exists.
        resetShowRect();
    }

    // Inverse of the touch mapping: with scale 0.5 and offset 100, bitmap x 400 maps to 300.
    private float toViewCoordinate(float scale, float posOffset, float markPos) {
        return markPos * scale + posOffset;
    }
}
