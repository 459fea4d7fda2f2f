/*
 * Plain data holder for one menu button; zero or non-positive style fields leave the button's
 * defaults.
 */
package com.galrero.pbmobile.customui;

/**
 * One button of the long-press quick menu (PbQuickTradeMenuWindow).
 */
public class PbQuickTradeMenuItem {
    public String menuText;
    public int menuBGId;
    public int menuId;
    public int menuTextColor;
    public float menuTextSize;
}
