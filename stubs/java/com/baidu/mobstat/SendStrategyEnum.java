/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat, the Baidu mtj SDK), which is not
 * served from Maven Central: the log send strategies the app names.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START,
    ONCE_A_DAY,
    SET_TIME_INTERVAL
}
