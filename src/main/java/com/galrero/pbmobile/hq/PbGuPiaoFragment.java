/*
 * Gives the shared market board its page id, page type 10 and groups built from the global stock
 * setting list.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 股票 board (page 801100, market page type 10): the shared board of PbHQMarketBoardFragment
 * over the 股票 markets.
 */
public class PbGuPiaoFragment extends PbHQMarketBoardFragment {

    @Override
    protected int getBoardPagerId() {
        return 801100;
    }

    @Override
    protected int getHQPageType() {
        return 10;
    }

    @Override
    protected ArrayList<BoardGroup> buildGroups() {
        // Each configured market becomes one group bar entry, holding its menus' rows.
        return groupsFromMarkets(PbGlobalData.getInstance().getGPsettingList());
    }
}
