/*
 * Carries one page-open request to PbUIManager.execUICommand, which reads every field once and
 * starts the Activity registered for mPageId.
 */
package com.galrero.uimanager.uicontroll;

import android.content.Context;
import android.content.Intent;

/**
 * 打开页面的命令：目标页面 id、发起的 Context、携带数据的 Intent、是否关闭当前页面。
 */
public class PbUICommand {
    public int mPageId;
    public Context mFrom;
    public Intent mIntent;
    public boolean mCloseCurrent;

    public PbUICommand(int pageId, Context from, Intent intent, boolean closeCurrent) {
        mPageId = pageId;
        mFrom = from;
        mIntent = intent;
        mCloseCurrent = closeCurrent;
    }
}
