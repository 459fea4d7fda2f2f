/*
 * Implements the cloud-certify account calls by sending form-encoded POSTs, plus one GET for the
 * graphic code, to a base URL built once in the constructor from global data. Each public method
 * first rejects the main thread. It then passes postForm or postFormWithCallback a lambda that
 * starts from buildBaseParams and adds its own fields. The helper encodes those fields, posts
 * them, hands the raw response to an optional callback and returns it. Only login uses a callback,
 * which stores the token when the server reports success.
 */
package com.galrero.uimanager.sdk.pbcloudcertify;

import android.text.TextUtils;
import android.util.Log;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import static com.galrero.uimanager.sdk.pbcloudcertify.Const.*;

public class PbLogin implements Ipblogin {

    private final String logTag = "pblogin";
    private String port = "";
    private String orgNumber = "";
    private String appVersion = "";
    /**
     * Built during field initialisation, after port has been set to the empty string, so no
     * ':port' suffix is added and a trailing '/' is always appended.
     */
    private String baseUrl = PbGlobalData.getInstance().getCloudCertifyURL()
            + (TextUtils.isEmpty(this.port) ? "" : (":" + this.port)) + "/";

    public PbLogin() {
        baseUrl = baseUrl.replace("login", "");

        //多个/替换为一个
        baseUrl = baseUrl.replaceAll("/+", "/");

        //http:// 或者 https:// 会被修改成 http:/ 或者 https:/ 修改回来
        baseUrl = baseUrl.replace("http:/", "http://");
        // The http fix runs first and cannot alter 'https:/', because that text does not contain
        // 'http:/'.
        baseUrl = baseUrl.replace("https:/", "https://");

        // Read once here, so later changes in global data do not reach the parameters this
        // instance sends.
        orgNumber = PbGlobalData.getInstance().getJGID();
        appVersion = PbGlobalData.getInstance().getAppVersion();
    }


    private String postForm(String method, OnConnectionPrepared connectionPrepared) {
        return postFormWithCallback(method, connectionPrepared, null);
    }

