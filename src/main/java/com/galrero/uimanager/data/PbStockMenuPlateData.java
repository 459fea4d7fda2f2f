/*
 * Plain holder of one plate's name, id and checked state in a stock menu.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A plate (board) of a stock menu.
 */
public class PbStockMenuPlateData implements Serializable {
    public String plateName;
    public int plateId;
    public boolean plateChecked;
}
