/*
 * Reorders list rows by dragging. A drag starts on touch-down, from either onInterceptTouchEvent
 * or onTouchEvent, through startDrag. That only succeeds when the touch lies inside the row's
 * visible drag_handle; it then records the start position and dims the row. While mFromPos holds a
 * position, onTouchEvent consumes every event and tracks the row under the finger. On touch-up it
 * calls stopDrag and then gives the DropListener both positions, with header rows subtracted.
 * mFromPos == INVALID_POSITION is the shared "no drag" state that both touch methods check.
 */
package com.galrero.pbmobile.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.R;

/**
 * A ListView whose rows can be dragged by their handle (the row view with id drag_handle): a touch
 * that starts on a visible handle picks the row up, and lifting the finger over another row hands
 * both positions to the DropListener, which reorders the data. Removal by gesture is off, as in
 * the drag-sort list it follows; the RemoveListener is kept for it.
 */
public class PbDragSortListView extends ListView {

    /**
     * Receives from and to as adapter positions, with header rows already subtracted; the list
     * never moves its own data, so the implementer must reorder it.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private boolean mDragEnabled = true;
    /**
     * Flat list position where the drag began, header rows included; INVALID_POSITION means no
     * drag is in progress.
     */
    private int mFromPos = INVALID_POSITION;
    /**
     * Last row the finger was over; it keeps its value while the finger is over no row, such as a
     * gap or the space below the last item.
     */
    private int mToPos = INVALID_POSITION;
    private View mDragView;

    public PbDragSortListView(Context context) {
        super(context);
    }

    public PbDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbDragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the touch-down here lets the list own the whole gesture before a child row can
        // take it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDragEnabled && startDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag in progress, a touch-down on a handle may still start one; any other event
        // gets the normal scroll and click handling.
        if (mFromPos == INVALID_POSITION) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDragEnabled && startDrag(ev)) {
                return true;
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (pos != INVALID_POSITION) {
                    mToPos = pos;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (pos != INVALID_POSITION) {
                    mToPos = pos;
                }
                // With one header row, a drag from flat position 3 to flat position 5 gives
                // drop(2, 4).
                int from = mFromPos - getHeaderViewsCount();
                int to = mToPos - getHeaderViewsCount();
                // The drag state is reset and the row's alpha restored before the listener runs,
                // so this happens even if the listener changes the data.
                stopDrag();
                // to >= 0 drops nothing onto header rows; from is never negative, because
                // startDrag refuses header positions.
                if (mDropListener != null && to >= 0) {
                    mDropListener.drop(from, to);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        // Every event is consumed while dragging, so the list does not scroll under the finger.
        return true;
    }

    /**
     * Picks up the row under the touch when the touch lies on its visible drag handle.
     */
    private boolean startDrag(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int pos = pointToPosition(x, y);
        if (pos == INVALID_POSITION || pos < getHeaderViewsCount()) {
            return false;
        }
        // getChildAt takes an index among the visible children, so the flat position is offset by
        // the first visible one.
        View item = getChildAt(pos - getFirstVisiblePosition());
        if (item == null) {
            return false;
        }
        View handle = item.findViewById(R.id.drag_handle);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        int left = 0;
        int top = 0;
        // Adds up offsets from the handle through its parents to the row, which gives the handle's
        // top-left corner in row coordinates.
        for (View v = handle; v != item && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        // Example: a row with top 200 and a handle with top 10 and height 40; a touch at y 230
        // gives iy 30, which lies inside 10 to 50.
        int ix = x - item.getLeft();
        int iy = y - item.getTop();
        if (ix < left || ix >= left + handle.getWidth() || iy < top || iy >= top + handle.getHeight()) {
            return false;
        }
        mFromPos = pos;
        mToPos = pos;
        mDragView = item;
        mDragView.setAlpha(0.5f);
        return true;
    }

    private void stopDrag() {
        if (mDragView != null) {
            mDragView.setAlpha(1f);
        }
        mDragView = null;
        mFromPos = INVALID_POSITION;
        mToPos = INVALID_POSITION;
    }
}
