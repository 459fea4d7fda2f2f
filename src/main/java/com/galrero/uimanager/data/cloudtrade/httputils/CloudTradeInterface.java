/*
 * Builds ready-to-send BaseHttpBuilder objects and JSON bodies for the cloud-trade service. Every
 * URL starts with the cached base URL, then "android", the JGID and an endpoint path. Every
 * builder comes from getRegHttpConn, which adds the uid and sid headers. These methods only
 * prepare requests: the caller then runs post, put, delete or get on the builder, passing a body
 * string where one is needed.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import net.minidev.json.JSONObject;

/**
 * 云交易相关接口
 */
public class CloudTradeInterface {
    /**
     * Filled from PbGlobalData on the first buildBaseUrl call and reused by all later calls.
     */
    static String cloudTradeUrl ;

    static final String platform = "android";

    static final String clientType = "mobile";

    /**
     * JSON field names used in the binding request bodies.
     */
    static final String accountKey = "account";
    static final String accountTypeKey = "accountType";
    static final String loginTypeKey = "loginType";
    static final String pwdKey = "pwd";
    static final String seatNumKey = "seatNum";

    /**
     * Header names for the user id and token that getRegHttpConn sets on every builder.
     */
    static final String uidKey = "uid";
    static final String sidKey = "sid";

    public static final String TYPE_CONDI = "1";//条件单
    public static final String TYPE_ZSZY = "2";//止损止盈
    public static final String TYPE_ALERT = "3";//提醒单


    /**
     * 云交易手机号注册
     */
    public static BaseHttpBuilder postRegistration() {
        String url = buildBaseUrl().append("registration/detail").toString();

        return getRegHttpConn(url);
    }

    /**
     * 获取云交易用户注册接口参数, 主要是手机号
     */
    public static String getRegistrationParam() {
        JSONObject object = new JSONObject();
        object.put("mobile", PbGlobalData.getInstance().getPhoneNum());

        return object.toJSONString();
    }

    /**
     * 注册账号绑定
     */
    public static BaseHttpBuilder postBinding() {
        String url = buildBaseUrl().append("binding/detail").toString();

        return getRegHttpConn(url);
    }

    /**
     * 获取账号绑定参数, {@link PbBindAccountManager.BasicUserInfo}
     *
     * @param userInfo 账号参数
     */
    public static String getBindingParam(PbBindAccountManager.BasicUserInfo userInfo) {
        JSONObject object = new JSONObject();
        // Account, account type, login type, password and seat number all go into one JSON object.
        object.put(accountKey, userInfo.tradeAccount);
        object.put(accountTypeKey, userInfo.type);
        object.put(loginTypeKey, userInfo.loginType);
        object.put(pwdKey, userInfo.pwd);
        object.put(seatNumKey, userInfo.seatNumber);

        return object.toJSONString();
    }


    public static BaseHttpBuilder putBindingModification(String accountId) {
        // accountId is appended unencoded as the last path segment, e.g. ".../binding/detail/123".
        String url = buildBaseUrl().append("binding/detail").append('/').append(accountId).toString();
        return getRegHttpConn(url);
    }


    public static String getBindingModificationParam(PbBindAccountManager.BasicUserInfo userInfo) {
        JSONObject object = new JSONObject();
        // The modification body carries only pwd and seatNum.
        object.put(pwdKey, userInfo.pwd);
        object.put(seatNumKey, userInfo.seatNumber);

        return object.toJSONString();
    }

    public static BaseHttpBuilder deleteBinding(String accountId) {
        // Same URL as putBindingModification; the verb the caller runs decides the action.
        String url = buildBaseUrl().append("binding/detail").append('/').append(accountId).toString();
        return getRegHttpConn(url);
    }

    /**
     * 根据{@link PbBindAccountManager.BasicUserInfo#type} 和{@link PbBindAccountManager.BasicUserInfo#loginType}查询对应的账号
     *
     * @param userInfo 账号参数
     */
    public static BaseHttpBuilder getBindingQuery(PbBindAccountManager.BasicUserInfo userInfo) {
        // type and loginType are appended to the query without URL encoding.
        String url = buildBaseUrl().append("binding/").append("list?accountType=")
                .append(userInfo.type).append("&loginType=").append(userInfo.loginType)
                .toString();

        return getRegHttpConn(url);
    }

    /**
     * 查询交易账号下的条件单
     *
     */
    public static BaseHttpBuilder getUnDoneList(int start, int size, String type) {
        // condId is always sent empty; start=2, size=10 and type "1" give
        // "...condition/undonelist?start=2&size=10&condId=&type=1".
        String url = buildBaseUrl().append("condition/")
                .append("undonelist?")
                .append("start=")
                .append(start)
                .append("&size=")
                .append(size)
                .append("&condId=")
                .append("&type=")
                .append(type)
                .toString();
        return getRegHttpConn(url);
    }

    public static BaseHttpBuilder getAllUnDoneList(String type) {
        // Produces "...undonelist?start=1&size=-1&condId=&type=" followed by type.
        return getUnDoneList(1, -1, type);
    }

    private void setCloudTradeUrl(String cloudTradeUrl) {
        CloudTradeInterface.cloudTradeUrl = cloudTradeUrl;
    }

    private static StringBuilder buildBaseUrl() {
        // After the first call the cached value is reused, so later changes in PbGlobalData are
        // not picked up.
        if (cloudTradeUrl == null){
            cloudTradeUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        }
        // The base is used exactly as stored, so it needs its own trailing '/' for "android" to
        // become a separate path segment.
        return new StringBuilder(cloudTradeUrl)
                .append(platform)
                .append('/')
                .append(PbGlobalData.getInstance().getJGID())
                .append('/');
    }

    public static BaseHttpBuilder getRegHttpConn(String url) {
        BaseHttpBuilder builder = null;
        builder = PbHttpUtils.getHttpConn(url);
        // Returns null when PbHttpUtils could not create a builder, so callers must check before
        // sending.
        if (builder == null) return null;


        // The numeric user id is sent as text in the uid header and the token in the sid header.
        builder.setRequestProperty(uidKey, PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId()));
        builder.setRequestProperty(sidKey, PbGlobalData.getInstance().getCloudCertifyToken());

        return builder;
    }
}
