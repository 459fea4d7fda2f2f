package com.qualerex.tool;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of QualerexVideoSDK (libQualerexVideoSDK_Android): a Robolectric
 * shadow handing its native methods to QualerexEngine. Registered in robolectric.properties.
 */
@Implements(QualerexVideoSDK.class)
public class ShadowQualerexVideoSDK {

    /**
     * initDat is ignored.
     */
    @Implementation
    protected int init(SdkInitDat initDat) {
        return QualerexEngine.getInstance().init();
    }

    /**
     * Fixed at true, whether or not init ran or what it returned.
     */
    @Implementation
    protected boolean isInitSuccess() {
        return true;
    }

    @Implementation
    protected void setServerAddr(String serverAddr) {
        QualerexEngine.getInstance().setServerAddr(serverAddr);
    }

    @Implementation
    protected String serverAddr() {
        return QualerexEngine.getInstance().serverAddr();
    }

    @Implementation
    protected void writeLog(int level, String logStr) {
        QualerexEngine.getInstance().writeLog(level, logStr);
    }
}
