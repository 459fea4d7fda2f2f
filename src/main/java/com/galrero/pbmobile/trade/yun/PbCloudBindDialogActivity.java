/*
 * A dialog-only activity that reads its launch intent and can show up to three modal alerts: a
 * bind confirmation when a "current_user_info" parcelable is present, a plain error when "errMsg"
 * is set, and an auth error when "auth_errMsg" is set. Each button reports the user's choice to
 * the PbBindAccountManager singleton, then dismisses the dialog and finishes the activity. The
 * error dialogs also finish it from their dismiss listeners. Back presses are ignored, so the
 * buttons are the only way out, and a new intent sent to a running instance is handled like the
 * first one.
 */
package com.galrero.pbmobile.trade.yun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

/**
 * 轻量级的activity，用于弹出绑定确认及错误提示等用户交互。
 */

public class PbCloudBindDialogActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_cloud_dialog_bind_activity);
        Intent intent = getIntent();

        // Each show method returns early when its extra is missing, so an intent that carries
        // several of these extras stacks several dialogs at once.
        showBindDialog(intent);   //显示是否绑定当前交易账号
        showErrorDialog(intent);    //显示错误提示
        showAuthErrorDialog(intent);
    }

    private void showErrorDialog(Intent intent) {
        String errMsg = intent.getStringExtra("errMsg");
        if (TextUtils.isEmpty(errMsg)) return;
        PbAlertDialog pbAlertDialog = new PbAlertDialog(this);
        pbAlertDialog.setOnDismissListener(dialog -> {
            finish();
        });
        pbAlertDialog.builder().setMsg(errMsg).setNegativeButton("确定", v -> {
            pbAlertDialog.dismiss();
            finish();
        }).setCancelable(false).setTitle("提示").show();
    }

    private void showAuthErrorDialog(Intent intent) {
        String errMsg = intent.getStringExtra("auth_errMsg");
        if (TextUtils.isEmpty(errMsg)) return;
        PbAlertDialog pbAlertDialog = new PbAlertDialog(this);
        pbAlertDialog.setOnDismissListener(dialog -> {
            finish();
        });
        // Besides closing, this button asks the bind manager to retry registration.
        pbAlertDialog.builder().setMsg(errMsg).setNegativeButton("重新连接", v -> {
            PbBindAccountManager.getInstance().onUserConfirmRegister();
            pbAlertDialog.dismiss();
            finish();
        }).setCancelable(false).setTitle("提示").setMsg(errMsg).show();
    }

    private void showBindDialog(Intent intent) {
        final PbBindAccountManager.BasicUserInfo currentUserInfo = (PbBindAccountManager.BasicUserInfo) intent.getParcelableExtra("current_user_info");
        if (currentUserInfo == null) return;
        PbAlertDialog pbAlertDialog = new PbAlertDialog(this);
        String message = intent.getStringExtra("dialog_content");
        if(TextUtils.isEmpty(message)){
            message = "是否绑定当前的交易账号";
        }
        String positiveBtnTxt = intent.getStringExtra("positive_btn_content");
        if(TextUtils.isEmpty(positiveBtnTxt)){
            positiveBtnTxt = "绑定";
        }
        boolean isReplace = intent.getBooleanExtra("isReplace", false);
        // When not replacing, the fixed "-1" is passed as the bind id. When replacing, the
        // "bindID" extra is used as is, and it is null if the sender left it out.
        String bindID = isReplace ? intent.getStringExtra("bindID") : "-1";
        // The dialog cannot be cancelled or closed by an outside touch, and it has no dismiss
        // listener, so the activity finishes only from one of its two buttons.
        pbAlertDialog.builder().setCancelable(false).setMsg(message).setPositiveButton(positiveBtnTxt, v -> {
            PbBindAccountManager.getInstance().onUserConfirmBind(isReplace,currentUserInfo,bindID);
            pbAlertDialog.dismiss();
            finish();
        }).setNegativeButton("取消", v -> {
            PbBindAccountManager.getInstance().onUserCancel(currentUserInfo);
            pbAlertDialog.dismiss();
            finish();
        }).setCanceledOnTouchOutside(false).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent. The error, bind and auth
        // error dialogs are all shown here.
        setIntent(intent);
        showErrorDialog(getIntent());
        showBindDialog(getIntent());
        showAuthErrorDialog(getIntent());
    }

    /**
     * super is not called, so the system back action never runs and the user must answer the open
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // 不响应返回键
        return;
    }
}
