/*
 * Callback contract for a reference handler: one method receives a single reply frame and the
 * other a request that timed out, and both take the same arguments.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONObject;

/**
 * Optional listener of ReferencePbHandler for one-frame replies (1001) and timeouts (1003); the
 * arguments are those of ReferenceHandlerInterface.
 */
public interface ReferenceTimeoutHandlerInterface {

    void onDataRepReturn(int moduleId, int requestNo, int functionNo, long errorCode, int reservId, JSONObject jData);

    void onDataTimeOut(int moduleId, int requestNo, int functionNo, long errorCode, int reservId, JSONObject jData);
}
