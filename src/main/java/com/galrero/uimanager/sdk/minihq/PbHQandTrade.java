/*
 * Bridges the platform quote service and local trade data to JavaScript. Query methods read
 * synchronously from data managers and return JSON strings or numbers. hqSubscribe and
 * hqQueryHistory only send requests; their data arrives later as Messages on DataHandler, which
 * filters and tags each one and calls back into this object. This object then forwards the data to
 * the OnDataReceived listener, if one is set. Messages reach the handler only after onResume or
 * follow has attached it, and onPause detaches it, so these calls need to follow the host page's
 * lifecycle.
 */
package com.galrero.uimanager.sdk.minihq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * 普通行情SDK，为H5提供各种行情接口，其中包括行情基础数据的获取，如服务器、合约表获取；
 * 还包括行情订阅、历史数据请求的接口
 */

public final class PbHQandTrade implements OnDataRespond, PbMiniHqInterface {

    /**
     * Base size only: the loop in getNameTable doubles it before the first attempt, so the first
     * buffer is 6000 bytes.
     */
    private final int bufferSize = 3000;

    private int clientId;
    /**
     * Sent with every subscribe and history request. The same number is used as uiId.
     */
    private int serviceId = 820110;
    private PbHQService hqService;

    private DataHandler dataHandler;
    /**
     * Key under which PbUIManager holds the UIListener that this object attaches to.
     */
    private int uiId;

    /**
     * Null until setOnDataReceivedListener is called; pushes arriving before then are dropped.
     */
    private OnDataReceived dataListener;

    public PbHQandTrade() {
        // The no-argument Handler constructor binds to the creating thread's Looper. Messages are
        // handled on that thread, and construction fails on a thread without a Looper.
        dataHandler = new DataHandler(this);
        // The module object is cast to PbHQService, so a different module type under that name
        // throws ClassCastException here.
        hqService = (PbHQService) queryModule2("PbModuleHQ");
        uiId = 820110;
    }

