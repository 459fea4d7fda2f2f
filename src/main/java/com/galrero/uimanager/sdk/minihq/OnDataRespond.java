/*
 * Internal callback that DataHandler invokes with filtered, tagged JSON.
 */
package com.galrero.uimanager.sdk.minihq;

interface OnDataRespond {

    void onHQDataPush(String jsonStr);

    void onHistoryDataPush(String jsonStr);

}
