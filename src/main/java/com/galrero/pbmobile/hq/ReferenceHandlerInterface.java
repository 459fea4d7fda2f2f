package com.galrero.pbmobile.hq;

import android.os.Bundle;

import net.minidev.json.JSONObject;

/**
 * Callbacks for the data messages routed by ReferencePbHandler; the fifth int carries the reserved
 * id, or the status for current-status messages.
 */
public interface ReferenceHandlerInterface {

    void onDataPush(int aModuleID, int aReqID, int aSrvCode, long aErrorNo,int aErrorCode, JSONObject aJData);
    void onDataAllReturn(int aModuleID, int aReqID, int aSrvCode, long aErrorNo,int aErrorCode, JSONObject aJData);
    void onDataCurStatus(int aModuleID, int aReqID, int aSrvCode, long aErrorNo,int aCur, JSONObject aJData);
    void onOtherMessage(int aWhat, Bundle data);
}
