/*
 * Plain data holder for one navigation level: its level number, the default item index and the
 * item list, which is null until assigned.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One level of the bottom navigation (PbAppNavConfig.cfg): its items and the default item index.
 */
public class PbMainNavigator implements Serializable {
    public int mLevel;
    public int mDefaultItem;
    public ArrayList<PbMainNavigatorItem> mNavigatorArray;
}
