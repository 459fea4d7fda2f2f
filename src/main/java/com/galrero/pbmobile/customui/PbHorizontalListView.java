/*
 * Horizontal scroller holding one LinearLayout whose children match the adapter's items one to one
 * by position. A data-set observer on the adapter rebuilds the children on every change, passing
 * the existing child at each position back as the reusable view. Taps go through performItemClick,
 * which code can also call to select an item directly.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A one-row horizontal strip of adapter views (market groups, My-quotes tabs). It rebuilds its
 * children whenever the adapter reports a change; a tap calls the OnItemClickListener with the
 * tapped position (the AdapterView argument is null).
 */
public class PbHorizontalListView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private BaseAdapter mAdapter;
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * A single observer instance, so exactly the registered object can be unregistered when the
     * adapter is replaced.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public PbHorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public PbHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        // Detaches from the old adapter so its later changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Tap on the item at position, as a user would.
     */
    public void performItemClick(int position) {
        // Ignores a missing listener or adapter and any out-of-range position; the view argument
        // is the child at that position.
        if (mItemClickListener != null && mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
            mItemClickListener.onItemClick(null, mContainer.getChildAt(position), position, mAdapter.getItemId(position));
        }
    }

    private void rebuild() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
            // If the adapter returns a different view than the one offered, that view replaces the
            // old child at the same index.
            View view = mAdapter.getView(i, old, mContainer);
            if (view != old) {
                if (old != null) {
                    mContainer.removeViewAt(i);
                }
                mContainer.addView(view, i);
            }
            final int position = i;
            // The listener is set again on every rebuild, so each child reports its current
            // position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(position);
                }
            });
        }
        // Drops leftover children when the count shrinks; going from 5 items to 3 removes the last
        // two.
        while (mContainer.getChildCount() > count) {
            mContainer.removeViewAt(mContainer.getChildCount() - 1);
        }
    }

    /**
     * Scrolls so the item at index is the first one in view.
     */
    public void scrollToIndex(final int index) {
        // Posted so it runs after layout, when children have their left positions; the base
        // scroller clamps at the end, so items near the end may not reach the left edge.
        post(new Runnable() {
            @Override
            public void run() {
                if (index >= 0 && index < mContainer.getChildCount()) {
                    smoothScrollTo(mContainer.getChildAt(index).getLeft(), 0);
                }
            }
        });
    }
}
