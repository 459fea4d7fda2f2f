/*
 * Serializable menu holding a title, an index group code and a rule list that the constructor and
 * the setter both keep non-null.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A menu (tab) of a market group: title, index group code and the rules selecting its contracts.
 */
public class PbCUserMarketMenu implements Serializable {
    public String mTitle;
    public String mZsGroupCode;
    public ArrayList<PbCUserMarketMenuRule> mRules;

    public PbCUserMarketMenu(String title, String zsGroupCode, ArrayList<PbCUserMarketMenuRule> rules) {
        mTitle = title;
        mZsGroupCode = zsGroupCode;
        mRules = rules != null ? rules : new ArrayList<PbCUserMarketMenuRule>();
    }

    public void setUserMarketMenuRules(ArrayList<PbCUserMarketMenuRule> rules) {
        // The same replacement as in the constructor: null becomes a new empty list, and any other
        // list is stored by reference.
        mRules = rules != null ? rules : new ArrayList<PbCUserMarketMenuRule>();
    }
}
