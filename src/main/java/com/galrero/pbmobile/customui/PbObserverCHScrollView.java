/*
 * Adds scroll-state tracking to the synced row scroller. Move events mark touch scrolling; a lift
 * or cancel marks a fling and starts a check every 50 ms. The view is declared idle once scrollX
 * is unchanged between two checks, and the stop and the edge reached are then reported. Every
 * offset change also reports the edge, so the listener gets edge calls many times per gesture.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row scroller that also tells a listener about its scroll state (touching, flinging, idle) and
 * which edge it reached, so pages can hold back quote pushes while rows move and update their
 * left/right arrows.
 */
public class PbObserverCHScrollView extends PbCHScrollView {

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollViewListener {
        void onScrollToRightEdge();

        void onScrollToLeftEdge();

        void onScrollToMiddle();

        void onScrollChanged(ScrollType scrollType);

        void onScrollStoped();
    }

    private static final int CHECK_DELAY = 50;
    private ScrollViewListener mListener;
    /**
     * Changed only through setScrollType, which notifies only on a real change of state.
     */
    private ScrollType mScrollType = ScrollType.IDLE;
    /**
     * scrollX at the previous check, which mIdleCheck compares against.
     */
    private int mLastX = -1;
    /**
     * Bound to the main looper, so the checks and listener calls run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            // For example, scrollX 120 at lift and 180 after 50 ms reschedules the check; 180
            // again 50 ms later counts as idle.
            if (getScrollX() == mLastX) {
                setScrollType(ScrollType.IDLE);
                if (mListener != null) {
                    mListener.onScrollStoped();
                }
                notifyEdge();
            } else {
                mLastX = getScrollX();
                mHandler.postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public PbObserverCHScrollView(Context context) {
        super(context);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollStopListner(ScrollViewListener listener) {
        mListener = listener;
    }

    private void setScrollType(ScrollType type) {
        if (mScrollType != type) {
            mScrollType = type;
            if (mListener != null) {
                mListener.onScrollChanged(type);
            }
        }
    }

    private void notifyEdge() {
        if (mListener == null) {
            return;
        }
        View child = getChildAt(0);
        // The farthest scroll is the child width minus the view width, never below 0; a 900 px
        // child in a 360 px view gives 540.
        int maxX = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
        // Content narrower than the view gives maxX 0, and scrollX 0 reports the left edge.
        if (getScrollX() <= 0) {
            mListener.onScrollToLeftEdge();
        } else if (getScrollX() >= maxX) {
            mListener.onScrollToRightEdge();
        } else {
            mListener.onScrollToMiddle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setScrollType(ScrollType.TOUCH_SCROLL);
                // Cancels an idle check still pending from an earlier fling, so a new touch is not
                // reported as idle.
                mHandler.removeCallbacks(mIdleCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollType(ScrollType.FLING);
                mLastX = getScrollX();
                mHandler.postDelayed(mIdleCheck, CHECK_DELAY);
                break;
            default:
                break;
        }
        // The base class still records this scroller as the touched view.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyEdge();
    }
}
