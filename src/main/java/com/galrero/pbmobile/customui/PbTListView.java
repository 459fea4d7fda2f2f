/*
 * Runs a small touch state machine in onTouchEvent. The list is in PULL while dragged less than
 * the threshold and in RELEASE beyond it. Letting go from RELEASE moves it to REFRESHING, which
 * lasts until onRefreshComplete returns it to DONE. The header TextView's height follows half the
 * drag distance, and every event is still passed to ListView so normal scrolling keeps working.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;

/**
 * Quote list with pull-to-refresh. A pull header is added as the list's header row, so data row i
 * sits at list position i + 1. Pulling the list down from its top past the threshold and letting
 * go calls OnRefreshListener.onRefresh; the page ends the refresh with onRefreshComplete.
 */
public class PbTListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * Drag distance in touch pixels needed to arm a refresh; the refreshing header uses half of
     * it, 40.
     */
    private static final int PULL_THRESHOLD = 80;

    private TextView mHeaderView;
    private OnRefreshListener mRefreshListener;
    private PbUIListener mUIListener;
    private int mState = STATE_DONE;
    /**
     * Y where the pull started, or -1 while no pull has started from the top of the list.
     */
    private float mStartY = -1;

    public PbTListView(Context context) {
        super(context);
        init(context);
    }

    public PbTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PbTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setPadding(0, 0, 0, 0);
        // A height of 1 instead of 0 keeps the header row in place but invisible.
        mHeaderView.setHeight(1);
        // Added as not selectable, so taps on the header do not count as item clicks.
        addHeaderView(mHeaderView, null, false);
        initPullViewColors();
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setPbUIListener(PbUIListener listener) {
        mUIListener = listener;
    }

    public PbUIListener getPbUIListener() {
        return mUIListener;
    }

    public void initPullViewColors() {
        // Call this again after a theme change, since the colour is only read here.
        mHeaderView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
    }

    /**
     * Clears the scroll listeners and row links other pages set on this list before it is reused.
     */
    public void removeAllRelatedListView() {
        setOnScrollListener(null);
    }

    private void showHeader(String text, int height) {
        mHeaderView.setText(text);
        // Clamped to at least 1 for the same reason as in init.
        mHeaderView.setHeight(Math.max(1, height));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only start from a list scrolled to its first position.
                mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_REFRESHING) {
                    break;
                }
                // If the gesture began with the list scrolled down, the pull starts at the point
                // where the list reaches its top.
                if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                    mStartY = ev.getY();
                }
                if (mStartY >= 0) {
                    float dy = ev.getY() - mStartY;
                    // Trace: a start at y 200 with the finger at 300 gives dy 100, RELEASE and a
                    // 50-pixel header; the finger at 240 gives dy 40, PULL and a 20-pixel header.
                    // Moves that are not downward change nothing.
                    if (dy > PULL_THRESHOLD) {
                        mState = STATE_RELEASE;
                        showHeader("松开刷新", (int) (dy / 2));
                    } else if (dy > 0) {
                        mState = STATE_PULL;
                        showHeader("下拉刷新", (int) (dy / 2));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an armed pull refreshes; a short pull collapses the header again.
                if (mState == STATE_RELEASE) {
                    mState = STATE_REFRESHING;
                    showHeader("正在刷新...", PULL_THRESHOLD / 2);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                } else if (mState == STATE_PULL) {
                    onRefreshComplete();
                }
                mStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The page must call this after loading, or the list stays in REFRESHING and ignores further
     * pulls.
     */
    public void onRefreshComplete() {
        mState = STATE_DONE;
        showHeader("", 1);
    }
}
