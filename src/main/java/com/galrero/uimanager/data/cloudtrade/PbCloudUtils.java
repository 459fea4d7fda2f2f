/*
 * Two helpers that accept null.
 */
package com.galrero.uimanager.data.cloudtrade;

import java.io.Closeable;
import java.util.Collection;

/**
 * Small helpers of the cloud-trade code.
 */
public class PbCloudUtils {

    /**
     * Treats null and an empty collection the same, so callers need only one check.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Closes quietly: null is skipped, and a failure on close is printed rather than thrown, so
     * cleanup code keeps going.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
