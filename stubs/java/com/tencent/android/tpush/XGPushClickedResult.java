package com.tencent.android.tpush;

/**
 * Stands in for the Tencent XG push SDK (com.tencent.android.tpush): a notification click result (the app reads none of
 * its fields).
 */
public class XGPushClickedResult {
}
