package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stands in for the Tencent XG push SDK (com.tencent.android.tpush): registration answers on the
 * main thread with a device token derived from the package and the access id, or fails (code
 * -1) when no access id or key is set. No push server is reached.
 */
public class XGPushManager {

    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        // Posted to the main looper, so on the main thread the callback runs only after
        // registerPush returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (XGPushConfig.accessId <= 0 || XGPushConfig.accessKey == null || XGPushConfig.accessKey.trim().isEmpty()) {
                    callback.onFail(null, -1, "accessId or accessKey not set");
                    return;
                }
                String seed = context.getPackageName() + ":" + XGPushConfig.accessId;
                String token = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
                callback.onSuccess(token, 0);
            }
        });
    }
}
