/*
 * The contract offered to JavaScript: quote and trade queries, subscribe and history requests,
 * plus the OnDataReceived callback for asynchronous results. WebView exposes a method only when
 * the implementing class's method carries @JavascriptInterface, so annotations here do not stand
 * in for those in PbHQandTrade.
 */
package com.galrero.uimanager.sdk.minihq;

import android.support.annotation.MainThread;
import android.webkit.JavascriptInterface;

public interface PbMiniHqInterface {

    @JavascriptInterface
    void hqSubscribe(int subType, String codeList);

    @JavascriptInterface
    String getHQDetail(String marketId, String code);

    @JavascriptInterface
    String getNameTable(int marketId);

    @JavascriptInterface
    int getHQPriceDecimal(String marketId, String extCode);

    @JavascriptInterface
    String getHQZLHY(int marketId);

    @JavascriptInterface
    String getTradeCurrentConnectionCID();

    @JavascriptInterface
    String getTradeMoney(int marketId);

    @JavascriptInterface
    String getTradeHoldStock(int marketId);

    @JavascriptInterface
    String getSelfStock(int reserv);

    /**
     * Sends a history request. Results come back through OnDataReceived.onHistoryDataPush.
     */
    int hqQueryHistory(int mContractType, String mCode, int mSetcode, String mCustomParam);


    /**
     * Set through setOnDataReceivedListener. Called only after DataHandler has filtered a message
     * and added functionId.
     */
    interface OnDataReceived {

        /**
         * 行情数据推送，其中functionId为500001。
         * 数据格式为json字符串，可转换为json对象。
         *
         * @param data 服务器推送的数据
         */
        @MainThread
        void onHQDataPush(String data);

        /**
         * 普通历史数据返回，其中functionId为500002，数据格式为json字符串。
         *
         * @param data 历史数据
         */
        @MainThread
        void onHistoryDataPush(String data);

    }


}
