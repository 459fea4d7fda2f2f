/*
 * Each shadowed QualerexQueue method passes its arguments unchanged to
 * QualerexEngine.getInstance() and returns its result, so queue state lives in QualerexEngine, not
 * here.
 */
package com.qualerex.tool;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stand-in for the native side of QualerexQueue: a Robolectric shadow handing the queue to
 * QualerexEngine. Registered in robolectric.properties.
 */
@Implements(QualerexQueue.class)
public class ShadowQualerexQueue {

    @Implementation
    protected void setCallback(QualerexQueueCallback callback) {
        QualerexEngine.getInstance().setQueueCallback(callback);
    }

    @Implementation
    protected void initQueue(String cookie) {
        QualerexEngine.getInstance().initQueue(cookie);
    }

    @Implementation
    protected ArrayList<QueueInfo> getAllQueueInfo() {
        return QualerexEngine.getInstance().getAllQueueInfo();
    }

    @Implementation
    protected VideoSessionInfo getSessionInfo() {
        return QualerexEngine.getInstance().getSessionInfo();
    }

    @Implementation
    protected QueuingInfo getQueuingInfo() {
        return QualerexEngine.getInstance().getQueuingInfo();
    }

    @Implementation
    protected void startQueuing(int queID, String cookie) {
        QualerexEngine.getInstance().startQueuing(queID, cookie);
    }

    @Implementation
    protected void stopQueuing(String cookie) {
        QualerexEngine.getInstance().stopQueuing(cookie);
    }
}
