/*
 * Registers the device with XG push, using the access key and ID from the global XG config map. It
 * reports device, token, app version and login details to the "PbModuleYunTZ" module through
 * ModifyParam. registerXg can be called repeatedly, and the public flags limit repeats. Once a
 * report has included an XG token, registerXg does nothing more. Registration runs only while not
 * yet started and when the config is enabled. A report without a token is sent once, after a login
 * name exists. A successful registration stores the token and sends another report that includes
 * it.
 */
package com.galrero.pbmobile.ytz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

public class PbYTZSystemParamManager {

    /**
     * Volatile so that the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile PbYTZSystemParamManager instance;
    private PbModuleObject moduleObject;

    /**
     * isYunStarted turns true when XG registration succeeds, hasModified after the first
     * login-triggered report, and hasModifiedWithXGToken once a report has carried the token.
     */
    public boolean isYunStarted = false;
    public String xgToken = null;
    public boolean hasModified = false;
    public boolean hasModifiedWithXGToken = false;
    private Map<String, String> xgConfig;
    /**
     * True only when the config's "enable" value equals "true", ignoring case. A missing key
     * throws in the constructor, and the catch leaves the flag false.
     */
    private boolean enabled;

    private PbYTZSystemParamManager() {

        try {
            xgConfig = PbGlobalData.getInstance().getXgConfigInfo();
            if(xgConfig == null){
                return;
            }

            enabled = xgConfig.get("enable").equalsIgnoreCase("true");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PbYTZSystemParamManager getInstance() {
        // double-checked locking
        PbYTZSystemParamManager manager = instance;
        if (manager == null) {
            synchronized (PbYTZSystemParamManager.class) {
                manager = instance;
                if (null == manager) {
                    manager = new PbYTZSystemParamManager();
                    instance = manager;
                }
            }
        }

        return manager;
    }

    public void registerXg() {
        if(hasModifiedWithXGToken) {
            return;
        }

        // Registration needs a non-empty, enabled config and no earlier success; it starts
        // asynchronously, and its result arrives in the callback.
        if (!isYunStarted && enabled && xgConfig != null && xgConfig.size() > 0 ) {
            final Context context = PbGlobalData.getInstance().getContext();

            XGIOperateCallback xgIOperateCallback = new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    PbLog.d("TPush", "消息中心注册成功，设备token为：" + data);

                    xgToken = (String)data;
                    isYunStarted = true;

                    modifyYuntzParams();
                    hasModifiedWithXGToken = true;
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    String errorInfo = "消息中心注册失败，错误码：" + errCode + ",错误信息：" + msg;
                }
            };

            XGPushConfig.setAccessKey(context, xgConfig.get("accesskey"));
            // The access ID is stored as a string in the config and converted to a long for the
            // SDK.
            XGPushConfig.setAccessId(context, PbSTD.StringToLong(xgConfig.get("accessid")));
            XGPushConfig.enableDebug(context, false);

            XGPushManager.registerPush(context, xgIOperateCallback);
        }

        // This may run before the registration callback, so the first report can lack the token;
        // the callback then sends one with it.
        if (!hasModified && !TextUtils.isEmpty(PbGlobalData.getInstance().getLoginName())) {
            modifyYuntzParams();
            hasModified = true;
        }

    }

    public void modifyYuntzParams() {
        Context context = PbGlobalData.getInstance().getContext();

        // The module lookup is cached in moduleObject. If the module is not found, no report is
        // sent, and the next call retries the lookup.
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return;
        }

        String ret = "";
        PbJSONArray jsonArray = new PbJSONArray();

        PbJSONObject paramObject2 = new PbJSONObject();
        paramObject2.put("1", "100", false);
        paramObject2.put("2", "0", false);
        jsonArray.add(paramObject2.getString());

        PbJSONArray jsonArrayDeviceInfo = new PbJSONArray();
        PbJSONObject deviceInfoObject = new PbJSONObject();
        String hardID = PbActivityUtils.getHardInfo(context);
        // The hardware ID is cut to 32 characters, so a 40-character ID keeps only its first 32.
        if (hardID.length() > 32) {
            hardID = hardID.substring(0, 32);
        }
        deviceInfoObject.put("1", hardID, false);
        deviceInfoObject.put("2", "2", false);
        deviceInfoObject.put("3", "android", false);

        jsonArrayDeviceInfo.add(deviceInfoObject.getString());

        PbJSONArray jsonArrayDeviceToken = new PbJSONArray();

        PbJSONObject paramObject1 = new PbJSONObject();
        paramObject1.put("2", "5090002", false);
        // The token goes in only when non-empty, and setting the flag here makes every later
        // registerXg return at once.
        if (!TextUtils.isEmpty(xgToken)) {
            paramObject1.put("3", xgToken, false);
            hasModifiedWithXGToken = true;
        }
        paramObject1.put("4", "2", false);

        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        paramObject1.put("5", version, false);

        PbJSONArray jsonArrayMobileInfo = new PbJSONArray();
        PbJSONObject mobileInfoObject = new PbJSONObject();
        mobileInfoObject.put("2", "2", false);

        // The login name is sent only for non-guest users. A name with non-digits is treated as
        // encrypted and decrypted first. The result is included only if it is all digits.
        if(!PbGlobalData.getInstance().isGuestLogin()) {
            String loginName = PbGlobalData.getInstance().getLoginName();
            if (!TextUtils.isEmpty(loginName)) {
                if(!TextUtils.isDigitsOnly(loginName)) {
                    PbEncryption encryption = new PbEncryption(PbGlobalData.getInstance().getContext());
                    loginName = encryption.decrypted(loginName);
                }

                if(TextUtils.isDigitsOnly(loginName)) {
                    mobileInfoObject.put("3", loginName, false);
                    PbLog.d("YTZ", "loginName : " + PbGlobalData.getInstance().getLoginName());
                }
            }
        }

        mobileInfoObject.put("4", PbGlobalData.getInstance().getJGID(), false);

        jsonArrayMobileInfo.add(mobileInfoObject.getString());

        PbJSONObject paramObject = new PbJSONObject();

        jsonArrayDeviceToken.add(paramObject1.getString());

        // The request is one object whose keys "1", "101", "102" and "103" each hold a JSON array
        // string built above.
        paramObject.put("1", jsonArray.getString(), true);
        paramObject.put("101", jsonArrayDeviceInfo.getString(), true);
        paramObject.put("102", jsonArrayDeviceToken.getString(), true);
        paramObject.put("103", jsonArrayMobileInfo.getString(), true);

        String jsonParam = paramObject.toJSONString();
        // The module's reply is only logged, so a failed update does not change any flag.
        ret = ((PbYunTZRequestService) moduleObject.mModuleObj).ModifyParam(jsonParam);

        PbLog.d("YTZ", "ret : " + ret);
    }

}
