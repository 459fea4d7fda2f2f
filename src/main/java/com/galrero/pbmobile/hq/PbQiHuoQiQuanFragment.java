/*
 * Configures the shared market board fragment with pager id 801310 and page type 20, and builds
 * its groups from the futures-option market ids in the main config, passing the 期货期权 label along.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 期货期权 board (page 801310, market page type 20): the shared board of PbHQMarketBoardFragment
 * over the 期货期权 markets.
 */
public class PbQiHuoQiQuanFragment extends PbHQMarketBoardFragment {

    @Override
    protected int getBoardPagerId() {
        return 801310;
    }

    @Override
    protected int getHQPageType() {
        return 20;
    }

    @Override
    protected ArrayList<BoardGroup> buildGroups() {
        return groupsFromMarketIds(PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg(), "期货期权");
    }
}
