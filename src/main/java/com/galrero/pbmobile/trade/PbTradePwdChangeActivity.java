/*
 * Validates the three password fields, sends the change request through the trade module on the
 * chosen connection, and reports every outcome in a modal dialog. submit runs the checks in order
 * and stops at the first failure; handler, installed as mBaseHandler, turns the reply into a
 * success or an error dialog. Only the success dialog closes the page when its button is pressed,
 * so after a failure the user can correct the fields and submit again.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

/**
 * Trade password change (page 802004; opened from the trade drawer and after a login whose reply
 * asks for it). Extra com.boyitest.pbmobile.TRADE_LOGIN_CID names the connection, else the current
 * one. Sends function 6013 with "58" old password, "59" new password, "60" type (1 trade, 2 fund);
 * a reply with field "1" < 0 shows field "2".
 */
public class PbTradePwdChangeActivity extends PbBaseActivity implements View.OnClickListener {

    public static final int FUNC_MODIFY_PWD = 6013;

    private EditText oldEdit;
    private EditText newEdit;
    private EditText confirmEdit;
    private RadioButton fundPwdRadio;
    private int cid;
    private int requestNo = -1;

    private final PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null || !preHandleMessage(msg)) {
                return;
            }
            // Replies are matched by function number only, so any 6013 reply for this page is
            // shown; requestNo is not compared.
            if (msg.what == 1000 && data.getInt("functionNO") == FUNC_MODIFY_PWD) {
                JSONObject jData = (JSONObject) data.getSerializable("jData");
                // A reply with no jData or no "1" field is reported as success; only a negative
                // "1" counts as failure.
                String err = jData == null ? null : jData.getAsString("1");
                if (err != null && PbSTD.StringToInt(err) < 0) {
                    String text = jData.getAsString("2");
                    showMsg(TextUtils.isEmpty(text) ? "密码修改失败" : text, false);
                } else {
                    showMsg("密码修改成功", true);
                }
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 802004;
        mBaseHandler = handler;
        setContentView(R.layout.pb_trade_pwd_change_activity);
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText("修改密码");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(this);
        findViewById(R.id.btn_pwd_confirm).setOnClickListener(this);
        oldEdit = findViewById(R.id.et_pwd_old);
        newEdit = findViewById(R.id.et_pwd_new);
        confirmEdit = findViewById(R.id.et_pwd_confirm);
        fundPwdRadio = findViewById(R.id.rb_pwd_fund);
        // Without the extra, the request goes to the connection that is current when the page
        // opens, not the one current when submit runs.
        cid = getIntent().getIntExtra(PbTradeLoginFragment.TRADE_LOGIN_CID, PbJYDataManager.getInstance().getCurrentCid());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        } else if (v.getId() == R.id.btn_pwd_confirm) {
            submit();
        }
    }

    private void submit() {
        String oldPwd = oldEdit.getText().toString();
        String newPwd = newEdit.getText().toString();
        // Checks run in this order and the first failure wins: e.g. an empty old password is
        // reported even if the two new fields disagree.
        if (TextUtils.isEmpty(oldPwd)) {
            showMsg("请输入原密码", false);
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            showMsg("请输入新密码", false);
            return;
        }
        // An empty confirm field fails here, since the new password is already known to be
        // non-empty.
        if (!newPwd.equals(confirmEdit.getText().toString())) {
            showMsg("两次输入的新密码不一致", false);
            return;
        }
        if (newPwd.equals(oldPwd)) {
            showMsg("新密码不能与原密码相同", false);
            return;
        }
        PbTradeRequestService service = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        if (service == null) {
            showMsg("连接失败，请检查网络!", false);
            return;
        }
        JSONObject json = new JSONObject();
        json.put("58", oldPwd);
        json.put("59", newPwd);
        // An unchecked fund radio means the trade password is changed.
        json.put("60", fundPwdRadio.isChecked() ? "2" : "1");
        requestNo = service.WTRequest(mPagerId, mPagerId, cid, FUNC_MODIFY_PWD, json.toJSONString());
        // A negative request number means nothing was sent, so no reply will come and the error is
        // shown at once.
        if (requestNo < 0) {
            showMsg("连接失败，请检查网络!", false);
        }
    }

    private void showMsg(String msg, final boolean finishAfter) {
        new PbAlertDialog(this).builder().setTitle("提示").setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the success dialog passes true; back and outside taps are disabled,
                        // so the page closes only through this button.
                        if (finishAfter) {
                            finish();
                        }
                    }
                }).show();
    }
}
