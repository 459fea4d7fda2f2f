/*
 * Callbacks that ReferencePbHandler delivers to its main listener: full return, push and status
 * data messages, plus every other message code with its bundle.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;

import net.minidev.json.JSONObject;

public interface ReferenceHandlerInterface {

    void onDataPush(int moduleId, int requestNo, int functionNo, long errorCode, int reservId, JSONObject jData);
    void onDataAllReturn(int moduleId, int requestNo, int functionNo, long errorCode, int reservId, JSONObject jData);
    void onDataCurStatus(int moduleId, int requestNo, int functionNo, long errorCode, int curStatus, JSONObject jData);
    void onOtherMessage(int aWhat, Bundle data);
}
