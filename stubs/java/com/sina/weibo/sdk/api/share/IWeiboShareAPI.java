/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI (not served
 * from Maven Central): the link between the app and the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean checkEnvironment(boolean showDownloadDialog);

    void registerWeiboDownloadListener(IWeiboDownloadListener listener);

    boolean sendRequest(BaseRequest request);
}
