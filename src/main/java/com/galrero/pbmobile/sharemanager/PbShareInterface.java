package com.galrero.pbmobile.sharemanager;

/**
 * One share destination (WeChat, QQ, Weibo, the system share) with the data it shares; the share
 * grid shows one cell per module.
 */
public interface PbShareInterface<T> {

    /**
     * Shares the data bean through this destination.
     */
    void doShare();

    /**
     * The bean the module was made with; it implements PbShareDataInterface.
     */
    T getDataBean();
}
