/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK (not served
 * from Maven Central): makes the IWeiboShareAPI of an app key.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context, appKey);
    }
}
