/*
 * Static checks on codes and arrays read from suitability replies. Each code check is true only
 * for the exact string "1", and isEmpty is true only for a null or empty array.
 */
package com.galrero.pbmobile.trade.eligibility;

import net.minidev.json.JSONArray;

/**
 * Helpers of the suitability flow (PbEligibilityManager) and the trade pages that read its
 * answers.
 */
public class Utils {

    /** Quit code (field 957 of the 20001 evaluation): "1" logs out an investor who will not be evaluated. */
    public static boolean forceQuit(String quitCode) {
        // A null or any other code returns false, so no logout is asked for.
        return "1".equals(quitCode);
    }

    /**
     * Cross-level agreement code (field 976 of the 20001 evaluation): "1" asks for the risk levels
     * (20007) and the investor's confirmation of trading above the own level (20008).
     */
    public static boolean requireBypassInvestAgreement(String agreementCode) {
        return "1".equals(agreementCode);
    }

    /**
     * Lets callers treat a missing data array and an empty one alike.
     */
    public static boolean isEmpty(JSONArray array) {
        return array == null || array.isEmpty();
    }
}
