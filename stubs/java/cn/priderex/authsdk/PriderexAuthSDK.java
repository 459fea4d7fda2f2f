package cn.priderex.authsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.callback.IDCardRecognizeCallBack;
import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.HttpRequestCallback;
import cn.priderex.authsdk.http.HttpRequestSender;
import cn.priderex.authsdk.http.bean.IdCardInfo;
import cn.priderex.authsdk.ui.IDCardCaptureActivity;
import cn.priderex.authsdk.ui.LivenessActivity;

import net.minidev.json.JSONObject;

/**
 * Stands in for the Priderex auth SDK (ID-card OCR, liveness and the identity transaction). The
 * camera, the OCR engine and the liveness engine are plain stand-ins set by {@link StandIn}: the
 * capture screen returns the picture it is given, recognition returns the card it is set with,
 * liveness returns the face picture it is given. {@link #start()} submits that card and face with
 * the transaction token to the SDK's server (the loopback stand-in server).
 */
public class PriderexAuthSDK {
    /** Liveness screen results. */
    public static final int RESULT_LIVENESS_PASS = 2008;
    public static final int RESULT_LIVENESS_FAIL = 2009;
    /** Recognition codes besides 0. */
    public static final int CODE_NO_IMAGE = 2001;
    public static final int CODE_NOT_RECOGNISED = 2002;

    public static byte[] idCardFrontData;
    public static byte[] idCardBackData;
    public static byte[] bestFaceData;

    private static PriderexAuthSDK instance;
    private static String appId;
    private static String appKey;

    private Context context;
    private boolean initialized;
    private String token;
    private AuthenticationCallBack authenticationCallBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PriderexAuthSDK getInstance() {
        if (instance == null) {
            instance = new PriderexAuthSDK();
        }
        return instance;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void setAppKey(String key) {
        appKey = key;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** Ready once the app id, app key and context are set. */
    public void init() {
        initialized = context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    public PriderexAuthSDK setToken(String token) {
        this.token = token;
        return this;
    }

    public PriderexAuthSDK setAuthenticationCallBack(AuthenticationCallBack callBack) {
        this.authenticationCallBack = callBack;
        return this;
    }

    /** The capture screen for one side of the card; null until the SDK is initialised. */
    public Intent createIDCardOCRIntent(Activity activity, int code) {
        if (!initialized || activity == null) {
            return null;
        }
        return new Intent(activity, IDCardCaptureActivity.class).putExtra(IDCardCaptureActivity.EXTRA_CODE, code);
    }

    /** The liveness screen with the given number of random actions; null until initialised. */
    public Intent createRandomLivenessIntent(Activity activity, int actions) {
        if (!initialized || activity == null) {
            return null;
        }
        return new Intent(activity, LivenessActivity.class).putExtra(LivenessActivity.EXTRA_ACTIONS, actions);
    }

    /** Answers on the main thread. */
    public void recognizeIdCard(byte[] front, byte[] back, final IDCardRecognizeCallBack callBack) {
        final IdCardInfo card = StandIn.card;
        final int code;
        final String msg;
        if (front == null || front.length == 0 || back == null || back.length == 0) {
            code = CODE_NO_IMAGE;
            msg = "请先获取身份证正反面照片";
        } else if (card == null) {
            code = CODE_NOT_RECOGNISED;
            msg = "身份证识别失败";
        } else {
            code = 0;
            msg = "识别成功";
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onIDCardRecognize(code == 0 ? card : null, code, msg);
            }
        });
    }

    /**
     * Runs the identity transaction of the token: the card and face of the stand-in engines go to
     * the server, whose verdict reaches the callback on the main thread.
     */
    public void start() {
        final AuthenticationCallBack callBack = authenticationCallBack;
        final JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("appId", appId);
        IdCardInfo card = StandIn.card;
        if (card != null) {
            body.put("name", card.getName());
            body.put("cardId", card.getIdCard());
            body.put("sex", card.getSex());
            body.put("folk", card.getFolk());
            body.put("birthday", card.getBirthday());
            body.put("address", card.getAddress());
            body.put("authority", card.getAuthority());
            body.put("validateFrom", card.getValidateFrom());
            body.put("validateTo", card.getValidateTo());
        }
        byte[] face = StandIn.read(StandIn.facePicture);
        if (face != null) {
            bestFaceData = face;
            body.put("face", Base64.encodeToString(face, Base64.NO_WRAP));
        }
        new HttpRequestSender(context, new HttpRequestCallback() {
            @Override
            public void onHttpRequestSuccess(HttpRequest request, int fromDevice) {
                if (callBack == null) {
                    return;
                }
                if (request.getCode() == 0) {
                    callBack.onAuthenticationSuccessful();
                } else {
                    callBack.onAuthenticationFailed(request.getCode(), request.getMessage());
                }
            }

            @Override
            public void onHttpRequestError(HttpRequest request, int fromDevice) {
                if (callBack != null) {
                    callBack.onAuthenticationFailed(-1, "网络异常");
                }
            }
        }).send(new HttpRequest() {
            @Override
            public String getPath() {
                return "/api/txn/submit";
            }

            @Override
            public JSONObject getBody() {
                return body;
            }
        });
    }
}
