/*
 * Keeps the rows of a quote table scrolling together. Whichever scroller receives touch events
 * records itself as the activity's touched view, and only that scroller forwards its offset
 * changes to the activity. Outside a PbBaseActivity context it acts as a plain horizontal
 * scroller.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Horizontal scroller of one quote row (or of the column header). The one the finger is on
 * becomes the host activity's mTouchView, and its scroll offset is handed to
 * PbBaseActivity.onScrollChanged, which moves every other registered row to the same offset.
 */
public class PbCHScrollView extends HorizontalScrollView {

    public PbCHScrollView(Context context) {
        super(context);
    }

    public PbCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getContext() instanceof PbBaseActivity) {
            ((PbBaseActivity) getContext()).mTouchView = this;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getContext() instanceof PbBaseActivity) {
            PbBaseActivity activity = (PbBaseActivity) getContext();
            // Rows that the activity moves to follow the touched one are not mTouchView, so they
            // do not feed their own offset changes back into another round of syncing.
            if (activity.mTouchView == this) {
                activity.onScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
