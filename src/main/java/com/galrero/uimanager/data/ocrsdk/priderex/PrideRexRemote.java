/*
 * Runs the SDK's random liveness check, then posts the captured best face frame to the
 * face-compare service and passes the reply to H5. startLivenessTest stores the token and starts
 * the SDK activity with request code 802. The host forwards the result to the static
 * onActivityResult, which continues only on result code 2008. It shows a loading dialog, uploads
 * on workingPool and sends MSG_RESULT with functionNO ID_LIVENESS. The token lives in
 * PrideRexBase's static field, so startLivenessTest must run before the result arrives.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.cloudtrade.httputils.HttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;
import com.galrero.uimanager.data.ocrsdk.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexRemote extends PrideRexBase {
    private String TAG = "PrideRexRemote";

    public PrideRexRemote(Handler handler, Activity activity) {
        super(handler, activity);
    }

    public void startLivenessTest(String tokenjson) {
        if(TextUtils.isEmpty(tokenjson)) {
            Log.d(TAG, "startLivenessTest: token error");
            return;
        }
        // tokenjson must be a JSON object; for example, {"token":"abc"} stores "abc". Text that is
        // not a JSON object makes the cast or the lookup throw.
        JSONObject jToken = (JSONObject) JSONValue.parse(tokenjson);
        token = jToken.getAsString("token");

        Intent livenessIntent = sdk.createRandomLivenessIntent(activity, 1);
        if (livenessIntent == null) {
            Log.d(TAG, "startLivenessTest: liveness intent is null");
            return;
        }
        // 802 must match the case in onActivityResult.
        activity.startActivityForResult(livenessIntent, 802);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
        switch(requestCode) {
            case 802:
                // Only result code 2008 continues. Any other code shows a toast and returns
                // without sending anything to H5.
                if(resultCode != 2008) {
                    Toast.makeText(activity, "活体检测失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The style, layout and view ids are looked up by name in the host package.
                // getIdentifier returns 0 when a name is not found.
                int themeId = activity.getResources().getIdentifier("AlertDialogStyle", "style", activity.getPackageName());
                int loadingId = activity.getResources().getIdentifier("pb_list_loading", "layout", activity.getPackageName());
                int loadingTextId = activity.getResources().getIdentifier("loading_text", "id", activity.getPackageName());

                final Dialog loadingDialog = new Dialog(activity, themeId);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                TextView textView = (TextView) loadingDialog.findViewById(loadingTextId);
                if(textView != null) {
                    textView.setText("");
                }

                loadingDialog.setContentView(loadingId);
                Observable
                        .create((ObservableOnSubscribe<Object>) emitter -> {
                            // Reads the SDK's static best-frame buffer. A null or empty buffer
                            // ends in onError, whose message becomes the toast.
                            byte[] bestFaceData = PriderexAuthSDK.bestFaceData;

                            if (bestFaceData != null && bestFaceData.length >= 1) {
                                Map<String, String> headers = new HashMap<>();
                                // The token stored by startLivenessTest goes out as a request
                                // header.
                                headers.put("token", token);

                                HttpBuilder builder = (HttpBuilder) PbHttpUtils.getHttpConn(Const.BASE_URL + Const.FACE_COMPARE, headers);
                                if(builder == null) {
                                    emitter.onError(new Throwable("连接失败"));
                                    return;
                                }

                                JSONObject bodyParam = new JSONObject();
                                bodyParam.put(Const.KEY_FACE_IMG_BASE64, Base64.encodeToString(bestFaceData, Base64.NO_WRAP));
                                String result = builder.post(bodyParam, "string", null);
                                JSONObject jRespData = (JSONObject)JSONValue.parse(result);
                                // errcode and errmsg are passed to H5 as they are. The data key is
                                // added only when the reply has a "body" object.
                                String errcode = jRespData.getAsString("errcode");
                                String errmsg = jRespData.getAsString("errmsg");
                                JSONObject body = (JSONObject)jRespData.get("body");
                                Bundle bundle = new Bundle();
                                if(body != null) {
                                    bundle.putString(Const.KEY_DATA, "___jsonObject:" + body.toJSONString());
                                }
                                bundle.putInt("functionNO", Const.ID_LIVENESS); // 设置回调H5中的函数号
                                bundle.putString(Const.KEY_ERRORCODE, errcode);
                                bundle.putString(Const.KEY_ERRORMSG, errmsg);
                                // The message is sent from a worker thread. The handler delivers
                                // it on its own looper.
                                Utils.sendMsg(handler, Const.MSG_RESULT, bundle); // 发送回调消息
                                emitter.onComplete();
                            }else {
                                emitter.onError(new Throwable("无法获取活体检测数据"));
                            }
                        })
                        .subscribeOn(Schedulers.from(workingPool))
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                loadingDialog.show();
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread(), false, 100)
                        .subscribe(
                                s-> {},
                                e->{
                                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                },
                                loadingDialog::dismiss
                        );
                break;

            default:
                break;
        }
    }

}
