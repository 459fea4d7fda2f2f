package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;

/** Test host of one market board (the main activity's market-tab contract, nothing else). */
public class BoardHostActivity extends PbBaseActivity implements PbOnHQFragmentListener {
    public int switchedTo = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        setContentView(content);
    }

    @Override
    public void switchHQFragment(int type) {
        switchedTo = type;
    }

    @Override
    public int getHQPage() {
        return 11;
    }

    @Override
    public void resetToPos() {
    }

    @Override
    public void clearHScrollView() {
        mHScrollViews.clear();
    }

    @Override
    public void addHScrollView(PbCHScrollView view) {
        mHScrollViews.add(view);
    }

    @Override
    public void addHViews(PbCHScrollView view, ListView listView) {
        mHScrollViews.add(view);
    }
}
