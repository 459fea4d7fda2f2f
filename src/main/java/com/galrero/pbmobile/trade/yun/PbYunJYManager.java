/*
 * A process-wide singleton that caches the unfinished conditional orders fetched through
 * PbBindAccountManager and filters them by contract for the UI. queryYunConditions replaces the
 * cached array when the query returns, then posts message 5001 to the registered UI handler, with
 * the query type in arg1. The UI then calls getYunTradeZSZYJArrayWithCC to pick the orders whose
 * first attached leg matches an exchange, contract, direction and today flag. The handler is a
 * static field set by getInstance or setUIHandler and shared by every caller, so the last one
 * registered receives all notifications.
 */
package com.galrero.pbmobile.trade.yun;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbYunJYManager {

    private static final String TAG = "PbYunJYManager";

    private static PbYunJYManager sInstance = null;
    private static Handler sUIHandler = null;
    /**
     * Read once when the singleton is built. An empty value turns queryYunConditions into a no-op.
     */
    private String cloudTradeUrl = PbGlobalData.getInstance().getCloudTradeUrl();//网址
    private Context appContext = PbMobileApplication.getInstance().getApplicationContext();


    //条件单数组
    private JSONArray yunConditions = new JSONArray();


    /**
     * A null handler leaves the current one in place, so callers that only need the instance can
     * pass null.
     */
    public static synchronized PbYunJYManager getInstance(PbHandler pbHandler) {
        if (sInstance == null) {
            sInstance = new PbYunJYManager();
        }
        if (pbHandler != null) {
            sUIHandler = pbHandler;
        }
        return sInstance;
    }

    private PbYunJYManager() {


    }
    
    /**
     * @description 条件单分类后的数组
     */
    public JSONArray getYunTradeZSZYJArrayWithCC(String ExchangeCode, String ContractCode, String Direction, String offsetFlag) {

        // Returns null only when the cache itself is null. When no order matches, an empty array
        // comes back.
        JSONArray cljylist = new JSONArray();
        if ( yunConditions == null )
        {
            return null;
        }
        int count = yunConditions.size();
        for ( int i = 0; i < count; i++ )
        {
            JSONObject ct = (JSONObject)yunConditions.get(i);
            if ( ct == null )
            {
                continue;
            }

            // conditionValue holds a nested JSON string. The parse and the cast are both inside
            // the try, so an order whose value is missing, cannot be parsed or is not an object
            // leaves cvjson null and is skipped.
            String cv = ct.getAsString("conditionValue");
            JSONObject cvjson = null;
            if ( cv != null && !cv.isEmpty() )
            {
                try{// 解析失败时忽略该条件单
                    cvjson = (JSONObject) JSONValue.parse(cv);
                }catch (Exception e){}
            }

            JSONArray ar = null;
            if ( cvjson != null )
            {
                ar = (JSONArray) cvjson.get("AttachObject");
            }

            if ( ar == null || ar.isEmpty() )
            {
                continue;
            }

            // Only the first leg decides the match, and any later legs are ignored.
            JSONObject jLeg = (JSONObject) ar.get(0);
            if ( jLeg == null )
            {
                continue;
            }

            /*
             "AttachObject":[
                 {"Qty":1,"Contract":{"ExchangeCode":"DCE","ContractCode":"c2001","ContractName":"","ExchangeType":""},"MinChangePrice":0.01,"PriceType":"0","LegID":0,"Direction":"0","TodayFlag":"0","Price":0}
             ]
             */

            JSONObject jContract = (JSONObject) jLeg.get("Contract");
            // If the leg has no Contract, both codes stay empty, so such an order matches only a
            // caller that passes empty strings.
            String exchangeCode = "";
            String contractCode = "";
            if ( jContract != null )
            {
                exchangeCode = jContract.getAsString("ExchangeCode");
                contractCode = jContract.getAsString("ContractCode");
            }
            String direction = jLeg.getAsString("Direction");
            String todayFlag = jLeg.getAsString("TodayFlag");

            boolean exchangeCodeFlag = false;
            if ( exchangeCode != null && exchangeCode.equals(ExchangeCode) )
            {
                exchangeCodeFlag = true;
            }

            boolean contractCodeFlag = false;
            if ( contractCode != null && contractCode.equals(ContractCode) )
            {
                contractCodeFlag = true;
            }

            boolean dirFlag = false;
            if ( direction != null )
            {
                if ( direction.equals(Direction) )
                {
                    dirFlag = true;
                }
            }

            // All four tests use exact, case-sensitive equality, and a null argument never
            // matches. For example, a leg {ExchangeCode "DCE", ContractCode "c2001", Direction
            // "0", TodayFlag "0"} matches ("DCE", "c2001", "0", "0") but not the same call with
            // offsetFlag "1".
            if ( exchangeCodeFlag == true && contractCodeFlag == true && dirFlag == true && todayFlag != null && todayFlag.equals(offsetFlag) )
            {
                cljylist.add(ct);
            }
        }

        return cljylist;
    }

    public synchronized void setUIHandler(Handler uiHandler) {
        sUIHandler = uiHandler;
    }

    /**
     * 查询未完成的条件单
     * 根据响应结果发送到主线程通知UI进行更新
     *
     * @param type 为1时按类型"1"查询，否则按类型"2"查询
     */
    public void queryYunConditions(final int type) {
        if (cloudTradeUrl.isEmpty()) return;
        String serviceType = "2";
        // Type 1 queries service "1", and any other value falls back to "2".
        if (type == 1) serviceType = "1";

        PbBindAccountManager.getInstance().queryUnDoneZSZY(new PbBindAccountManager.OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
                // The callback's list replaces the cache and must be a JSONArray for this cast.
                yunConditions = (JSONArray)list;
                // The message carries no payload. Function number 1005 goes in the bundle, and
                // arg1 carries the original type so the handler can tell which query finished.
                sendUIMessage(5001, PbSTD.StringToInt("1005"), null, type);
            }

            @Override
            public void onQueryError(Throwable t) {
                // Failures are only logged. The cache keeps its previous contents and the UI gets
                // no message.
                if (t.getMessage() != null) {
                    PbLog.e(t.getMessage());
                }
            }
        },serviceType);

    }


    /**
     * 发送消息到主线程
     */
    private void sendUIMessage(int msgId, int functionNO, JSONObject jData,int newInt) {
        // With no handler registered, the notification is dropped.
        if (sUIHandler != null) {
            Message message = sUIHandler.obtainMessage();
            message.what = msgId;
            message.arg1 = newInt;
            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", functionNO);
            if (jData != null) {
                bundle.putSerializable("jData", jData);
            }
            message.setData(bundle);
            sUIHandler.sendMessage(message);
        }
    }
}
