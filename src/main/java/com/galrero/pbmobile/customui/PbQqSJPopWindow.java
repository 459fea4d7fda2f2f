/*
 * A single shared label array; callers look a mode up by its index, so reordering the entries
 * changes which mode each label names.
 */
package com.galrero.pbmobile.customui;

/**
 * 快捷价格方式。下标即下单页的价格方式 mSellWTPriceMode：0 对手价，1 最新价，2 排队价，3 涨停价，4 跌停价，
 * 5-7 市价类（按交易所的市价指令）。
 */
public class PbQqSJPopWindow {
    public static final String[] sKjbjTypesSH = {"对手价", "最新价", "排队价", "涨停价", "跌停价",
            "市价剩余转限价", "市价剩余撤销", "全额成交或撤销"};
}
