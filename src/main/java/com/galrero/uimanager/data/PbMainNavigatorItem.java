/*
 * Plain data holder for one navigation tab. Its string fields start as "" rather than null, and
 * its int fields start at 0.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A bottom navigation tab: page id, jump type, icon names, level and the class it opens.
 */
public class PbMainNavigatorItem implements Serializable {
    public int mPageId;
    public int mJumpType;
    public String mImgNormal = "";
    public String mImgSelected = "";
    public int mLevel;
    public String mClassName = "";
}