    private String postFormWithCallback(String method, OnConnectionPrepared connectionPrepared,
                                        OnRequestReturned requestReturned) {
        BaseHttpBuilder connection;
        // method is a path from Const, joined directly because baseUrl ends with '/'.
        String fullPath = baseUrl + method;

        if ((connection = PbHttpUtils.getHttpConn(fullPath,
                "Content-Type",
                "application/x-www-form-urlencoded")) == null) {
            // A failed connection yields an empty string rather than null, and the callback is not
            // run.
            return "";
        }

        JSONObject postJson;
        if (connectionPrepared != null) {
            postJson = connectionPrepared.buildParams();
        } else {
            postJson = null;
        }

        StringBuilder sb = new StringBuilder();
        if (postJson != null) {
            Iterator<Map.Entry<String, Object>> it = postJson.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String tmpKey = entry.getKey();
                // The cast assumes every parameter value is a String; a non-string value would
                // throw ClassCastException. Values are URL encoded before being appended.
                String tmpVal = (String) entry.getValue();

                sb.append(tmpKey);
                sb.append("=");
                try {
                    // A null value is appended as the text 'null'. Encoding turns a value such as
                    // 'x&y' into 'x%26y', so it cannot split the pair.
                    sb.append(tmpVal == null ? null : URLEncoder.encode(tmpVal, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(tmpVal);
                }
                sb.append("&");
            }

            if (!TextUtils.isEmpty(sb)) {
                // Drops the '&' left after the last pair.
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        // 只记录参数名，不记录密码等参数值
        Log.d(logTag, "postparam:\r\n " + (postJson != null ? postJson.keySet() : ""));

        // When no pair was written, an empty JSON object is sent as '{}' and a missing one as the
        // empty string.
        String response = connection.post(!TextUtils.isEmpty(sb) ?
                sb.toString() : ((postJson != null) ? postJson.toJSONString() : ""), null);
        // 返回内容可能含有 token，只记录长度
        Log.d(logTag, "response length: " + (response != null ? response.length() : 0));

        if (requestReturned != null) {
            // The callback runs on the calling thread before the response is returned, and it
            // receives the response even when that is null.
            requestReturned.onResponse(response);
        }

        return response;
    }

    /**
     * @param loginName 登录名
     * @param pw        密码
     * @param deviceId  设备 ID
     */
    @Override
    public String loginCloudCertifyServerWithUserAccount(final String loginName,
                                                         final String pw,
                                                         final String deviceId) {
        // Throws before any network work if called on the main thread.
        utils.checkThread();

        return postFormWithCallback(loginPath, () -> {
            // Login sends all five base fields.
            JSONObject postObject = buildBaseParams(
                    true, true,
                    true, true, true
            );
            postObject.put(loginNameKey, loginName);
            postObject.put(pwdKey, pw);
            postObject.put(deviceIdKey, deviceId);

            return postObject;
        }, response -> {
            if (response == null) {
                return;
            }
            // A non-JSON response or a missing "loginUser" object is caught and logged below,
            // so the response is still returned.
            // returnFlag 为 0 时保存 token 信息
            try {
                JSONObject jobj = JSONValue.parse(response, JSONObject.class);
                JSONObject loginUserJobj = (JSONObject) jobj.get("loginUser");
                int resultReturnFlag = loginUserJobj.getAsNumber("returnFlag").intValue();
                if (resultReturnFlag == 0) {
                    saveTokenInfo(loginUserJobj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * @param loginName 登录名
     * @param pw        密码
     * @param codeStr   验证码
     * @param deviceid  设备 ID
     */
    @Override
    public String registerCloudCertifyAccount(final String loginName, String pw, final String codeStr, final String deviceid) {
        utils.checkThread();

        // Posts to the checkRegister path without OS or version, and sends the code under the OTP
        // key.
        return postForm(checkRegisterPath, () -> {
            JSONObject postObject = buildBaseParams(
                    true, true,
                    false, false, true);

            postObject.put(loginNameKey, loginName);
            postObject.put(pwdKey, pw);
            postObject.put(otpKey, codeStr);
            postObject.put(deviceIdKey, deviceid);

            return postObject;
        });
    }

    /**
     * @param loginName 登录名
     * @param pw        用于登录的密码
     * @param uid       用户 ID
     * @param deviceid  设备 ID
     * @param codestr   短信验证码
     */
    @Override
    public String resetCloudCertifyPassword(final String loginName, final String pw, String uid,
                                            final String deviceid, final String codestr) {
        utils.checkThread();

        // Sends every base field plus uid, with the SMS code under the OTP key.
        return postForm(changePwdPath, () -> {

            JSONObject postObject = buildBaseParams(
                    true, true,
                    true, true, true);

            postObject.put(loginNameKey, loginName);
            postObject.put(pwdKey, pw);
            postObject.put(otpKey, codestr);
            postObject.put(uidKey, uid);
            postObject.put(deviceIdKey, deviceid);

            return postObject;
        });
    }

    @Override
    public String requestGraphicVerifyCode() {
        utils.checkThread();

        //Time=yyyyMMddHHmm  (yyyy:年, HH:24小时制)
        long now_ms = System.currentTimeMillis();
        // Formats the current minute in the default time zone, so a time of 14:05 ends the Time
        // value with '1405'.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.CHINA);
        String dateString = dateFormat.format(new Date(now_ms));

        BaseHttpBuilder connection = PbHttpUtils.getHttpConn(baseUrl + "getCode?Time=" + dateString);
        if (connection == null) {
            return "";
        }
        try {
            // Only an interrupt is caught here; both an interrupt and a missing connection give an
            // empty string.
            return connection.get(null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * @param loginName  登录名
     * @param graCodeStr 图形验证码
     * @param codeId     图形验证码对应的 codeId
     */
    @Override
    public String requestOTPforRegisterByCode(final String loginName, String graCodeStr, final String codeId) {
        utils.checkThread();

        return postForm(registerByCodePath, () -> {
            // Includes OS and version but leaves out loginType, the reverse of the password-reset
            // OTP request.
            JSONObject postObject = buildBaseParams(
                    true, true,
                    true, true, false);

            postObject.put(loginNameKey, loginName);
            postObject.put(codeKey, graCodeStr);
            postObject.put(codeIdKey, codeId);

            return postObject;
        });
    }

    /**
     * @param loginName    登录名
     * @param graphiccode  图像验证码
     * @param graphicCodId 图像验证码对应的 codeId
     * @param deviceid     设备 ID
     */
    @Override
    public String requestOTPforPasswordReset(final String loginName,
                                             final String graphiccode, String graphicCodId,
                                             final String deviceid) {
        utils.checkThread();

        return postForm(getOtpByCodePath, () -> {
            // Omits OS and version but sends loginType and the device ID.
            JSONObject postObject = buildBaseParams(
                    true, true,
                    false, false, true);

            postObject.put(loginNameKey, loginName);
            postObject.put(deviceIdKey, deviceid);
            postObject.put(codeKey, graphiccode);
            postObject.put(codeIdKey, graphicCodId);

            return postObject;
        });
    }

    /**
     * Each flag adds one field. poboNumber and loginType always carry the fixed values '123' and
     * '4', while orgNumber and version use the values read in the constructor.
     */
    private JSONObject buildBaseParams(boolean poboNumber, boolean orgNum,
                                       boolean os, boolean version, boolean loginType) {
        JSONObject postObject = new JSONObject();

        if (poboNumber) {
            postObject.put(poboNumberKey, "123");
        }
        if (orgNum) {
            postObject.put(orgNumberKey, orgNumber);
        }
        if (os) {
            postObject.put(osKey, osValue);
        }
        if (version) {
            postObject.put(versionKey, appVersion);
        }
        if (loginType) {
            postObject.put(loginTypeKey, "4");
        }

        return postObject;
    }

    private void saveHqUserInfo(String loginName, String pw, boolean isAutoLogin) {
        // Stores the credentials with user type 4, the same number buildBaseParams posts as
        // loginType.
        PbGlobalData pbGlobalData = PbGlobalData.getInstance();

        //① HQ号码
        //② 密码
        //③ 是否自动登录
        //④ 用户类型
        pbGlobalData.setHQUserInfo(loginName, pw, isAutoLogin, 4);

    }

    private void saveTokenInfo(JSONObject jobj) {
        PbGlobalData pbGlobalData = PbGlobalData.getInstance();
        // Passes the whole loginUser object, not just the token, to global data.
        pbGlobalData.setCloudCertifyTokenInfo(jobj);
    }

    /**
     * Minute precision with a 24-hour clock.
     */
    private static final String dateFormatPattern = "yyyyMMddHHmm";
}
