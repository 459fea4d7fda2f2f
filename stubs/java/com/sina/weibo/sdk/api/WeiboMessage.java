/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.WeiboMessage (not served from
 * Maven Central): a one-object Weibo message.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
