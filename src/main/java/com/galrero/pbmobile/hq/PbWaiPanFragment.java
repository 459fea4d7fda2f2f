/*
 * Configures the shared market board for foreign markets by fixing its page id and header type and
 * by building its groups from the foreign market setting list.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 外盘 board (page 801700, market page type 18): the shared board of PbHQMarketBoardFragment
 * over the 外盘 markets.
 */
public class PbWaiPanFragment extends PbHQMarketBoardFragment {

    @Override
    protected int getBoardPagerId() {
        return 801700;
    }

    @Override
    protected int getHQPageType() {
        // 18 is the page type for which PbTOfferHQRightListAdapter.getTitleSettings picks the
        // foreign header setting.
        return 18;
    }

    @Override
    protected ArrayList<BoardGroup> buildGroups() {
        return groupsFromMarkets(PbGlobalData.getInstance().getWPsettingList());
    }
}
