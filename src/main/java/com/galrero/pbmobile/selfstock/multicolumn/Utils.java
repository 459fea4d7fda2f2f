/*
 * Null-tolerant emptiness check for lists, so callers need no separate null test.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import java.util.List;

/**
 * Small helpers of the multi-column watchlist.
 */
public class Utils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
