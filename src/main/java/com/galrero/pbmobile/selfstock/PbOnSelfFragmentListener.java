/*
 * Callbacks through which the watchlist list registers its row scroll views and list with the
 * host, and asks it to clear them or reset them to the shared offset.
 */
package com.galrero.pbmobile.selfstock;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/** The watchlist's host: keeps the horizontally scrolling watchlist rows at one offset. */
public interface PbOnSelfFragmentListener {
    void clearSelfHScrollView();

    void addSelfHScrollView(PbCHScrollView hScrollView);

    void addSelfHViews(PbCHScrollView hScrollView, ListView listView);

    void resetToPosSelf();
}
