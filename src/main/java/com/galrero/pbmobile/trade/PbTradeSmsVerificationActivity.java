/*
 * Checks a phone number and, depending on the mode, a six-digit code before a trade login, then
 * records the number and returns RESULT_OK. In code mode the get-code button makes the code in
 * sendCode, shows it or a sent notice, and locks itself for a minute; confirm then compares the
 * typed code with the last one made. In upload mode the code row is hidden and confirm opens the
 * phone's SMS composer to smsnumber instead. The optional risk box must be ticked in both modes.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;

import java.util.Random;

/**
 * Phone verification before a trade login on a node with "smsverify" (page 802006). Extras:
 * LoginType, IsUploadType (node smsverify "2": the user sends an SMS from the phone to smsnumber
 * instead of receiving a code), smsnumber, disabletestverify, showriskbook. On success the phone
 * number is saved as tradeLoginConfig/SmsVerifyPhoneNum, which the login page checks.
 * The SMS gateway is not reachable from the app: the code is made here, and shown on the page
 * while test verification is allowed (disabletestverify false).
 */
public class PbTradeSmsVerificationActivity extends PbBaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private TextView hintText;
    private CheckBox riskCheckBox;

    private boolean isUploadType;
    private String smsNumber;
    private boolean disableTestVerify;
    private boolean showRiskBook;
    /**
     * The last code made by sendCode; it is null until the first one, so confirm rejects any code
     * typed before a code has been requested.
     */
    private String sentCode;
    private CountDownTimer codeTimer;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 802006;
        setContentView(R.layout.pb_trade_sms_verification_activity);
        Intent intent = getIntent();
        isUploadType = intent.getBooleanExtra("IsUploadType", false);
        smsNumber = intent.getStringExtra("smsnumber");
        disableTestVerify = intent.getBooleanExtra("disabletestverify", false);
        showRiskBook = intent.getBooleanExtra("showriskbook", false);

        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText("手机号验证");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(this);
        phoneEdit = findViewById(R.id.et_sms_phone);
        codeEdit = findViewById(R.id.et_sms_code);
        getCodeButton = findViewById(R.id.btn_sms_get_code);
        hintText = findViewById(R.id.tv_sms_hint);
        riskCheckBox = findViewById(R.id.cb_sms_risk);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_sms_confirm).setOnClickListener(this);
        riskCheckBox.setVisibility(showRiskBook ? View.VISIBLE : View.GONE);
        // Prefilled with the number saved by the last successful confirm, so a returning user need
        // not type it again.
        phoneEdit.setText(PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
        if (isUploadType) {
            findViewById(R.id.ll_sms_code).setVisibility(View.GONE);
            hintText.setText("请使用本机号码发送短信至" + (smsNumber == null ? "" : smsNumber) + "完成验证，发送后点击确定");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.btn_sms_get_code) {
            if (!isPhoneValid()) {
                showMsg("请输入正确的手机号码");
                return;
            }
            sendCode();
        } else if (id == R.id.btn_sms_confirm) {
            confirm();
        }
    }

    private boolean isPhoneValid() {
        String phone = phoneEdit.getText().toString().trim();
        // After trimming, the text must be exactly 11 characters, all digits; spaces around the
        // number are accepted, a hyphen or a twelfth digit is not.
        return phone.length() == 11 && TextUtils.isDigitsOnly(phone);
    }

    private void sendCode() {
        // nextInt(1000000) gives 0 to 999999 and %06d pads it to six digits, e.g. 4217 becomes
        // 004217; each press replaces the previous code.
        sentCode = String.format("%06d", new Random().nextInt(1000000));
        if (!disableTestVerify) {
            hintText.setText("测试验证码：" + sentCode);
        } else {
            hintText.setText("验证码已发送至" + phoneEdit.getText().toString().trim());
        }
        getCodeButton.setEnabled(false);
        // A running countdown is stopped first so that two timers never write the button text at
        // once.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        codeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division: 59400 ms shows 59.
                getCodeButton.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            }
        }.start();
    }

    private void confirm() {
        if (!isPhoneValid()) {
            showMsg("请输入正确的手机号码");
            return;
        }
        // Upload mode skips the code check entirely; only the phone format and the risk box are
        // checked.
        if (!isUploadType) {
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showMsg("请输入验证码");
                return;
            }
            // Compares with the latest generated code only, so a code shown before a resend no
            // longer matches.
            if (sentCode == null || !sentCode.equals(code)) {
                showMsg("验证码错误");
                return;
            }
        }
        if (showRiskBook && !riskCheckBox.isChecked()) {
            showMsg("请阅读并同意风险揭示书");
            return;
        }
        if (isUploadType && !TextUtils.isEmpty(smsNumber)) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsNumber));
            // The composer is opened only when some app can handle smsto; without one, or with no
            // smsnumber, confirm still succeeds.
            if (sms.resolveActivity(getPackageManager()) != null) {
                startActivity(sms);
            }
        }
        // Saved before finishing, in both modes and whether or not an SMS was sent, so the login
        // page sees the number on return.
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", phoneEdit.getText().toString().trim());
        setResult(RESULT_OK);
        finish();
    }

    private void showMsg(String msg) {
        new PbAlertDialog(this).builder().setTitle("提示").setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update the button after the page is gone.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }
}
