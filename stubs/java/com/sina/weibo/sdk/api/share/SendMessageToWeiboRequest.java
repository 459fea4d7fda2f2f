/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest
 * (not served from Maven Central): the request that posts a message through the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;
}
