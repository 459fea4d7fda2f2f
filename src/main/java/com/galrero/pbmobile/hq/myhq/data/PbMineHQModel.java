/*
 * Plain data holder for one My quotes tab. Its public fields are read directly by the data
 * manager, the setting page and the tab adapter.
 */
package com.galrero.pbmobile.hq.myhq.data;

/**
 * One My-quotes tab: a market of one board type. hqType: 0 stocks, 1 futures, 2 stock options,
 * 3 foreign futures, 4 spot, 5 precious metals, 7 futures options. footer marks the trailing
 * "add" entry of the tab strip.
 */
public class PbMineHQModel {
    /**
     * Id equals hqType*1000 plus the market's index, as built by PbMineHQDataManager.
     */
    public int id;
    public int hqType;
    public String name;
    public boolean footer;

    public PbMineHQModel() {
    }

    public PbMineHQModel(int id, int hqType, String name) {
        this.id = id;
        this.hqType = hqType;
        this.name = name;
    }
}
