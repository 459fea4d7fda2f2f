/*
 * Serializable value object for a market group, built through its constructor and read through
 * public fields or getMarketMenuList.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A market group of the market XML (PbQiHuoMarket.xml ...): name, ids, icons and its menus.
 */
public class PbCUserMarket implements Serializable {
    public String mName;
    public String mIds;
    public String mId1;
    public String mId2;
    public String mId3;
    public String mCd;
    public String NormalIcon = "";
    public String PressIcon = "";
    public ArrayList<PbCUserMarketMenu> marketMenuList;

    public PbCUserMarket(String name, String ids, String id1, String id2, String id3, String cd,
                         ArrayList<PbCUserMarketMenu> menuList) {
        mName = name;
        mIds = ids;
        mId1 = id1;
        mId2 = id2;
        mId3 = id3;
        mCd = cd;
        // A null menu list becomes an empty list, so getMarketMenuList returns a list callers can
        // iterate without a null check unless the public field is reassigned.
        marketMenuList = menuList != null ? menuList : new ArrayList<PbCUserMarketMenu>();
    }

    public ArrayList<PbCUserMarketMenu> getMarketMenuList() {
        return marketMenuList;
    }
}
