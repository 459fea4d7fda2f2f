/*
 * Hands out small integer ids for message ids through one shared, lazily created instance. Every
 * method is synchronized, so ids stay unique across threads.
 */
package com.galrero.h5browser.engine.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud-notice message id -> system notification id, so a notice can be cancelled when read and
 * a message shown again replaces its notification.
 */
public class PbYTZNotificationQueue {
    private static PbYTZNotificationQueue instance;
    private final Map<String, Integer> mIds = new HashMap<>();
    /**
     * Ids start at 1 and only grow, so an id is never given to two messages.
     */
    private int mNextId = 1;

    public static synchronized PbYTZNotificationQueue getInstance() {
        if (instance == null) {
            instance = new PbYTZNotificationQueue();
        }
        return instance;
    }

    /**
     * Reuses the id of a message already seen. For example, "a" gets 1, "b" gets 2, and "a" again
     * gets 1 once more.
     */
    public synchronized int putAndGenerateNotificationId(String msgId) {
        Integer id = mIds.get(msgId);
        if (id == null) {
            id = mNextId++;
            mIds.put(msgId, id);
        }
        return id;
    }

    /** The notification id of the message, or -1 when none was shown for it. */
    public synchronized int getNotificationId(String msgId) {
        // A read-only look-up: an unknown message gets no id allocated, unlike
        // putAndGenerateNotificationId.
        Integer id = mIds.get(msgId);
        return id == null ? -1 : id;
    }
}
