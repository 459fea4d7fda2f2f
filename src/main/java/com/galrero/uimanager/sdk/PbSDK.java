/*
 * Static factories for the SDK's entry objects. Each call builds a new instance, and nothing is
 * cached or shared between calls.
 */
package com.galrero.uimanager.sdk;

import android.app.Activity;

import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;
import com.galrero.uimanager.sdk.pbcloudcertify.PbLogin;

public class PbSDK {

    /**
     * 新建一个行情对象
     * @return 新的行情对象
     */
    public static PbHQandTrade newHQ() {
        return new PbHQandTrade();
    }

    /**
     * 新建一个页面跳转器
     * @return 新的页面跳转器
     */
    public static FunctionNavigator functionNavigator(Activity activity) {
        // The navigator keeps this activity and later uses it to get the application context and
        // as the origin of every page it launches.
        return new FunctionNavigator(activity);
    }

    /**
     * 创建 登录 模块
     * @return 新的登录模块
     */
    public static PbLogin login(){
        return new PbLogin();
    }
}
