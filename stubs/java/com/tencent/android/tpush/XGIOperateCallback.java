package com.tencent.android.tpush;

/**
 * Stands in for the Tencent XG push SDK (com.tencent.android.tpush): result callback of
 * {@link XGPushManager#registerPush(android.content.Context, XGIOperateCallback)}.
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
