/*
 * Holds the settings of one quote-list column, and isEQuqla compares two columns on all seven
 * fields.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One column of a quote list header: name, field id, sub id, market, sort type ("0" none),
 * fixed / shown flags.
 */
public class PbMyTitleSetting implements Serializable {
    public String name = "";
    public String id = "";
    public String subID = "";
    public String market = "";
    public String sortType = "0";
    public boolean isFixed;
    public boolean isChecked;

    /**
     * Null-safe string equality: two nulls are equal, a null and a non-null are not, and
     * String.equals decides otherwise, so "" and null differ.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when every setting of the column is the same as in other. */
    public boolean isEQuqla(PbMyTitleSetting other) {
        if (other == null) {
            return false;
        }
        return same(name, other.name) && same(id, other.id) && same(subID, other.subID)
                && same(market, other.market) && same(sortType, other.sortType)
                && isFixed == other.isFixed && isChecked == other.isChecked;
    }
}
