/*
 * Holds one page's registration. The handler slot changes as the page comes and goes, and the
 * object's lock lets readers on other threads see the latest value.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Handler;

/**
 * 页面监听：页面 id 注册的 Activity 类，以及页面当前接收模块消息的 Handler。
 */
public class PbUIListener {
    public int mPageId;
    public Class<?> mActivityClass;
    private Handler mHandler;

    public synchronized void regHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized void unRegHandler() {
        mHandler = null;
    }

    public synchronized Handler getHandler() {
        return mHandler;
    }
}
