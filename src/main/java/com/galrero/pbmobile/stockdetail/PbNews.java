/*
 * Data holder whose three fields default to empty strings; only the publish time has an accessor.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 一条新闻或研究报告：编号、标题、发布时间。
 */
public class PbNews {
    public String NewsID = "";
    public String Title = "";
    public String PubTime = "";

    public String getPubTime() {
        return PubTime;
    }
}
