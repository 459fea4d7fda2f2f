/*
 * Plain holder of one market menu entry; list holds its plates and stays null until a caller
 * assigns it.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A stock market menu of PbStockMenuSetting.xml with its plates.
 */
public class PbStockMenuSettingData implements Serializable {
    public String name;
    public int id;
    public int pageId;
    public int hqType;
    public boolean checked;
    public ArrayList<PbStockMenuPlateData> list;
}
