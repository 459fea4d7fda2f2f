/*
 * Runs a three-step password reset through PbSDK.login(): fetch a graphic code, request an SMS
 * code with it, then submit the new password with the SMS code. Each step goes through runRequest,
 * which calls the SDK on a new thread and posts the raw reply string to resultHandler on the main
 * looper, with a MSG_ constant as what. The handler parses the reply as JSON and branches on that
 * constant. codeId is written by the graphic-code reply and read by the SMS request, and
 * pendingName and pendingPwd hold the submitted values until the reset reply arrives.
 */
package com.galrero.pbmobile.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.sdk.PbSDK;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 修改密码（页面 905010）：云认证账号凭图形验证码取短信验证码，再以短信验证码设置新密码。
 * 网络请求在后台线程里做，结果回到主线程。
 */
public class PbMimaModifyActivity extends PbSettingBaseActivity {

    private static final int MSG_GRAPHIC_CODE = 1;
    private static final int MSG_OTP = 2;
    private static final int MSG_RESET = 3;

    private EditText phoneEdit;
    private EditText graphicCodeEdit;
    private EditText otpEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView graphicCodeView;
    /**
     * Empty until a graphic-code reply succeeds, and reset to empty by a failed one; requestOtp
     * sends whatever is here when the button is tapped.
     */
    private String codeId = "";
    /**
     * Set in submit just before the reset request and read in the MSG_RESET branch; only submit
     * sends MSG_RESET, so it is set by then.
     */
    private String pendingName;
    private String pendingPwd;

    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A null reply (the SDK threw or returned null) or JSON that is not an object becomes
            // an empty object, so flag is null, ok is false, and every failure takes the same path
            // as a rejected request.
            Object parsed = msg.obj == null ? null : JSONValue.parse((String) msg.obj);
            JSONObject reply = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            Number flag = reply.getAsNumber("returnFlag");
            // Success needs returnFlag present and equal to 0; for example
            // {"returnFlag":-1,"message":"x"} gives ok false and shows the toast "x".
            boolean ok = flag != null && flag.intValue() == 0;
            String message = reply.getAsString("message");
            switch (msg.what) {
                case MSG_GRAPHIC_CODE:
                    codeId = ok ? reply.getAsString("codeId") : "";
                    graphicCodeView.setText(ok ? reply.getAsString("code") : "点击获取");
                    break;
                case MSG_OTP:
                    showToast(ok ? "验证码已发送" : (TextUtils.isEmpty(message) ? "验证码获取失败" : message));
                    // A new graphic code is fetched after every SMS request, success or not, so
                    // the field shows a new code and codeId is replaced before the next request.
                    requestGraphicCode();
                    break;
                case MSG_RESET:
                    if (ok) {
                        PbGlobalData globalData = PbGlobalData.getInstance();
                        // Stored login data changes only when the reset account is the logged-in
                        // one; the secure-password value and login type are passed back unchanged.
                        if (pendingName.equals(globalData.getLoginName())) {
                            globalData.setHQUserInfo(pendingName, pendingPwd, globalData.getLoginPwdSecure(), globalData.getLoginType());
                        }
                        showToast("密码修改成功");
                        finish();
                    } else {
                        showToast(TextUtils.isEmpty(message) ? "密码修改失败" : message);
                    }
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        initPage(R.layout.pb_my_mima_modify_activity, 905010, "修改密码");
        phoneEdit = (EditText) findViewById(R.id.et_mima_phone);
        graphicCodeEdit = (EditText) findViewById(R.id.et_mima_graphic_code);
        otpEdit = (EditText) findViewById(R.id.et_mima_otp);
        newPwdEdit = (EditText) findViewById(R.id.et_mima_new);
        confirmPwdEdit = (EditText) findViewById(R.id.et_mima_confirm);
        graphicCodeView = (TextView) findViewById(R.id.tv_mima_graphic_code);
        for (TextView text : new TextView[]{phoneEdit, graphicCodeEdit, otpEdit, newPwdEdit, confirmPwdEdit, graphicCodeView}) {
            PbThemeManager.getInstance().setTextColor(text, "c_1_6");
            text.setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));
        }
        graphicCodeView.setOnClickListener(this);
        findViewById(R.id.btn_mima_get_otp).setOnClickListener(this);
        findViewById(R.id.btn_mima_submit).setOnClickListener(this);
        String name = PbGlobalData.getInstance().getLoginName();
        if (name != null) {
            phoneEdit.setText(name);
        }
        // The first code is fetched on open so codeId is set before the user can ask for an SMS
        // code.
        requestGraphicCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_mima_graphic_code) {
            requestGraphicCode();
        } else if (id == R.id.btn_mima_get_otp) {
            requestOtp();
        } else if (id == R.id.btn_mima_submit) {
            submit();
        } else {
            super.onClick(v);
        }
    }

    private void requestGraphicCode() {
        runRequest(MSG_GRAPHIC_CODE, new Request() {
            @Override
            public String run() {
                return PbSDK.login().requestGraphicVerifyCode();
            }
        });
    }

    private void requestOtp() {
        final String name = phoneEdit.getText().toString().trim();
        final String code = graphicCodeEdit.getText().toString().trim();
        if (name.isEmpty() || code.isEmpty()) {
            showToast("请输入手机号和图形验证码");
            return;
        }
        // codeId is copied on the main thread at tap time, so a graphic-code reply arriving while
        // the request thread runs does not change the id sent.
        final String id = codeId;
        runRequest(MSG_OTP, new Request() {
            @Override
            public String run() {
                return PbSDK.login().requestOTPforPasswordReset(name, code, id, deviceId());
            }
        });
    }

    private void submit() {
        final String name = phoneEdit.getText().toString().trim();
        final String otp = otpEdit.getText().toString().trim();
        // Unlike the other inputs the password is not trimmed, so spaces count and must match the
        // confirmation exactly.
        final String pwd = newPwdEdit.getText().toString();
        if (name.isEmpty() || otp.isEmpty() || pwd.isEmpty()) {
            showToast("请输入手机号、短信验证码和新密码");
            return;
        }
        if (!pwd.equals(confirmPwdEdit.getText().toString())) {
            showToast("两次输入的密码不一致");
            return;
        }
        // Saved before the request starts because the reply handler needs them to update stored
        // credentials.
        pendingName = name;
        pendingPwd = pwd;
        long userId = PbGlobalData.getInstance().getCloudCertifyUserId();
        // The user id is sent only when positive; for example 0 or -1 sends an empty string.
        final String uid = userId > 0 ? String.valueOf(userId) : "";
        runRequest(MSG_RESET, new Request() {
            @Override
            public String run() {
                return PbSDK.login().resetCloudCertifyPassword(name, pwd, uid, deviceId(), otp);
            }
        });
    }

    private interface Request {
        String run();
    }

    /**
     * Starts one new thread per call with no cancelling or merging, so two quick taps send two
     * requests and both replies are handled in the order they arrive.
     */
    private void runRequest(final int what, final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = request.run();
                } catch (Exception e) {
                    // Any exception from the SDK call becomes a null reply, which the handler
                    // treats as a failure.
                    response = null;
                }
                // The message carries the step constant as what and the reply as obj;
                // resultHandler runs on the main looper, so its branches can update views and show
                // toasts.
                resultHandler.obtainMessage(what, response).sendToTarget();
            }
        }).start();
    }

    /**
     * The device id passed to the SDK is the local IP address, or an empty string when none is
     * known.
     */
    private static String deviceId() {
        String ip = PbGlobalData.getInstance().getLocalIpAddress();
        return ip == null ? "" : ip;
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
