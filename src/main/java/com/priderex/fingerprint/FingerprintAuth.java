/*
 * Wraps the platform FingerprintManager for two flows that report through one FingerPrintCallBack.
 * startFingerprintAuth checks the API, hardware and enrolled fingers, then forwards the scan
 * outcome. authenticateAndRegister runs the same checks, but a successful scan leads to
 * prepareKeyPair, which either queries a key stored for the app id and user and follows with a
 * sign request, or generates a new key pair and sends part of its encrypted form in a save
 * request. Replies to all three requests come back to httpCallback, which matches them by identity
 * against the stored request fields.
 */
package com.priderex.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.callback.FingerPrintCallBack;
import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.HttpRequestCallback;
import cn.priderex.authsdk.http.HttpRequestSender;
import cn.priderex.authsdk.http.request.KeyQueryRequest;
import cn.priderex.authsdk.http.request.SaveKeyRequest;
import cn.priderex.authsdk.http.request.SignRequest;
import cn.priderex.authsdk.util.AuthPinUtils;
import cn.priderex.authsdk.util.AuthRSA;
import cn.priderex.authsdk.util.AuthSo;
import cn.priderex.authsdk.util.MELog;

public class FingerprintAuth {

    /**
     * Reused across scans until cancelled, after which a start method creates a new one.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Fetched lazily from the system by whichever method needs it first.
     */
    private FingerprintManager fingerprintManager;
    private FingerPrintCallBack callback;

    /**
     * The latest request of each kind; httpCallback compares incoming replies with these by
     * reference, so only the most recent request of a kind is recognised.
     */
    private SaveKeyRequest saveKeyRequest;
    private KeyQueryRequest keyQueryRequest;
    private SignRequest signRequest;

    /**
     * Front part of the encrypted key, held from key generation until a successful save reply
     * passes it to savePrivateKey and clears it.
     */
    private String encryptedKeyPrefix;
    private HttpRequestSender requestSender;

    private String appKey;
    private String appId;
    private String pinCode;
    private String username;
    /**
     * Set to the same PIN as pinCode; it feeds key derivation and savePrivateKey.
     */
    private String secret;

    private Context context;

    public FingerprintAuth(Context context) {
        this.context = context;
    }

    public void setCallback(FingerPrintCallBack callback) {
        this.callback = callback;
    }

