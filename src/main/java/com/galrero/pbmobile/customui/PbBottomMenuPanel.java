/*
 * Horizontal tab bar built once in the constructor, with one equally weighted image button per
 * navigator item in list order, so a button's index is its item's index. At most one button is
 * checked, tracked by mCheckedIndex. Checking a button puts the old one back on its normal
 * drawable and the new one on its selected drawable. Taps notify the callback after checking,
 * while the programmatic check methods do not.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * The bottom tab bar of the main tab hosts: one button per navigator item, its icon found by the
 * drawable names mImgNormal / mImgSelected. A tap checks the button and tells the host through
 * BottomPanelCallback.
 */
public class PbBottomMenuPanel extends LinearLayout {

    public interface BottomPanelCallback {
        void onBottomPanelClick(PbMainNavigatorItem item);
    }

    private final ArrayList<PbMainNavigatorItem> mItems;
    private final ArrayList<ImageView> mButtons = new ArrayList<ImageView>();
    private BottomPanelCallback mCallback;
    /**
     * -1 means no button has been checked yet.
     */
    private int mCheckedIndex = -1;

    public PbBottomMenuPanel(Context context, AttributeSet attrs, ArrayList<PbMainNavigatorItem> items) {
        super(context, attrs);
        // A null item list gives an empty bar instead of failing.
        mItems = items != null ? items : new ArrayList<PbMainNavigatorItem>();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < mItems.size(); i++) {
            // A final copy of the loop index, for use inside the click listener.
            final int index = i;
            ImageView button = new ImageView(context);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Zero width with weight 1 splits the bar's width evenly among the buttons.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(button, lp);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PbMainNavigatorItem item = mItems.get(index);
                    // A tab that only jumps (back, second-level host) does not stay checked; the
                    // host re-checks the page it shows.
                    setChecked(index);
                    if (mCallback != null) {
                        mCallback.onBottomPanelClick(item);
                    }
                }
            });
            mButtons.add(button);
            // Every button starts on its normal image; nothing is checked until a check method
            // runs.
            setButtonImage(i, false);
        }
        updateBackgroundColor();
    }

    public void setBottomCallback(BottomPanelCallback callback) {
        mCallback = callback;
    }

    /** Checks the button at index without telling the host. */
    public void defaultBtnChecked(int index) {
        setChecked(index);
    }

    /** Checks the button of the tab whose page id is pageId; other ids leave the bar as it is. */
    public void setBtnChecked(int pageId) {
        for (int i = 0; i < mItems.size(); i++) {
            // If two items share a page id, the first one wins.
            if (mItems.get(i).mPageId == pageId) {
                setChecked(i);
                return;
            }
        }
    }

    public int getCheckedIndex() {
        return mCheckedIndex;
    }

    public void updateBackgroundColor() {
        // The theme colour is read at call time, so this must be called again after a theme
        // change.
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
    }

    private void setChecked(int index) {
        // An out-of-range index is ignored and the current selection stays.
        if (index < 0 || index >= mButtons.size()) {
            return;
        }
        if (mCheckedIndex >= 0 && mCheckedIndex < mButtons.size()) {
            setButtonImage(mCheckedIndex, false);
        }
        mCheckedIndex = index;
        setButtonImage(index, true);
    }

    private void setButtonImage(int index, boolean selected) {
        PbMainNavigatorItem item = mItems.get(index);
        ImageView button = mButtons.get(index);
        String name = selected ? item.mImgSelected : item.mImgNormal;
        button.setSelected(selected);
        // The selected state is set even without a drawable name, so state-based drawables still
        // follow it.
        if (name == null || name.isEmpty()) {
            return;
        }
        // Resolves the drawable by name at runtime; an unknown name returns 0 and leaves the
        // current image in place.
        int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (resId != 0) {
            button.setImageResource(resId);
        }
    }
}