    /**
     * Does nothing when no UIListener exists for uiId. Otherwise it makes uiId the top page and
     * attaches dataHandler.
     */
    public void onResume() {
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiId);
        if (null == uiListener) {
            return;
        }
        PbUIManager.getInstance().registerTop(uiId);
        uiListener.regHandler(dataHandler);
    }

    /** 跟随页面的 Handler host 接收应答和推送，顶层页面不变（H5 页面的 pbHQ）。 */
    public void follow(Handler host) {
        PbUIManager.getInstance().follow(host, dataHandler);
    }

    /**
     * Detaches the handler but leaves uiId registered as top.
     */
    public void onPause() {
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiId);
        if (null == uiListener) {
            return;
        }
        uiListener.unRegHandler();
    }

    @Override
    @JavascriptInterface
    public void hqSubscribe(int subType, String codeList) {
        // Quotes pushed back for this subscription come through DataHandler and then onHQDataPush,
        // tagged with functionId 500001.
        hqService.HQSubscribe(clientId, serviceId, subType, codeList);
    }

    @Override
    @JavascriptInterface
    public String getHQDetail(String marketId, String code) {
        if (TextUtils.isEmpty(marketId) || TextUtils.isEmpty(code)) {
            return "";
        }
        String ret = "";
        try {
            // Short.valueOf throws for non-numeric input or values outside -32768..32767 (for
            // example "40000"), and the catch below then returns "".
            short marketIdShort = Short.valueOf(marketId);
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(marketIdShort, code);
            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockRecord, marketIdShort, code, false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("marketId", stockRecord.MarketID);
            jsonObject.put("extCode", stockRecord.MarketCode);
            jsonObject.put("name", nameTableItem.ContractName);
            jsonObject.put("code", nameTableItem.ContractID);
            jsonObject.put("priceRate", nameTableItem.PriceRate);
            jsonObject.put("priceDecimal", nameTableItem.PriceDecimal);
            jsonObject.put("multiplier", nameTableItem.Multiplier);
            ret = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    @JavascriptInterface
    public String getNameTable(int marketId) {
        // A local copy, so every call starts again from the base size instead of the last doubled
        // one.
        int bufferSize = this.bufferSize;
        byte[] nameTableBuffer;
        // 缓冲区不足时加倍后重试
        do {
            bufferSize *= 2;
            nameTableBuffer = new byte[bufferSize];
        } while (hqService.HQGetNameTable(nameTableBuffer, bufferSize, (short) marketId) == -1002);
        // Trailing zero bytes are cut off before the buffer becomes a string.
        return bytesToString(nameTableBuffer);
    }

    @Override
    @JavascriptInterface
    public int getHQPriceDecimal(String marketId, String extCode) {
        return PbLocalDataAccess.getInstance().getHQPriceDecimal(marketId, extCode);
    }

    @Override
    @JavascriptInterface
    public String getHQZLHY(int marketId) {
        return PbLocalDataAccess.getInstance().getHQZLHYWithNum(marketId);
    }

    @Override
    @JavascriptInterface
    public String getTradeCurrentConnectionCID() {
        // The CID is always present. The server and account keys are added only when a current
        // user exists.
        int cID = PbLocalDataAccess.getInstance().getTradeCurrentConnectionCID();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(Const.KEY_LOGIN_CID, cID);
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (null != user) {
            jsonObject.put(Const.KEY_SERVER_IP, user.getTradeServerIP());
            jsonObject.put(Const.KEY_SERVER_NAME, user.getTradeServerName());
            jsonObject.put(Const.KEY_LOGIN_ACCOUNT, user.getAccount());
            jsonObject.put(Const.KEY_LOGIN_ACCOUNT_TYPE, user.getAccountType());
            jsonObject.put(Const.KEY_LOGINTYPE, user.getLoginType());
        }
        return jsonObject.toJSONString();
    }

    @Override
    @JavascriptInterface
    public String getTradeMoney(int marketId) {
        return PbJYDataManager.getInstance().getCurrentTradeData(marketId).GetMoney().toJSONString();
    }

    @Override
    @JavascriptInterface
    public String getTradeHoldStock(int marketId) {
        return PbJYDataManager.getInstance().getCurrentTradeData(marketId).GetHoldStock().toJSONString();
    }

    @Override
    @JavascriptInterface
    public String getSelfStock(int reserv) {
        return PbLocalDataAccess.getInstance().getSelfStock(reserv);
    }

    @Override
    @JavascriptInterface
    public int hqQueryHistory(int mContractType, String mCode, int mBars, String mCustomParam) {
        // The service's return value is handed straight back. The history data itself arrives
        // later through onHistoryDataPush with functionId 500002.
        return hqService.HQQueryHistory(clientId, serviceId, (short) mContractType, mCode, mBars, mCustomParam);
    }

    @Override
    public void onHQDataPush(String jsonStr) {
        if (null == dataListener) {
            return;
        }
        dataListener.onHQDataPush(jsonStr);
    }

    @Override
    public void onHistoryDataPush(String jsonStr) {
        if (null == dataListener) {
            return;
        }
        dataListener.onHistoryDataPush(jsonStr);
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding.
     */
    public void setOnDataReceivedListener(OnDataReceived dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Turns platform Messages into JSON callbacks. Only two combinations are forwarded: what 1000
     * with function 13 goes out as history, and what 1002 from module 90000 goes out as a quote
     * push.
     */
    private static class DataHandler extends Handler {

        private OnDataRespond listener;

        public DataHandler(OnDataRespond listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // getData creates an empty Bundle when none was set, so missing fields read as 0 and
            // the jData check does the real filtering.
            Bundle bundle = msg.getData();
            if (null == bundle) {
                return;
            }
            int mRequestNO = bundle.getInt("requestNO");
            int mPBModuleNo = bundle.getInt("moduleId");
            int mReservID = bundle.getInt("reservId");
            int mFunctionNo = bundle.getInt("functionNO");
            int mDataNum = bundle.getInt("size");
            JSONObject jObj = (JSONObject) bundle.getSerializable("jData");

            if (null == jObj) {
                return;
            }
            String marketKey = "1";
            int marketId = PbSTD.StringToInt(jObj.getAsString(marketKey));
            // 交易模块的数据只处理当前连接
            if (mPBModuleNo == 90002) {
                // Example: with current cid 5, a module-90002 message with reservId 3 is dropped.
                // Messages from other modules skip this check.
                int currentCid = PbJYDataManager.getInstance().getCurrentCid();
                if (mReservID != currentCid)
                    return;
            }

            switch (msg.what) {
                case 1000:
                    if (mFunctionNo == 13) {
                        // put adds the tag to the JSONObject stored in the Bundle itself, not to a
                        // copy.
                        jObj.put(Const.KEY_FUNC_ID, Const.FUNCTION_ID_HISTORY_RESPOND);
                        listener.onHistoryDataPush(jObj.toJSONString());
                    }
                    break;
                case 1002:
                    if (mPBModuleNo == 90000) {
                        jObj.put(Const.KEY_FUNC_ID, Const.FUNCTION_ID_HQSubscibe);
                        listener.onHQDataPush(jObj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds the last non-zero byte and decodes up to it with the platform default charset.
     * Example: {65,66,0,0} gives length 2, so "AB"; an all-zero buffer gives "".
     */
    private static String bytesToString(byte[] src) {
        if (null == src || src.length == 0) {
            return "";
        }
        int byteLen = src.length - 1;
        for (int i = byteLen; i >= 0; i--) {
            if (src[i] != 0) {
                byteLen = i + 1;
                break;
            }
            if (i == 0) {
                byteLen = 0;
                break;
            }
        }
        String nameTableStr = new String(src, 0, byteLen);
        if (TextUtils.isEmpty(nameTableStr)) {
            nameTableStr = "";
        }
        return nameTableStr;
    }

    /**
     * The platform fills the PbModuleObject passed in, and its mModuleObj field is returned
     * uncast.
     */
    private static Object queryModule2(String moduleName) {
        PbModuleObject object  = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(moduleName, 0, object);
        return object.mModuleObj;
    }
}
