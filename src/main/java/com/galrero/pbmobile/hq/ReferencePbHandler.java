/*
 * Unpacks handler messages into callback arguments and routes them by message code to listeners
 * held through weak references. Codes 1000, 1002 and 1004 go to the main
 * ReferenceHandlerInterface, 1001 and 1003 go to the optional timeout listener, and any other code
 * goes to onOtherMessage with its bundle. Once a listener has been garbage collected, its messages
 * are dropped.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.PbHandler;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;

public class ReferencePbHandler extends PbHandler {


    /**
     * Weak, so the handler does not keep the listener alive; getReference returns null once it is
     * collected.
     */
    WeakReference<ReferenceHandlerInterface> handlerRef;
    /**
     * Null when the one-argument constructor is used, which getTimeoutReference checks for.
     */
    WeakReference<ReferenceTimeoutHandlerInterface> timeoutHandlerRef;

    public ReferencePbHandler(ReferenceHandlerInterface reference) {
        super();
        handlerRef = new WeakReference<>(reference);
    }

    public ReferencePbHandler(ReferenceHandlerInterface reference,ReferenceTimeoutHandlerInterface aTimeoutReference) {
        super();
        handlerRef = new WeakReference<>(reference);
        this.timeoutHandlerRef = new WeakReference<>(aTimeoutReference);
    }

    public ReferenceHandlerInterface getReference() {
        return handlerRef.get();
    }

    public ReferenceTimeoutHandlerInterface getTimeoutReference() {
        if (this.timeoutHandlerRef == null) {
            return null;
        }
        return timeoutHandlerRef.get();
    }

    @Override
    public void handleMessage(Message msg) {

        //处理数据逻辑
        if (! preHandleMessage(msg)) {
            return ;
        }

        ReferenceHandlerInterface reference = getReference();
        if(reference==null) {
            return;
        }
        Bundle data = msg.getData();
        // A data code that arrives without a bundle is dropped.
        if(isDataMessage(msg.what) && null == data) {
            return ;
        }

        int moduleId = data.getInt("moduleId");
        int reservId = data.getInt("reservId");
        int requestNo = data.getInt("requestNO");
        int functionNo = data.getInt("functionNO");
        // The error number travels as a long.
        Long errorCode = data.getLong("errorCode");
        // Read as a Serializable and cast; a missing jData key gives null.
        JSONObject jData = (JSONObject) data.getSerializable("jData");

        switch (msg.what) {
            case 1000:
                reference.onDataAllReturn(moduleId, requestNo, functionNo, errorCode, reservId, jData);
                break;
            case 1001:
                // Timeout-listener codes are silently ignored when no timeout listener is set.
                if(getTimeoutReference()!=null) {
                    getTimeoutReference().onDataRepReturn(moduleId, requestNo, functionNo, errorCode, reservId, jData);
                }
                break;
            case 1002:
                reference.onDataPush(moduleId, requestNo, functionNo, errorCode, reservId, jData);
                break;
            case 1003:
                if(getTimeoutReference()!=null) {
                    getTimeoutReference().onDataTimeOut(moduleId, requestNo, functionNo, errorCode, reservId, jData);
                }
                break;
            case 1004:
                // Only the status code reads the extra status field, which is passed in the slot
                // where the other callbacks get reservId.
                int curStatus = data.getInt("status");
                reference.onDataCurStatus(moduleId, requestNo, functionNo, errorCode, curStatus, jData);
                break;
            default:
                reference.onOtherMessage(msg.what, msg.getData());
                break;

      }

    }

    private boolean isDataMessage(int aMsgID) {
        // True for the five codes that carry a bundle of call fields.
        if( (aMsgID == 1000)
                || (aMsgID == 1002)
                || (aMsgID == 1001)
                || (aMsgID == 1003)
                || (aMsgID == 1004))
        {
            //返回数据消息
            return true;
        }
        return false;
    }
}
