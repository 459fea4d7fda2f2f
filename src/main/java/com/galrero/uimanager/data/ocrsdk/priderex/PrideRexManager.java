/*
 * Runs the H5 authentication flow on a background task. It registers a transaction, decrypts the
 * token it returns, hands that token to the SDK and, when the SDK reports success, queries the
 * transaction and forwards the decrypted result to H5. startLiveTest must be called first; without
 * it startAuthProcess does nothing. Each request body is AES-encrypted JSON wrapped as {"data":
 * ...}, and it is signed with the date header and APPKEY. Failures reach H5 through
 * sendErrorMsgToH5. The token, signature and requestTime fields carry state between the steps and
 * are overwritten by each request.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.util.SDKUtil;

import com.priderex.face.Config;
import com.galrero.uimanager.data.ocrsdk.AESUtil;
import com.galrero.uimanager.data.ocrsdk.BaseOCRManager;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.ocrsdk.callbacks.OnIDAuth;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexManager extends BaseOCRManager {
    /**
     * Copied from PrideRexBase.sdk in the constructor. Reading that static field triggers
     * PrideRexBase's static initialization.
     */
    private PriderexAuthSDK authSdk;
    private OnIDAuth authCallback;
    private String token;
    private String signature;
    private long requestTime;

    private static final String TAG = "PrideRexDebug";

    static void postTask(Runnable runnable) {
        post(runnable);
    }

    @Override
    public void startLiveTest() {
        // Only sets the flag. The flow itself runs in startAuthProcess.
        isLiveTestRequested = true;
    }

    @Override
    public void startAuthProcess() {
        if (!isLiveTestRequested) {
            return;
        }

        post(() -> {
            // register a transaction first
            requestTime = System.currentTimeMillis();
            JSONObject jRequest = new JSONObject();
            Map<String, String> mapRequest = new HashMap<>();
            final String transactionType ="NAME_ID";
            jRequest.put("txntype", transactionType);
            mapRequest.put("x-hmac-auth-date", "" + requestTime);

            // The register body is {"txntype":"NAME_ID"}, encrypted. If encryption returns an
            // empty string, the task stops without notifying H5.
            final String encryptedTransactionType = AESUtil.getEncryptString(jRequest.toJSONString());
            if (TextUtils.isEmpty(encryptedTransactionType)) {
                return;
            }

            // prepare parameters
            JSONObject jParams = new JSONObject();
            jParams.put("data", encryptedTransactionType);
            // The signed map holds the date and the exact JSON text that httpPost sends as the
            // body.
            mapRequest.put("data", jParams.toJSONString());

            // signature
            signature = SDKUtil.getAuthSignature(mapRequest, Const.APPKEY);
            String transactionNumberJson = Utils.httpPost(Const.BASE_URL + "/api/txn/register", jParams.toJSONString(), requestTime, signature);
            Log.d(TAG, "transactionNumber: " + transactionNumberJson);
            if (TextUtils.isEmpty(transactionNumberJson)) {
                sendErrorMsgToH5(handler);
                return;
            }

            try {
                JSONObject jTransNumberResponse = (JSONObject) JSONValue.parse(transactionNumberJson);
                // A reply without "status" makes getAsNumber return null. The resulting exception
                // reaches the catch below, which reports an error to H5.
                final int status = jTransNumberResponse.getAsNumber("status").intValue();
                // There are two status levels: the outer reply must carry -100, and the decrypted
                // inner object must carry 0.
                if (status != -100) { // error
                    sendErrorMsgToH5(handler);
                    return;
                }

                final String encodedData = jTransNumberResponse.getAsString("aesData");
                Log.d(TAG, "encodedData: " + encodedData);
                if (TextUtils.isEmpty(encodedData)) { // error
                    sendErrorMsgToH5(handler);
                    return;
                }

                // The content is nested three deep. The outer reply is {status, aesData}; aesData
                // decrypts to {status, data}; and data is itself JSON text holding "token".
                final String decodedDataString = AESUtil.getDecryptString(encodedData);
                final JSONObject jDecodedData = (JSONObject) JSONValue.parse(decodedDataString);
                Log.d(TAG, "decodedData: " + jDecodedData);
                if (jDecodedData == null) { // error
                    sendErrorMsgToH5(handler);
                    return;
                }

                final int decodeStatus = jDecodedData.getAsNumber("status").intValue();
                Log.d(TAG, "decodeStatus: " + decodeStatus);
                if (decodeStatus != 0) { // error
                    sendErrorMsgToH5(handler);
                    return;
                }

                final String decodedDataJson = jDecodedData.getAsString("data");
                final JSONObject jDecodedResponse = (JSONObject) JSONValue.parse(decodedDataJson);
                Log.d(TAG, "jDecodedResponse: " + jDecodedResponse);

                // The token is stored in the field for the query step. It is not checked for being
                // empty before use.
                token = jDecodedResponse.getAsString("token");
                Log.d(TAG, "token: " + (TextUtils.isEmpty(token) ? "empty" : "received"));

                // callback
                authSdk
                        .setToken(token)
                        .setAuthenticationCallBack(new AuthenticationCallBack() {
                            @Override
                            public void onAuthenticationSuccessful() {
                                // query the transaction result
                                postTask(() -> {
                                    // A new timestamp and signature overwrite the ones from the
                                    // register step.
                                    requestTime = System.currentTimeMillis();

                                    JSONObject jParams = new JSONObject();
                                    Map<String, String> mapRequest = new HashMap<>();
                                    // The query body carries the token and the route field, and it
                                    // is encrypted and wrapped like the register body. For
                                    // json-smart's JSONObject, toString gives the same text as
                                    // toJSONString, so the signed text matches the posted body.
                                    jParams.put("token", "" + token);
                                    jParams.put("priderexSecretRoute", "PRIDEREX_SECRET_ROUTE_PLACEHOLDER");
                                    mapRequest.put("x-hmac-auth-date", "" + requestTime);
                                    String encodedData = AESUtil.getEncryptString(jParams.toString());

                                    JSONObject jRequestData = new JSONObject();
                                    jRequestData.put("data", encodedData);
                                    mapRequest.put("data", jRequestData.toString());

                                    // signature
                                    signature = SDKUtil.getAuthSignature(mapRequest, Const.APPKEY);
                                    String jsonRawResponse = Utils.httpPost(Const.BASE_URL + "/api/txn/query", jRequestData.toJSONString(), requestTime, signature);
                                    // No reply (the service unreachable) is an error for H5, as
                                    // at the register step.
                                    if (TextUtils.isEmpty(jsonRawResponse)) {
                                        sendErrorMsgToH5(handler);
                                        return;
                                    }
                                    // This task runs after the register task's try block has
                                    // finished. A missing status or a failed parse here is
                                    // therefore not turned into an H5 error by that catch.
                                    JSONObject jRawResponse = (JSONObject) JSONValue.parse(jsonRawResponse);
                                    Log.d(TAG, "jRawResponse: " + jRawResponse);

                                    int status = jRawResponse.getAsNumber("status").intValue();
                                    Log.d(TAG, "status: " + status);
                                    if (status != -100) {
                                        sendErrorMsgToH5(handler);
                                        return;
                                    }

                                    String base64EncodedData = jRawResponse.getAsString("aesData");
                                    String decodedData = AESUtil.getDecryptString(base64EncodedData);
                                    final JSONObject jDecodedData = (JSONObject) JSONValue.parse(decodedData);
                                    Log.d(TAG, "jDecodedData: " + (jDecodedData == null ? "empty" : "received"));

                                    if (jDecodedData.getAsNumber("status").intValue() != 0) {
                                        sendErrorMsgToH5(handler);
                                        return;
                                    }

                                    // identity info
                                    final JSONObject jIdentityData = (JSONObject) JSONValue.parse(decodedData.replaceAll("[\r\n]", ""));
                                    sendOcrDataToH5(handler, jIdentityData.toJSONString(), null, null);
                                });
                            }

                            @Override
                            public void onAuthenticationFailed(int errorCode, String error) {
                                // For example, error code 5 with the message "timeout" is reported
                                // as "code: 5, error: timeout".
                                sendErrorMsgToH5(handler, "code: " + errorCode + ", error: " + error);
                            }
                        })
                        .start();
            }
            catch (Exception e) {
                // Any exception from parsing the register reply or setting up the SDK, including a
                // null authSdk, ends in a generic H5 error.
                e.printStackTrace();
                sendErrorMsgToH5(handler);
            }
        });
    }

    /**
     * Ignores all activity results.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
    }

    public PrideRexManager(Handler handler, Activity activity) {
        // The superclass takes the activity first, which is the reverse of this constructor's
        // order.
        super(activity, handler);
        // Sets a default appName only when PrideRexBase.initialization did not set one.
        if (TextUtils.isEmpty(Config.appName)) {
            Config.appName = "example-app-face-android";
        }
        // This is null when PrideRexBase is disabled. startAuthProcess then fails at setToken and
        // reports the error through the catch.
        authSdk = PrideRexBase.sdk;
    }

}
