/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.WebpageObject (not served from
 * Maven Central): a web page in a Weibo message.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    public String defaultText;
}
