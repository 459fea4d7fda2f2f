/*
 * Keeps one shared instance that starts and stops cloud push through the module registered as
 * "PbModuleYunTZ". The module lookup and the cloud-trade support check happen once, when
 * getInstance first builds the instance, so later changes to support are not seen. startPush reads
 * the cloud user ID, JGID and token from global data into a JSON request. It also adds the
 * platform "ANDROID" and method "1". stopPush only asks the module to stop. Both return without
 * calling the module when support was false at construction.
 */
package com.galrero.pbmobile.ytz;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;

/**
 * 云推送服务管理类
 */

public class PbYTZDataPushManager {
    private static PbYTZDataPushManager instance;
    private PbYunTZRequestService requestService;
    boolean cloudTradeSupported = false;

    /**
     * Return code of the most recent startPushService call made through startPush; it is
     * overwritten on each start.
     */
    int pushResult;
    private PbYTZDataPushManager() {
        requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
        cloudTradeSupported = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
    }

    /**
     * Synchronized so that two threads making the first call cannot each build a separate
     * instance.
     */
    public synchronized static PbYTZDataPushManager getInstance(){
        if (instance == null){
            instance = new PbYTZDataPushManager();
        }
        return instance;
    }

    public void startPush(){

        if (!cloudTradeSupported) {
            return;
        }

        String userID = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        String brokerID = PbGlobalData.getInstance().getJGID();
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        JSONObject parameterJson = new JSONObject();
        parameterJson.put("UserID", userID);
        parameterJson.put("BrokerID", brokerID);
        parameterJson.put("Token", token);
        parameterJson.put("Platform", "ANDROID");
        parameterJson.put("Method", "1");

        pushResult = startPushService(parameterJson.toJSONString());

    }

    public void stopPush() {
        if (!cloudTradeSupported) {
            return;
        }
        stopPushService();
    }

    /**
     * 启动推送服务
     *
     * @param jsonParam 推送接口所需要参数
     * @return int 返回码
     */
    public int startPushService(String jsonParam) {
        return requestService.StartPushService(jsonParam);
    }

    /**
     * 停止推送服务
     *
     * @return int 错误码
     */
    public int stopPushService() {
        return requestService.StopPushService();
    }
}
