/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.utils.Utility (not served from Maven
 * Central): the id of a shared object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
