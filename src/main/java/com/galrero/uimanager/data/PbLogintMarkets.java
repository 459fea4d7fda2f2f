/*
 * Plain data holder for one supported market type: its type id, a trade-support flag and its
 * sub-market ids. getSupportHQType just returns type, which stays "" until set.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A market type the app supports (PbMain.cfg [hq] / [trade]): type id ("0" stock, "5"/"6" options,
 * "8" futures ...), whether trading is supported and its sub-markets.
 */
public class PbLogintMarkets implements Serializable {
    public String type = "";
    public boolean tradeSupported;
    public ArrayList<String> subMarkets = new ArrayList<String>();

    public String getSupportHQType() {
        return type;
    }
}
