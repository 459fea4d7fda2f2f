/*
 * Plain holder of one search-list entry; its strings start empty, so callers need not null-check
 * them.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One entry of the contract search list: market, group flag, code, name and its pinyin initials.
 */
public class PbStockSearchDataItem implements Serializable {
    public short market;
    public short groupFlag;
    public String code = "";
    public String name = "";
    public String jianpin = "";
}
