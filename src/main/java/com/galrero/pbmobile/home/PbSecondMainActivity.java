/*
 * Sets up the secondary main screen for navigator level 1. It builds the tab list from global
 * configuration or a built-in set, chooses the starting tab, registers the result as a level-1
 * model in PbMainNavgatorManager, and fills the bottom menu panel from the same list. onPreCreated
 * runs these in a fixed order, because the panel needs mNavMenuList and mDefaultItemIndex already
 * set. It then reads the target page info and applies theme colours to the HQ connection-state
 * bar. On destroy it closes the HQ connection through PbActivityStack.
 */
package com.galrero.pbmobile.home;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSecondMainActivity extends PbBaseMainActivity{
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout is set first because the panel and colour steps look up views in it.
        setContentView(R.layout.pb_activity_main_second);
        setGotoLoginTypeForHQ();
        setGotoLoginTypeFromHolding();

        // 从其他页面跳转回来的判断
        getGotoPageInfo();
        updatePageName();
    }

    private void updatePageName() {
        // Colours are given as theme keys: the connection bar's background, both of its divider
        // lines and its text are set.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_hq_connect_state, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_hq_connect_state_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_hq_connect_state_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_hq_connect_state, "c_1_10");
    }

    /**
     * Copies the level-1 navigator items configured in PbGlobalData; when there are none, five
     * built-in tabs are used with page ids 900001, 803000, 801000, 902000 and 805001.
     */
    private void setGotoLoginTypeForHQ() {
        mNavMenuList = new ArrayList<PbMainNavigatorItem>();
        PbMainNavigator mainNavigator = PbGlobalData.getInstance().getAppNavigatorByLevel(1);
        if (mainNavigator != null) {
            if (mainNavigator.mNavigatorArray != null) {
                mNavMenuList.addAll(mainNavigator.mNavigatorArray);
            }
        }

        if (mNavMenuList.isEmpty()) {
            PbMainNavigatorItem homeItem = new PbMainNavigatorItem();
            {
                homeItem.mPageId = 900001;
                homeItem.mJumpType = 0;
                homeItem.mImgNormal = "pb_tab_shouye_unselect";
                homeItem.mImgSelected = "pb_tab_shouye_select";
            }
            mNavMenuList.add(homeItem);
            PbMainNavigatorItem myitem = new PbMainNavigatorItem();
            {
                myitem.mPageId = 803000;
                myitem.mJumpType = 0;
                myitem.mImgNormal = "pb_tab_zixuan_unselect";
                myitem.mImgSelected = "pb_tab_zixuan_select";
            }
            mNavMenuList.add(myitem);

            PbMainNavigatorItem hqitem = new PbMainNavigatorItem();
            {
                hqitem.mPageId = 801000;
                hqitem.mJumpType = 0;
                hqitem.mImgNormal = "pb_tab_hangqing_unselect";
                hqitem.mImgSelected = "pb_tab_hangqing_select";
            }
            mNavMenuList.add(hqitem);

            PbMainNavigatorItem tradeitem = new PbMainNavigatorItem();
            {
                tradeitem.mPageId = 902000;
                tradeitem.mJumpType = 0;
                tradeitem.mImgNormal = "pb_tab_jiaoyi_unselect";
                tradeitem.mImgSelected = "pb_tab_jiaoyi_select";
            }
            mNavMenuList.add(tradeitem);
            PbMainNavigatorItem user = new PbMainNavigatorItem();
            {
                user.mPageId = 805001;
                user.mJumpType = 0;
                user.mImgNormal = "pb_tab_myself_unselect";
                user.mImgSelected = "pb_tab_myself_select";
            }
            mNavMenuList.add(user);
        }
        // The configured default index is used when it is in range. With no configuration the same
        // 1-or-0 fallback applies, so with the five built-in tabs the start page is 803000.
        if (mainNavigator != null) {
            mDefaultItemIndex = mainNavigator.mDefaultItem;
            if ((mDefaultItemIndex >= 0) && (mDefaultItemIndex < mNavMenuList.size())) {
                mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
            } else {
                // An invalid configured default falls back to index 1, the watchlist tab in the
                // built-in set, or to index 0 when there is only one tab.
                mDefaultItemIndex = mNavMenuList.size() > 1 ? 1 : 0;
                mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
            }
        } else {
            mDefaultItemIndex = mNavMenuList.size() > 1 ? 1 : 0;
            mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
        }
        // Page 600001 is never the start page while another tab exists: the first tab with a
        // different id replaces it. For tabs [600001, 801000] with default 0, the loop skips index
        // 0 and picks index 1, page 801000; if every tab is 600001 the choice stays.
        if (mCurrentPageID == 600001) {
            for (int i = 0; i < mNavMenuList.size(); i++) {
                if (mNavMenuList.get(i).mPageId != 600001) {
                    mDefaultItemIndex = i;
                    mCurrentPageID = mNavMenuList.get(i).mPageId;
                    break;
                }
            }
        }

        // Each call appends another level-1 model to the shared list, and getNavigatorModelByLevel
        // returns the earliest one with that level.
        PbMainNavigatorModel navigatormodel = new PbMainNavigatorModel();
        navigatormodel.mDefaultItemIndex = mDefaultItemIndex;
        navigatormodel.mLevel = 1;
        navigatormodel.setNavMenuList(mNavMenuList);
        PbMainNavgatorManager.getInstance().mNavigatorModelList.add(navigatormodel);
    }

    private void setGotoLoginTypeFromHolding() {
        // Builds the bottom menu panel from mNavMenuList inside the bottom layout, with this
        // activity as its callback, and binds the connection-state layout to mConnectStateLayout.
        mllayout_bottompanel = (LinearLayout) findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPbBottomMenuPanel = new PbBottomMenuPanel(mContext, null, mNavMenuList);
        mllayout_bottompanel.addView(mPbBottomMenuPanel, bottomParams);
        mPbBottomMenuPanel.setBottomCallback(this);
        // The panel checks the button at mDefaultItemIndex.
        mPbBottomMenuPanel.defaultBtnChecked(mDefaultItemIndex);

        mConnectStateLayout = (RelativeLayout) findViewById(R.id.rl_hq_connect_state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The HQ connection is closed after the base teardown, so it lives as long as this screen.
        PbActivityStack.getInstance().closeHQConnection();
    }
}
