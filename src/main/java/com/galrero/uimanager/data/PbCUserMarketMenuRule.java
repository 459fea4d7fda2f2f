/*
 * Serializable rule with value equality over its four string fields; equals and hashCode read the
 * same fields, so rules work in contains() checks and as keys in hash-based collections.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A rule of a market menu: category, group code, market id and '|' separated codes. Two rules are
 * equal when all four agree (lists of rules are de-duplicated with contains()).
 */
public class PbCUserMarketMenuRule implements Serializable {
    public String mCategory;
    public String mGroupCode;
    public String mMarketID;
    public String mCode;

    public PbCUserMarketMenuRule(String category, String groupCode, String marketId, String code) {
        mCategory = category;
        mGroupCode = groupCode;
        mMarketID = marketId;
        mCode = code;
    }

    private static boolean same(String a, String b) {
        // Null-aware comparison: two nulls are equal, and a null and a non-null string are not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PbCUserMarketMenuRule)) {
            return false;
        }
        PbCUserMarketMenuRule r = (PbCUserMarketMenuRule) o;
        return same(mCategory, r.mCategory) && same(mGroupCode, r.mGroupCode)
                && same(mMarketID, r.mMarketID) && same(mCode, r.mCode);
    }

    @Override
    public int hashCode() {
        int h = 17;
        // Combines the four fields in a fixed order with the 17/31 scheme, a null field adding 0;
        // because the fields are public, a rule must stay unchanged while it sits in a hash set or
        // map.
        for (String s : new String[]{mCategory, mGroupCode, mMarketID, mCode}) {
            h = h * 31 + (s == null ? 0 : s.hashCode());
        }
        return h;
    }
}
