/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (Tencent Open SDK, not served from
 * Maven Central; the QQ app is not here). Plain stand-in: a share goes to QQ only when the QQ app
 * (com.tencent.mobileqq) is installed; it is then kept as the last share and answered as done,
 * otherwise the listener gets an error, as the SDK answers without QQ. Nothing is sent anywhere.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** Stand-in only: the parameters of the last share that reached QQ (tests read them). */
    public static Bundle lastShareParams;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(params, listener);
    }

    /**
     * Qzone shares take the same path as QQ ones and land in the same lastShareParams.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(params, listener);
    }

    private void send(Bundle params, IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ is not installed", appId));
            }
            return;
        }
        // A copy, so later changes to the caller's bundle leave the record as it was when sent.
        lastShareParams = new Bundle(params);
        if (listener != null) {
            listener.onComplete(null);
        }
    }
}
