/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboDownloadListener (not
 * served from Maven Central): told when the user declines to download the missing Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

    void onCancel();
}
