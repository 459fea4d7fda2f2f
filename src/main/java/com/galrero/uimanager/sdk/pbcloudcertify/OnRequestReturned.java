package com.galrero.uimanager.sdk.pbcloudcertify;

/**
 * 网络请求返回解析
 */
interface OnRequestReturned {
    /***
     * 解析后台返回的数据
     *
     * @param str
     */
    void onResponse(String str);
}
