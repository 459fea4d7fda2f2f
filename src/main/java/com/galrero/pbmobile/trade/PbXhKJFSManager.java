/*
 * Lazily created single instance, guarded by the class lock, that passes login type "10" and its
 * own preference key to PbKJFSManager's constructor.
 */
package com.galrero.pbmobile.trade;

/**
 * 现货快捷方式设置（登录类型 10，偏好 KJFS_ZDCD_TIME_XH），行为同 PbKJFSManager。
 */
public class PbXhKJFSManager extends PbKJFSManager {
    private static PbXhKJFSManager instance;

    public static synchronized PbXhKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbXhKJFSManager();
        }
        return instance;
    }

    private PbXhKJFSManager() {
        super("10", "KJFS_ZDCD_TIME_XH");
    }
}