    public boolean isFingerprintHardwarePresent(){
        if (fingerprintManager == null){
            fingerprintManager = (FingerprintManager) context
                    .getSystemService(Context.FINGERPRINT_SERVICE);
        }
        // Below API 23 the answer is false without asking the manager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return fingerprintManager.isHardwareDetected();
        }else{
            return false;
        }
    }

    public boolean hasEnrolledFingerprint(){
        if (fingerprintManager == null){
            fingerprintManager = (FingerprintManager) context
                    .getSystemService(Context.FINGERPRINT_SERVICE);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return fingerprintManager.hasEnrolledFingerprints();
        }else{
            return false;
        }
    }

    /**
     * Does nothing until a signal exists, which a start method creates just before authenticating.
     */
    public void cancelAuthentication() {
        if (null != fingerprintManager && cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }


    /**
     * Tests by reflection whether the platform class loads; the loaded class is not used further.
     */
    public boolean isFingerprintApiAvailable() {
        boolean isAvailable = true;
        try {
            Class<?> clazz = Class.forName("android.hardware.fingerprint.FingerprintManager");
        } catch (Exception e) {
            isAvailable = false;
            e.printStackTrace();
        }

        return isAvailable;
    }

    /**
     * Each failed precondition reports onCheckServiceFailed, with 11100 for missing API or
     * hardware and 11102 for no enrolled fingerprint, and returns without scanning.
     */
    public void startFingerprintAuth() {
        if (isFingerprintApiAvailable()) {
            if (null == fingerprintManager){
                fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            }

            if (!isFingerprintHardwarePresent()){
                if (callback != null){
                    callback.onCheckServiceFailed(11100,"没有指纹识别模块或设备不兼容");
                }
                return;
            }

            if (!hasEnrolledFingerprint()){
                if (callback != null){
                    callback.onCheckServiceFailed(11102,"没有录入可用指纹");
                }
                return;
            }

            // A cancelled signal cannot be reused, so a fresh one is made; an uncancelled one is
            // kept.
            if (null == cancellationSignal || cancellationSignal.isCanceled()){
                cancellationSignal = new CancellationSignal();
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With a null crypto object the success result only confirms a match and carries
                // no key.
                fingerprintManager.authenticate(
                        null,
                        cancellationSignal,
                        0,
                        new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                MELog.e("FingerPrintUtil", "onAuthenticationError");
                                if (callback != null) {
                                    callback.onAuthenticationError(errorCode, errString);
                                }
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                super.onAuthenticationHelp(helpCode, helpString);
                                MELog.e("FingerPrintUtil", "onAuthenticationHelp");
                                if (callback != null) {
                                    callback.onAuthenticationHelp(helpCode, helpString);
                                }
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                MELog.e("FingerPrintUtil", "onAuthenticationSucceeded");
                                if (callback != null) {
                                    callback.onAuthenticationSucceeded();
                                }
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                MELog.e("FingerPrintUtil", "onAuthenticationFailed");
                                if (callback != null) {
                                    callback.onAuthenticationFailed();
                                }
                            }
                        },
                        null);
            }
        } else{
            if (callback != null){
                callback.onCheckServiceFailed(11100,"没有指纹识别模块或设备不兼容");
            }
        }
    }


    /**
     * Dispatches each reply by comparing it with the stored request fields: a good key query leads
     * to a sign request, and good sign or save replies end in onAuthenticationSucceeded. A reply
     * matching none of the three is ignored.
     */
    HttpRequestCallback httpCallback = new HttpRequestCallback() {
        @Override
        public void onHttpRequestSuccess(HttpRequest request, int fromDevice) {
            if (keyQueryRequest == request){
                if (keyQueryRequest.getCode() == 0) {
                    String pkPart0 = keyQueryRequest.getPrivateKeyPart();
                    String envlp = keyQueryRequest.getEnvelope();
                    String sign = keyQueryRequest.getSign();
                    // Combines the secret, app id, user and the returned envelope with the
                    // returned private key part into the value sent with the PIN.
                    String hashPKPart1HashSecret = AuthPinUtils.getHashPKSCSWithRSAEncodeCppWithPart(secret, appId, username, envlp, pkPart0);

                    signRequest = new SignRequest(hashPKPart1HashSecret, pinCode, sign);
                    requestSender.send(signRequest);
                }else{
                    if (callback != null){
                        // Non-zero reply codes reach the caller as error -1 with the server's
                        // message.
                        callback.onAuthenticationError(-1, keyQueryRequest.getMessage());
                    }
                }
            }else if (signRequest == request){
                if (signRequest.getCode() == 0) {
                    if (callback != null){
                        callback.onAuthenticationSucceeded();
                    }

                } else {
                    if (callback != null){
                        callback.onAuthenticationError(-1, signRequest.getMessage());
                    }
                }
            }else if (saveKeyRequest == request){
                if (saveKeyRequest.getCode() == 0) {
                    // The prefix is stored locally only after the server accepted the suffix, then
                    // cleared from memory.
                    AuthPinUtils.savePrivateKey(encryptedKeyPrefix, appKey, appId, username, secret);
                    encryptedKeyPrefix = null;
                    if (callback != null){
                        callback.onAuthenticationSucceeded();
                    }
                } else {
                    if (callback != null){
                        callback.onAuthenticationError(-1, saveKeyRequest.getMessage());
                    }
                }
            }

        }

        // Every transport failure, whichever request it belongs to, is reported with fromDevice as
        // the error code.
        @Override
        public void onHttpRequestError(HttpRequest request, int fromDevice) {
            if (callback != null){
                callback.onAuthenticationError(fromDevice, "网络异常！");
            }
        }
    };

    /**
     * Stores user and PIN, reads app key and id from PriderexAuthSDK, then runs the same checks
     * and scan as startFingerprintAuth; a successful scan goes on to prepareKeyPair instead of
     * straight to the callback.
     */
    public void authenticateAndRegister(String username, String pinCode) {
        // One sender is created and reused, bound to httpCallback.
        if (null == requestSender){
            requestSender = new HttpRequestSender(context, httpCallback);
        }

        this.username = username;
        // The PIN serves both as the key-derivation secret and as the value sent with the sign
        // request.
        this.secret =  pinCode;
        this.appKey = PriderexAuthSDK.getAppKey();
        this.appId = PriderexAuthSDK.getAppId();
        this.pinCode = pinCode;

        if (isFingerprintApiAvailable()){
            if (null == fingerprintManager){
                fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            }

            if (!isFingerprintHardwarePresent()){
                if (callback != null){
                    callback.onCheckServiceFailed(11100,"没有指纹识别模块或设备不兼容");
                }
                return;
            }

            if (!hasEnrolledFingerprint()){
                if (callback != null){
                    callback.onCheckServiceFailed(11102,"没有录入可用指纹");
                }
                return;
            }

            if (null == cancellationSignal || cancellationSignal.isCanceled()){
                cancellationSignal = new CancellationSignal();
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintManager.authenticate(
                        null,
                        cancellationSignal,
                        0,
                        new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                MELog.e("FingerPrintUtil", "onAuthenticationError");
                                if (callback != null){
                                    callback.onAuthenticationError(errorCode, errString);
                                }
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                super.onAuthenticationHelp(helpCode, helpString);
                                MELog.e("FingerPrintUtil", "onAuthenticationHelp");
                                if (callback != null){
                                    callback.onAuthenticationHelp(helpCode, helpString);
                                }
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                MELog.e("FingerPrintUtil", "onAuthenticationSucceeded");
                                // The caller is not told about the scan here; success is reported
                                // only after the server reply handled in httpCallback.
                                prepareKeyPair();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                MELog.e("FingerPrintUtil", "onAuthenticationFailed");
                                if (callback != null) {
                                    callback.onAuthenticationFailed();
                                }
                            }
                        },
                        null);
            }

        } else {
            if (callback != null){
                callback.onCheckServiceFailed(11100,"没有指纹识别模块或设备不兼容");
            }
        }
    }

    /**
     * 准备密钥对
     */
    public void prepareKeyPair() {
        // A key already stored for this app id and user is fetched back from the server; otherwise
        // a new pair is made and registered.
        if (AuthPinUtils.hasThisPrivateKey(appId, username)) {
            sendKeyQuery();
        } else {
            try {
                String[] keyPair = AuthRSA.genKeyPairCpp();
                String clientPk = keyPair[0];
                // Index 0 is sent to the server as clientPk; index 1 is the key that gets
                // encrypted and split.
                String pk = keyPair[1];
                // The secret and app key derive the key that encrypts the private key before it is
                // split.
                String receivePkHashSecret = AuthSo.keyDeriveFunc(secret, appKey, 1000, 32);
                String randomPk = AuthSo.AESCrypt(17, receivePkHashSecret, pk);

                // The lower bound is 200 and the upper bound is the length minus 100; for a
                // 1000-character ciphertext the bounds are 200 and 900, with the front part kept
                // locally and the rest sent.
                int splitPoint = AuthPinUtils.getScopeRandom(200, randomPk.length() - 100);

                encryptedKeyPrefix = randomPk.substring(0, splitPoint);
                String encryptedKeySuffix = randomPk.substring(splitPoint, randomPk.length());

                // The client key, processed with the unsplit private key, goes with the save
                // request as its signature.
                String sign = AuthRSA.encryptByPrivateKeyCpp(clientPk, pk);

                sendSaveKeyRequest(clientPk, encryptedKeySuffix, username, sign);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null){
                    callback.onAuthenticationError(-1, "秘钥生成失败");
                }
            }
        }
    }

    /**
     * 发送保存秘钥的请求
     */
    public void sendSaveKeyRequest(String clientPk, String privateKey,
                                   String user, String signature) {
        // Overwrites the previous save request, so a reply to an older one no longer matches in
        // httpCallback.
        saveKeyRequest = new SaveKeyRequest(clientPk, privateKey, user, PriderexAuthSDK.getAppId(), signature);
        requestSender.send(saveKeyRequest);
    }

    /**
     * 发送查询秘钥的请求
     */
    public void sendKeyQuery() {
        // Uses the user name from the last authenticateAndRegister call.
        keyQueryRequest = new KeyQueryRequest(username, PriderexAuthSDK.getAppId());
        requestSender.send(keyQueryRequest);
    }
}
