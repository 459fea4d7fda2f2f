/*
 * Configures the shared market board for stock options by fixing its page id and header type and
 * by building its groups from the option markets listed in the main config.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 股票期权 board (page 801200, market page type 12): the shared board of PbHQMarketBoardFragment
 * over the 股票期权 markets.
 */
public class PbQiQuanFragment extends PbHQMarketBoardFragment {

    @Override
    protected int getBoardPagerId() {
        return 801200;
    }

    @Override
    protected int getHQPageType() {
        return 12;
    }

    @Override
    protected ArrayList<BoardGroup> buildGroups() {
        // The option markets come as a list of strings from the main config and are passed with
        // the fixed label 股票期权, while the other boards pass market setting lists.
        return groupsFromMarketIds(PbGlobalData.getInstance().getQQHQMarketFromMainCfg(), "股票期权");
    }
}
