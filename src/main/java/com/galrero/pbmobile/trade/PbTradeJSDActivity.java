/*
 * Shows the trade settlement statements and records that the user has read them. On creation it
 * binds the views, shows a loading dialog and requests statements through PbTradeJSDManager,
 * arming a 10-second timer first. The handler accepts only the 6072 reply whose request number
 * matches, joins the text of every row, and notes whether any row is already confirmed. The
 * confirm button is enabled after a successful reply; when pressed, it sends a confirmation unless
 * one is already recorded, saves the login trade date and closes. Error replies and timeouts show
 * a dialog that closes the screen.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 交易结算单页面
 */

public class PbTradeJSDActivity extends PbBaseActivity implements View.OnClickListener {
    TextView contentView;

    /**
     * Negative so it cannot collide with the 1000 reply code in the handler's switch.
     */
    private static final int MSG_TIMEOUT = -1;

    private TextView titleView;
    private Button confirmButton;

    /**
     * Number returned by the statement request; replies carrying any other number are ignored.
     */
    private int requestNo = 0;

    private Dialog loadingDialog;
    private Timer timeoutTimer;

    private boolean isLoading;
    PbAlertDialog errorDialog;
    /**
     * True once any statement row reports 1; it then suppresses sending a further confirmation.
     */
    private boolean confirmed = false;

    private void markConfirmed(String info)
    {
        // Only ORs flags in, so it never becomes false again; rows with 0 then 1 give true, and a
        // null info leaves it unchanged.
        confirmed |= "1".equalsIgnoreCase(info);    // 任一结算单已确认即视为已确认
    }

    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage (Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }

            if (!preHandleMessage(msg)) {
                return;
            }

            int functionNO = data.getInt("functionNO");
            int requestNO = data.getInt("requestNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");

            switch (msg.what) {
                case 1000:{
                    // Stale or unrelated replies fall through without stopping the timer or the
                    // loading dialog.
                    if(PbTradeJSDActivity.this.requestNo == requestNO && functionNO == 6072)
                    {
                        String errCode = (String) jData.get("1");
                        cancelTimeout();
                        closeProgress();
                        // A missing error code, or one that converts to 0 or more, is treated as
                        // success.
                        if (null == errCode || PbSTD.StringToInt(errCode)>= 0 )
                        {
                            JSONArray array = (JSONArray) jData.get("data");

                            if(array!=null && array.size()>0)
                            {
                                StringBuilder   nContent=new StringBuilder();

                                for (Object obj: array
                                     ) {
                                    JSONObject jObj = (JSONObject)obj;
                                    // Field 360 of each row is appended with no separator, and
                                    // field 362 is its confirmation flag.
                                    nContent.append(jObj.getAsString("360"));
                                    String info = jObj.getAsString("362");
                                    markConfirmed(info);
                                }

                                contentView.setText(nContent.toString());
                            }
                            else
                            {
                                contentView.setText("");
                            }
                            // Enabled after any successful reply, even one with no rows.
                            confirmButton.setEnabled(true);
                        }
                        else
                        {
                            String errInfo = (String) jData.get("2");
                            if(errInfo==null || errInfo.isEmpty())
                            {
                                errInfo="加载失败，请稍后查询！";
                            }
                            // Passing false means that pressing OK after a failed reply only
                            // closes the screen.
                            showErrorDialog(errInfo,false);
                        }
                    }


                }
                break;

                case MSG_TIMEOUT:
                {
                    // A timeout passes true, so pressing OK also sends a confirmation when no row
                    // was marked confirmed.
                    closeProgress();
                    showErrorDialog("加载失败，请稍后查询！",true);
                }
                break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_jyjsd_activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Views must be bound before startLoading, because the reply handler writes to contentView
        // and confirmButton.
        updatePageName();
        startLoading();

        applyThemeColors();
    }

    private void updatePageName()
    {
        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("交易结算单");
        confirmButton = findViewById(R.id.btn_jyjsd);
        confirmButton.setOnClickListener(this);
        // Disabled until a successful reply, so statements cannot be confirmed before they are
        // loaded.
        confirmButton.setEnabled(false);
        contentView = findViewById(R.id.tv_txt);
    }

    private void applyThemeColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_qa_sys_title,"c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name,"c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_jsd,"c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_txt,"c_1_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.btn_jyjsd,"c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.btn_jyjsd,"c_6_3");
    }

    private void startLoading()
    {
        // The page id is set before the request because it is passed to the manager for both
        // request and confirmation.
        mPagerId = 802312;
        mBaseHandler = handler;

        isLoading=false;

        showProgress();
        requestStatements();
    }

    public void showErrorDialog(String errInfo, boolean confirmed)
    {
        if(errorDialog!=null)
        {
            errorDialog.dismiss();
        }
        else
        {
            errorDialog = new PbAlertDialog(this).builder();
        }

        // A single dialog is reused: an existing one is dismissed and cleared, then rebuilt with
        // the new text.
        errorDialog.clear();

        errorDialog.setTitle("提示")
                .setMsg(errInfo)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The parameter shadows the field, so the outer instance is named
                        // explicitly to read the recorded confirmation.
                        if (confirmed && !PbTradeJSDActivity.this.confirmed) {
                            PbTradeJSDManager.getInstance().confirmTradeStatements(PbTradeJSDActivity.this.mPagerId);
                        }
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the timer and drops queued messages so no timeout dialog appears after the
        // activity is destroyed.
        cancelTimeout();
        handler.removeCallbacksAndMessages(null);
    }

    private void requestStatements()
    {
        // The timer is armed before the request is sent, so the request is covered from the start.
        startTimeout();
        requestNo = PbTradeJSDManager.getInstance().requestTradeStatements(mPagerId);
    }


    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_jyjsd) {
            if (!confirmed) {
                PbTradeJSDManager.getInstance().confirmTradeStatements(mPagerId);
            }
            PbTradeJSDManager.getInstance().saveLoginTradeDate();
            finish();
        }
    }

    private void startTimeout() {
        // Cancelling first keeps at most one timer pending.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so the result reaches the UI through the
                // handler.
                timeoutTimer.cancel();
                Message msg = new Message();
                msg.what = MSG_TIMEOUT;
                handler.sendMessage(msg);
            }
        }, 10000);
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
    }

    protected void showProgress() {
        if(this == null)
        {
            return;
        }
        // A showing dialog is discarded and rebuilt; one that is not showing is reused.
        closeProgress();
        // 设置旋转对话框。
        if (loadingDialog == null)
        {
            loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();
    }

    /**
     * Close the progress dialog.
     */
    protected void closeProgress() {
        if(this == null)
        {
            return;
        }
        // The dialog reference is cleared, so the next showProgress builds a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
