/*
 * Serializable row of display strings that start empty rather than null, plus an int colour id
 * that starts at 0.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One row of the futures deal-detail list: time, price, volume, open-interest change and nature
 * text, with the colour id of the price.
 */
public class PbCJListData implements Serializable {
    public String time = "";
    public String price = "";
    public String volume = "";
    public String ccChange = "";
    public String nature = "";
    public int priceColor;
}
