/*
 * Called by the boards of the hq package. The header picker passes an id from sHQIds to
 * switchHQFragment and looks up getHQPage() in the same list. Each board also registers its header
 * and row scroll views with the host.
 */
package com.galrero.pbmobile.home;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * The market tab's host: switches the market board by type and keeps the horizontally scrolling
 * quote rows of a board at one offset.
 */
public interface PbOnHQFragmentListener {
    void switchHQFragment(int pageNewType);

    int getHQPage();

    void onScrollChanged(int l, int t, int oldl, int oldt);

    void resetToPos();

    void clearHScrollView();

    void addHScrollView(PbCHScrollView hScrollView);

    void addHViews(PbCHScrollView hScrollView, ListView listView);
}
