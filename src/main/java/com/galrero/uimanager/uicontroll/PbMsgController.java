/*
 * Receives callbacks from the data module, turns each jData string into a json-smart JSONObject
 * and forwards the same arguments to the matching PbUIManager notify method, always returning
 * true. A null or empty string, text that fails to parse, or text that parses to something other
 * than an object (the cast throws inside the try) all reach the manager as a null json.
 */
package com.galrero.uimanager.uicontroll;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.platform.data.PbUICallbackInterface;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Description : message controller between ui module and data module.(implement \n
 * the PbUICallbackInterface interfaces)数据模块通知界面的消息控制工作
 */
public class PbMsgController
        implements PbUICallbackInterface {

    /**
     * Receives every callback; set once in the constructor.
     */
    private PbUIManager uiManager;

    public PbMsgController(PbUIManager manager) {
        uiManager = manager;
    }

    /**
     * Also logs the raw text and the request number before forwarding.
     */
    @Override
    public boolean DataAllReturn(int moduleID, int reservID, int owner, int recver, int requestNo, int functionNo,
            long errorCode, int isLastPack, int size, String jData) {
        JSONObject json = null;
        if ( jData != null && !jData.isEmpty() ) {
            try {
                json = (JSONObject) JSONValue.parse(jData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		PbLog.d("MSGALL",jData);
		PbLog.d("MSGALL", String.valueOf(requestNo));
        uiManager.notifyDataAllReturn(moduleID, reservID,owner,recver,requestNo, functionNo, errorCode, isLastPack, size, json);
        return true;
    }

    /**
     * Same conversion as DataAllReturn, but forwards the frame total and current frame index
     * instead of the last-pack flag and error code.
     */
    @Override
    public boolean DataRepReturn(int moduleID, int reservID, int owner, int recver,int requestNo,int functionNo,
                                 int allFrame,
                                 int curFrame, int size, String jData) {
        JSONObject json = null;
        if ( jData != null && !jData.isEmpty() ) {
            try {
                json = (JSONObject) JSONValue.parse(jData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uiManager.notifyDataRepReturn(moduleID, reservID ,owner,recver, requestNo,functionNo,allFrame, curFrame, size, json);
        return true;
    }

    @Override
    public boolean DataPush(int moduleID, int reservID, int functionNo, int size, String jData) {
        JSONObject json = null;
        if ( jData != null && !jData.isEmpty() ) {
            try {
                json = (JSONObject) JSONValue.parse(jData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uiManager.notifyDataPush(moduleID, reservID, functionNo, size, json);
        return true;
    }

    /**
     * Carries no payload, so it is forwarded unchanged.
     */
    @Override
    public boolean DataTimeOut(int moduleID, int reservID,int owner, int recver,int requestNo, int functionNo) {
        uiManager.notifyDataTimeOut(moduleID, reservID,owner,recver,requestNo, functionNo);
        return true;
    }

    @Override
    public boolean ModulCurStatus(int moduleID, int reservID, int status,  int size, String jData) {
        JSONObject json = null;
        if ( jData != null && !jData.isEmpty() ) {
            try {
                json = (JSONObject) JSONValue.parse(jData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uiManager.notifyModulCurStatus(moduleID, reservID, status, size, json);
        return true;
    }
}
