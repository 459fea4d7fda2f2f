/*
 * Gives the shared market board its page id, page type 14 and groups built from the global GJS
 * setting list.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 贵金属 board (page 801500, market page type 14): the shared board of PbHQMarketBoardFragment
 * over the 贵金属 markets.
 */
public class PbGuiJinShuFragment extends PbHQMarketBoardFragment {

    @Override
    protected int getBoardPagerId() {
        return 801500;
    }

    @Override
    protected int getHQPageType() {
        return 14;
    }

    @Override
    protected ArrayList<BoardGroup> buildGroups() {
        // Each configured market becomes one group bar entry, holding its menus' rows.
        return groupsFromMarkets(PbGlobalData.getInstance().getGJSsettingList());
    }
}
