/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.share.BaseRequest (not served
 * from Maven Central): a request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
