/*
 * Declares blocking cloud-certify account calls: login, registration, password reset, and requests
 * for a graphic code or a one-time password. Each returns the server's raw response text and is
 * annotated for use off the main thread.
 */
package com.galrero.uimanager.sdk.pbcloudcertify;

import android.support.annotation.WorkerThread;

public interface Ipblogin {

    @WorkerThread
    String loginCloudCertifyServerWithUserAccount(String loginName, String pw, String deviceid);

    @WorkerThread
    String registerCloudCertifyAccount(String loginName, String pw, String codeStr, String deviceid);

    @WorkerThread
    String resetCloudCertifyPassword(String loginName, String pw, String uid, String deviceid, String otpstr);

    @WorkerThread
    String requestGraphicVerifyCode();

    @WorkerThread
    String requestOTPforRegisterByCode(String loginName, String codeStr, String codeId);

    @WorkerThread
    String requestOTPforPasswordReset(String loginName, String codeStr, String codeId, String deviceid);


}
