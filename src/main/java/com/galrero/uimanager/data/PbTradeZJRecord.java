/*
 * Plain holder pairing a title with two field ids; mStepVaules starts with two slots set to 0.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A money field shown on the order page: its title and the field ids (mStepVaules[0..1]).
 */
public class PbTradeZJRecord implements Serializable {
    public String mTitle = "";
    public int[] mStepVaules = new int[2];
}
