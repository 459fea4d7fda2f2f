/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.TextObject (not served from
 * Maven Central): the text of a Weibo message.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
