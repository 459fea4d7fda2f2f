package com.galrero.uimanager.sdk.pbcloudcertify;

import net.minidev.json.JSONObject;

/**
 * 网络请求参数配置
 *
 */
interface OnConnectionPrepared {
    /***
     * create post request parameter data
     * @return postjson object
     */
    JSONObject buildParams();

}
