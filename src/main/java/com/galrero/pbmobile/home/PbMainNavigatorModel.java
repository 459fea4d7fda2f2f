/*
 * Describes one navigator level: its level number, its default tab index and its tabs.
 * getDefaultItemPagerId picks the page id to show first.
 */
package com.galrero.pbmobile.home;

import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

public class PbMainNavigatorModel {
    public int mLevel;
    public int mDefaultItemIndex;

    private ArrayList<PbMainNavigatorItem> mNavMenuList;

    public PbMainNavigatorModel(){
        mLevel = 0;
        mDefaultItemIndex = 0;
        mNavMenuList = new ArrayList<PbMainNavigatorItem>();
    }

    /**
     * A valid mDefaultItemIndex picks its own item; otherwise level 0 uses item 0 and any other
     * level uses item 1, so the list must then hold enough items. With three items, index 5 and
     * level 1, the result is item 1's page id.
     */
    public int getDefaultItemPagerId(){
        if (mNavMenuList == null){
            return -1;
        }

        if ((mDefaultItemIndex >= 0) && (mDefaultItemIndex < mNavMenuList.size())){
            return mNavMenuList.get(mDefaultItemIndex).mPageId;
        }

        if (mLevel == 0){
            return mNavMenuList.get(0).mPageId;
        }

        return mNavMenuList.get(1).mPageId;
    }

    public ArrayList<PbMainNavigatorItem> getNavMenuList() {
        return mNavMenuList;
    }

    /**
     * Copies the entries into the model's own list; null or empty input keeps the current tabs.
     */
    public void setNavMenuList(ArrayList<PbMainNavigatorItem> list) {
        if ((list != null) && (list.size() > 0)){
            mNavMenuList.clear();
            mNavMenuList.addAll(list);
        }
    }
}
