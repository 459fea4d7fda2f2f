/*
 * Lazily created, synchronized singleton that differs from its parent only in the login type and
 * preference key given to the parent constructor.
 */
package com.galrero.pbmobile.trade;

/**
 * 贵金属快捷方式设置（登录类型 7，偏好 KJFS_ZDCD_TIME_GJS），行为同 PbKJFSManager。
 */
public class PbGjsKJFSManager extends PbKJFSManager {
    private static PbGjsKJFSManager instance;

    public static synchronized PbGjsKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbGjsKJFSManager();
        }
        return instance;
    }

    private PbGjsKJFSManager() {
        super("7", "KJFS_ZDCD_TIME_GJS");
    }
}
