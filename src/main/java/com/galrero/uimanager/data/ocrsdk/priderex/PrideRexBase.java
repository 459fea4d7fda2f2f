/*
 * Reads the OCR section of the common config once, in a static initializer. From it the code
 * decides isEnabled, sets Config.appName and configures the PriderexAuthSDK singleton. It also
 * holds a three-thread pool and a static token shared by the subclasses, along with each
 * instance's activity and handler. Because token is static, PrideRexRemote can store it in an
 * instance call and read it back in its static onActivityResult.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.priderex.face.Config;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared state for the PrideRex classes: config and the SDK are set once, when this class is first
 * loaded.
 */
public abstract class PrideRexBase {
    /**
     * Stays null when the config has no APPID or APPKEY. It also stays null when setup throws
     * before getInstance returns.
     */
    public static PriderexAuthSDK sdk;

    protected static String token;

    public static boolean isEnabled;

    /**
     * Background threads for the network and bundle-building work in PrideRexOcr and
     * PrideRexRemote.
     */
    protected static final ExecutorService workingPool;

    static {
        initialization();
        workingPool = Executors.newFixedThreadPool(3);
    }

    protected static void initialization() {
        Const.APPID = readConfig(Const.COMM_CONF_APPID);
        Const.APPKEY = readConfig(Const.COMM_CONF_APPKEY);

        // Both appId and appKey are required. If either is missing, the method returns early:
        // AESKEY and BASE_URL keep their empty defaults and sdk is not set.
        if(TextUtils.isEmpty(Const.APPID) || TextUtils.isEmpty(Const.APPKEY)) {
            isEnabled = false;
            return;
        }
        isEnabled = true;
        Const.AESKEY = readConfig(Const.COMM_CONF_AES);
        // This reads the same entry that readConfig(Const.COMM_CONF_URL) would read.
        Const.BASE_URL = PbGlobalData.getInstance().getCommCfg().ReadString(Const.COMM_CONF_OCR, Const.COMM_CONF_URL , "");

        String appName = readConfig(Const.COMM_CONF_FACE);
        try {
            if(!TextUtils.isEmpty(appName)) {
                Config.appName = appName + "-face-android";
            }else {
                String pkgName = PbGlobalData.getInstance().getContext().getPackageName();
                // For example, the package "com.galrero.app" splits into ["com", "galrero",
                // "app"], which gives the appName "galrero-face-android".
                String arr[] = pkgName.split("\\.");
                if(!Utils.isEmpty(arr)) {
                    Config.appName = arr[1] + "-face-android";
                }
            }

            // The appId, appKey and context are set before init is called.
            sdk = PriderexAuthSDK.getInstance();
            sdk.setAppId(Const.APPID);
            sdk.setAppKey(Const.APPKEY);
            sdk.setContext(PbGlobalData.getInstance().getContext());
            sdk.init();
        }
        catch (Exception e) {
            // The exception is only printed. isEnabled is already true at this point, so it can
            // read true while sdk is still null.
            e.printStackTrace();
        }
    }

    // noinspection SameParameterValue
    private static String readConfig(final String key) {
        return readConfig(key, "");
    }

    // noinspection SameParameterValue
    private static String readConfig(final String key, final String def) {
        return PbGlobalData.getInstance().getCommCfg().ReadString(Const.COMM_CONF_OCR, key, def);
    }

    protected Activity activity;
    protected Handler handler;

    /**
     * Stores the activity and handler that the subclasses use to start activities and to post
     * results.
     */
    public PrideRexBase(Handler handler, Activity activity) {
        this.activity = activity;
        this.handler = handler;
    }
}
