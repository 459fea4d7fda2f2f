package com.qualerex.tool;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of QualerexVideoMgr: a Robolectric shadow handing login and the
 * call to QualerexEngine. Registered in robolectric.properties.
 */
@Implements(QualerexVideoMgr.class)
public class ShadowQualerexVideoMgr {

    @Implementation
    protected void setCallback(QualerexVideoMgrCallback callback) {
        QualerexEngine.getInstance().setMgrCallback(callback);
    }

    @Implementation
    protected void login(LoginDat loginDat, String correlationID) {
        QualerexEngine.getInstance().login(loginDat, correlationID);
    }

    @Implementation
    protected void logout() {
        QualerexEngine.getInstance().logout();
    }

    /**
     * The MeetInfo and sdp are dropped; the engine sees only the session and correlation id.
     */
    @Implementation
    protected void acceptCall(String sess, MeetInfo mi, String correlationID, String sdp) {
        QualerexEngine.getInstance().acceptCall(sess, correlationID);
    }

    /**
     * The reason never reaches the engine.
     */
    @Implementation
    protected void rejectCall(String sess, String correlationID, String reason) {
        QualerexEngine.getInstance().rejectCall(sess, correlationID);
    }

    /**
     * The reason never reaches the engine.
     */
    @Implementation
    protected void hangupCall(String sess, String correlationID, String reason) {
        QualerexEngine.getInstance().hangupCall(sess, correlationID);
    }
}
