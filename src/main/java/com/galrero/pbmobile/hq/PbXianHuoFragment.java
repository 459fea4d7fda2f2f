/*
 * Configures the shared market board for spot markets by fixing its page id and header type and by
 * building its groups from the spot market setting list.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 现货 board (page 801400, market page type 13): the shared board of PbHQMarketBoardFragment
 * over the 现货 markets.
 */
public class PbXianHuoFragment extends PbHQMarketBoardFragment {

    @Override
    protected int getBoardPagerId() {
        return 801400;
    }

    @Override
    protected int getHQPageType() {
        // 13 is the page type for which PbTOfferHQRightListAdapter.getTitleSettings picks the spot
        // header setting.
        return 13;
    }

    @Override
    protected ArrayList<BoardGroup> buildGroups() {
        return groupsFromMarkets(PbGlobalData.getInstance().getXHsettingList());
    }
}
