/*
 * Singleton bridge between the fingerprint SDK and the page in front. A start method records which
 * function is running and then calls the SDK. Every SDK callback goes through send, which tags the
 * result with that function number and posts it to whichever handler is set at that moment. With
 * no handler set, Utils.sendMsg drops the result. The SDK object is made lazily, once, with this
 * manager as its callback.
 */
package com.galrero.uimanager.data.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.ocrsdk.priderex.Const;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexBase;
import com.priderex.fingerprint.FingerprintAuth;

import cn.priderex.authsdk.callback.FingerPrintCallBack;

/**
 * Fingerprint login. The page in front hands over its handler and activity (null, null when it
 * pauses), so fingerprint results reach the visible page: what 1000 with functionNO 103004 (local
 * match) or 103005 (match, then the user's key is registered or used to sign with the Priderex
 * server), errorCode "0" success, "1" no match (the sensor keeps listening), "2" a hint in
 * errorMsg, "11100"/"11102" no sensor / no finger enrolled, "-100001" an error (errorMsg, and the
 * SDK's code under "sdkCode").
 */
public class PbFingerPrintManager implements FingerPrintCallBack {
    public static final int FUNCTION_FINGERPRINT_LOGIN = 103004;
    public static final int FUNCTION_FINGERPRINT_REGISTER = 103005;
    private static final int MSG_RESULT = 1000;

    /**
     * Made lazily by getInstance under the class lock and then kept.
     */
    private static PbFingerPrintManager instance;

    private Handler mUIHandler;
    private Activity mActivity;

    private FingerprintAuth mAuth;
    /**
     * Set before each SDK call so that later callbacks report the function that started them;
     * starting a second function before the first ends relabels any results still pending.
     */
    private int mFunctionNo;

    public static synchronized PbFingerPrintManager getInstance() {
        if (instance == null) {
            instance = new PbFingerPrintManager();
        }
        return instance;
    }

    public void setUIHandler(Handler handler, Activity activity) {
        mUIHandler = handler;
        mActivity = activity;
    }

    /**
     * Built once on first use, with PbGlobalData's context when there is one and otherwise with
     * the activity set through setUIHandler.
     */
    private FingerprintAuth auth() {
        if (mAuth == null) {
            Context context = PbGlobalData.getInstance().getContext();
            mAuth = new FingerprintAuth(context != null ? context : mActivity);
            mAuth.setCallback(this);
        }
        return mAuth;
    }

    /** A sensor is present and a finger is enrolled. */
    public boolean isFingerPrintAvailable() {
        FingerprintAuth auth = auth();
        // All three checks must pass, and evaluation stops at the first false.
        return auth.isFingerprintApiAvailable() && auth.isFingerprintHardwarePresent() && auth.hasEnrolledFingerprint();
    }

    /** Local fingerprint match. */
    public void startFingerPrintLogin() {
        mFunctionNo = FUNCTION_FINGERPRINT_LOGIN;
        auth().startFingerprintAuth();
    }

    /**
     * Fingerprint match, then the first time a key pair for the user is made and registered with
     * the server, later times the server's challenge is signed with it (the pin goes with it).
     * Needs the Priderex SDK set up from the [OCR] config.
     */
    public void startFingerPrintRegister(String user, String pin) {
        mFunctionNo = FUNCTION_FINGERPRINT_REGISTER;
        // Without the SDK set up, the error goes to the page at once by the same path as SDK
        // errors, with sdkCode -1.
        if (!PrideRexBase.isEnabled) {
            onAuthenticationError(-1, "身份认证服务未配置");
            return;
        }
        auth().authenticateAndRegister(user, pin);
    }

    public void cancelFingerPrint() {
        // Does nothing before the SDK object exists, since only auth creates it and every start
        // goes through auth.
        if (mAuth != null) {
            mAuth.cancelAuthentication();
        }
    }

    @Override
    public void onCheckServiceFailed(int code, String message) {
        // The service code is passed both as the errorCode string and as sdkCode, so 11100 gives
        // errorCode "11100".
        send(String.valueOf(code), message, code);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        send(Const.ERRCODE_GENERAL_ERR, String.valueOf(errString), errorCode);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Hints carry errorCode "2", with the SDK's help code kept in sdkCode.
        send("2", String.valueOf(helpString), helpCode);
    }

    @Override
    public void onAuthenticationSucceeded() {
        send(Const.ERRCODE_OK, "指纹验证成功", 0);
    }

    @Override
    public void onAuthenticationFailed() {
        send("1", "指纹不匹配，请重试", 0);
    }

    /**
     * A new Bundle is made each time, and mFunctionNo is read at this moment rather than when the
     * SDK call began.
     */
    private void send(String errorCode, String message, int sdkCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", mFunctionNo);
        bundle.putString(Const.KEY_ERRORCODE, errorCode);
        bundle.putString(Const.KEY_ERRORMSG, message);
        bundle.putInt("sdkCode", sdkCode);
        Utils.sendMsg(mUIHandler, MSG_RESULT, bundle);
    }
}
