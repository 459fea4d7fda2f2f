/*
 * Holds the endpoint paths that PbLogin appends to its base URL, the form field names it posts,
 * and the fixed OS value. Because this is an interface, every field is implicitly public static
 * final and shared by any class in the package.
 */
package com.galrero.uimanager.sdk.pbcloudcertify;

interface Const {
    String checkRegisterPath = "checkRegister";
    String registerByCodePath = "registerByCode";
    String loginPath = "login";
    String changePwdPath = "changePwd";
    String getOtpByCodePath = "getOtpByCode";
    String changePwdByOldPath = "changePwdByOld";

    String poboNumberKey = "poboNumber";
    String loginNameKey = "loginName";
    String deviceIdKey = "deviceId";
    String codeKey = "code";
    String codeIdKey = "codeId";
    String loginTypeKey = "loginType";
    String osKey = "OS";
    String osValue = "android";
    String versionKey = "version";
    String orgNumberKey = "orgNumber";
    String dataKey = "data";
    String pwdKey = "pwd";
    String otpKey = "OTP";
    String pwdOldKey = "pwdOld";
    String pwdNewKey = "pwdNew";
    String tokenKey = "token";
    String uidKey = "uid";
}
