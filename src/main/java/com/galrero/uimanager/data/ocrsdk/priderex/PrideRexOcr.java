/*
 * Launches the host-registered OCR activity and turns its result into a MSG_RESULT bundle for H5
 * with functionNO ID_OCR_ONLY. setOcrActivity must run before startOcr, and the host must forward
 * its onActivityResult here. The result is processed on the shared pool: it reads the intent
 * extras and the SDK's static card image buffers, Base64-encodes the images, clears the buffers
 * and sends the bundle through the handler.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.ocrsdk.Utils;

import net.minidev.json.JSONObject;

public class PrideRexOcr extends PrideRexBase {
    /**
     * Static, so one registration serves every instance. The raw Class passed in is stored without
     * a type check.
     */
    private static Class<Activity> ocrActivityClass;

    public static void setOcrActivity(Class activity) {
        PrideRexOcr.ocrActivityClass = activity;
    }

    public PrideRexOcr(Handler handler, Activity activity) {
        super(handler, activity);
    }

    public void startOcr() {
        // Does nothing when no activity class has been registered.
        if(ocrActivityClass == null) {
            return;
        }
        Intent intentOcr = new Intent();
        intentOcr.setClass(activity, ocrActivityClass);
        activity.startActivityForResult(intentOcr, Const.REQUEST_OCRID_CODE);
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data,
                                        final Handler handler, final Activity activity) {
        // Without a handler, no message is sent and no toast is shown.
        if(handler == null) {
            return;
        }
        switch(requestCode) {
            case Const.REQUEST_OCRID_CODE:
                // Any result code other than RESULT_NONE, or a null intent, is reported as
                // ERRCODE_USER_RETURNED. The toast runs on the calling thread.
                if(resultCode != Const.RESULT_NONE || data == null) {
                    Toast.makeText(activity, "身份证识别失败", Toast.LENGTH_SHORT).show();
                    workingPool.execute(()-> {
                        // The failure bundle carries only functionNO and the error code, with no
                        // data key.
                        Bundle bundle = new Bundle();
                        bundle.putInt("functionNO", Const.ID_OCR_ONLY); // callback functionNO
                        bundle.putString(Const.KEY_ERRORCODE, Const.ERRCODE_USER_RETURNED);
                        Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
                    });
                }else {
                    workingPool.execute(()-> {
                        Bundle bundle = new Bundle();
                        bundle.putInt("functionNO", Const.ID_OCR_ONLY); // 设置回调H5中的函数号 调用身份证识别功能模块的函数号

                        String name = data.getStringExtra(Const.KEY_NAME);
                        String id = data.getStringExtra(Const.KEY_ID);
                        // Name and id are required. The other fields may be absent and are then
                        // copied as JSON null.
                        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
                            bundle.putString(Const.KEY_ERRORCODE, Const.ERRCODE_GENERAL_ERR);
                            Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
                            return;
                        }
                        // 识别成功
                        bundle.putString(Const.KEY_ERRORCODE, Const.ERRCODE_OK);
                        JSONObject jVal = new JSONObject();
                        // idfront
                        copyExtra(Const.KEY_NAME, data, jVal);
                        copyExtra(Const.KEY_ID, data, jVal);
                        copyExtra(Const.KEY_ADDRESS, data, jVal);
                        copyExtra(Const.KEY_AUTHORITY, data, jVal);
                        copyExtra(Const.KEY_BIRTHDAY, data, jVal);
                        copyExtra(Const.KEY_FOLK, data, jVal);
                        copyExtra(Const.KEY_SEX, data, jVal);
                        copyExtra(Const.KEY_VALIDATEFROM, data, jVal);
                        copyExtra(Const.KEY_VALIDATETO, data, jVal);

                        // Each image is added only when its buffer has content. The buffers are
                        // cleared only on this path; the failure branches above leave them set.
                        if(!Utils.isEmpty(PriderexAuthSDK.idCardFrontData)) {
                            jVal.put(Const.ID_FRONT, Base64.encodeToString(PriderexAuthSDK.idCardFrontData, Base64.NO_WRAP));
                        }
                        if(!Utils.isEmpty(PriderexAuthSDK.idCardBackData)) {
                            jVal.put(Const.ID_BACK, Base64.encodeToString(PriderexAuthSDK.idCardBackData, Base64.NO_WRAP));
                        }
                        PriderexAuthSDK.idCardFrontData = null;
                        PriderexAuthSDK.idCardBackData = null;   // release resource

                        // The payload is JSON text behind the "___jsonObject:" prefix, the same
                        // form PrideRexRemote uses.
                        bundle.putString(Const.KEY_DATA, "___jsonObject:" + jVal.toJSONString());
                        Utils.sendMsg(handler, Const.MSG_RESULT, bundle); // 发送回调消息
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * A missing extra is stored as null, which json-smart writes out as null.
     */
    private static void copyExtra(String key, Intent data, JSONObject j) {
        j.put(key, data.getStringExtra(key));
    }
}
