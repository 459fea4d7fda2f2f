/*
 * Owns the notice dialog's views and its data. setNotificationMap copies the map's values into
 * beans. The PagerAdapter draws one page per bean. updateDialogContent refreshes the pages, the
 * n/m indicator and the window-height callback together. A page swipe refreshes only the
 * indicator. The buttons are public fields, so callers attach their own click handling.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbNotificationDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Views of the notice dialog: one page per notice (title and text) in a ViewPager, a "n/m"
 * indicator when there are several, and two buttons.
 */
public class PbDialogViewHolder {

    public interface OnButtonClickedListener {
        void onLeftClicked(View view, PbNotificationDialog dialog);

        void onRightClicked(View view, PbNotificationDialog dialog);
    }

    /**
     * Told whether the page indicator is shown, so the window can make room for it.
     */
    public interface AdjustWindowHeightAfterViewPagerIndicatorIsSet {
        void adjustWindowHeight(boolean needAdjust);
    }

    public View mRootView;
    public TextView btnLeft;
    public TextView btnRight;
    private ViewPager viewPager;
    private TextView tvIndicator;
    private final Context context;
    /**
     * The adapter's backing list. It is cleared and refilled in place, so the adapter always sees
     * the same list.
     */
    private final ArrayList<PbNotificationBean> beans = new ArrayList<>();
    private final NoticePagerAdapter adapter = new NoticePagerAdapter();
    private AdjustWindowHeightAfterViewPagerIndicatorIsSet adjustListener;

    public PbDialogViewHolder(Context context) {
        this.context = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.pb_ytz_notification_dialog, null);
        viewPager = (ViewPager) mRootView.findViewById(R.id.vp_ytz_notification);
        tvIndicator = (TextView) mRootView.findViewById(R.id.tv_ytz_indicator);
        btnLeft = (TextView) mRootView.findViewById(R.id.btn_ytz_left);
        btnRight = (TextView) mRootView.findViewById(R.id.btn_ytz_right);
        viewPager.setAdapter(adapter);
        // The indicator follows the current page; swiping to the second of three notices shows
        // 2/3.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setAdjustWindowHeightAfterViewPagerIndicatorListener(AdjustWindowHeightAfterViewPagerIndicatorIsSet listener) {
        this.adjustListener = listener;
    }

    /**
     * A null map gives an empty list: zero pages, the indicator hidden, and
     * adjustWindowHeight(false).
     */
    public void setNotificationMap(LinkedHashMap<Long, PbNotificationBean> notificationMap) {
        beans.clear();
        if (notificationMap != null) {
            // LinkedHashMap values keep insertion order, so pages appear in the order the notices
            // were put into the map.
            beans.addAll(notificationMap.values());
        }
        updateDialogContent();
    }

    public void updateDialogContent() {
        // Together with getItemPosition returning POSITION_NONE, this makes the ViewPager drop and
        // rebuild every page, so new texts show.
        adapter.notifyDataSetChanged();
        updateIndicator();
        if (adjustListener != null) {
            // True only with two or more notices, the same condition that shows the indicator.
            adjustListener.adjustWindowHeight(beans.size() > 1);
        }
    }

    public void setButtonsShown(boolean showLeft, boolean showRight) {
        btnLeft.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        btnRight.setVisibility(showRight ? View.VISIBLE : View.GONE);
    }

    public void setButtonsAppearance(boolean showLeft, String leftText, boolean showRight, String rightText) {
        setButtonsShown(showLeft, showRight);
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
    }

    private void updateIndicator() {
        if (beans.size() > 1) {
            tvIndicator.setVisibility(View.VISIBLE);
            // getCurrentItem is zero-based, hence the +1: the first of four pages shows 1/4.
            tvIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + beans.size());
        } else {
            tvIndicator.setVisibility(View.GONE);
        }
    }

    private class NoticePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is itself the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated against the container with attachToRoot false, so the container's layout
            // params apply, then added by hand below.
            View page = LayoutInflater.from(context).inflate(R.layout.pb_ytz_notification_page, container, false);
            PbNotificationBean bean = beans.get(position);
            ((TextView) page.findViewById(R.id.tv_ytz_title)).setText(bean.title);
            ((TextView) page.findViewById(R.id.tv_ytz_content)).setText(bean.content);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed. Without this, pages kept after notifyDataSetChanged
            // would still show the old title and text.
            return POSITION_NONE;
        }
    }
}
