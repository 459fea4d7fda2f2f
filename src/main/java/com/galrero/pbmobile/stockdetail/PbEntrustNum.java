/*
 * Plain holder of one order's fields. The strings default to empty strings rather than null, and
 * time defaults to 0.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 一笔快捷下单的委托：委托编号、等多少秒后自动撤单（0 按该登录类型的快捷设置）、登录类型。
 */
public class PbEntrustNum {
    public String wtbh = "";
    public int time;
    public String loginType = "";
}
