package com.qualerex.tool;

import com.qualerex.cloudroomvideosdk.QualerexHttpFileMgr;
import com.qualerex.cloudroomvideosdk.QualerexHttpFileMgr.QualerexHttpFileMgrCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of QualerexHttpFileMgr: a Robolectric shadow. The app transfers no
 * files, so no file event ever comes. Registered in robolectric.properties.
 */
@Implements(QualerexHttpFileMgr.class)
public class ShadowQualerexHttpFileMgr {

    /**
     * The callback is dropped, not stored.
     */
    @Implementation
    protected void setCallback(QualerexHttpFileMgrCallback callback) {
    }
}
