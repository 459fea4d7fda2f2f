package com.galrero.pbmobile.hq;

import net.minidev.json.JSONObject;

/**
 * Optional listener of a ReferencePbHandler for one-frame replies (1001) and timeouts (1003).
 */
public interface ReferenceTimeoutHandlerInterface {

    void onDataRepReturn(int aModuleID, int aReqID, int aSrvCode, long aErrorNo, int aErrorCode, JSONObject aJData);

    void onDataTimeOut(int aModuleID, int aReqID, int aSrvCode, long aErrorNo, int aErrorCode, JSONObject aJData);
}
