/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareAPIImpl (not
 * served from Maven Central; the Weibo app is not here). Plain stand-in: the Weibo app counts as
 * installed only when the package com.sina.weibo is. A request then is kept as the last one sent;
 * without the app the SDK would offer a download, and the stand-in answers as if the user declined
 * it (the download listener's onCancel). Nothing is sent anywhere.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareAPIImpl implements IWeiboShareAPI {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** Stand-in only: the last request that reached the Weibo app (tests read it). */
    public static BaseRequest lastRequest;

    private final Context context;
    private IWeiboDownloadListener downloadListener;

    /**
     * The app key is ignored and kept nowhere.
     */
    WeiboShareAPIImpl(Context context, String appKey) {
        this.context = context;
    }

    @Override
    public boolean registerApp() {
        // Registers nothing; it only reports whether the Weibo package is installed.
        return isWeiboAppInstalled();
    }

    @Override
    public boolean isWeiboAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean checkEnvironment(boolean showDownloadDialog) {
        // showDownloadDialog is ignored, so no download dialog appears even when asked for.
        return isWeiboAppInstalled();
    }

    @Override
    public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public boolean sendRequest(BaseRequest request) {
        if (!isWeiboAppInstalled()) {
            if (downloadListener != null) {
                downloadListener.onCancel();
            }
            return false;
        }
        // Static, so it holds the last request sent through any instance until a test resets it.
        lastRequest = request;
        return true;
    }
}
