/*
 * Shows the logged-in account's personal information, loaded by one 6032 trade request, and binds
 * it to the layout through PersonalDataManager and a Presenter. onCreate posts the request and
 * starts a 10-second timeout on a scheduled executor. onDataAllReturn filters replies by module,
 * function, account and login type; it then cancels the timeout and fills the data, or shows an
 * exit dialog when the list is empty. If the timeout fires first, it sends message -9887, and
 * onOtherMsgReceived turns that into a failure dialog that finishes the activity.
 */
package com.galrero.pbmobile.trade.personalinfo;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.databinding.PbPersonalInfoBinding;
import com.galrero.pbmobile.trade.personalinfo.bases.PbAsyncBaseActivity;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 个人信息
 */
public class PbPersonalInfoActivity extends PbAsyncBaseActivity {

    private PbTradeRequestService tradeService;
    /**
     * Account id the request is sent for; -1 makes queryUserInfo skip the request.
     */
    private int currentCid;
    private PersonalDataManager personalDataManager;
    private Presenter presenter;
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * At most one pending timeout at a time; scheduleTimeout cancels any earlier one before
     * replacing it.
     */
    private ScheduledFuture<?> timeoutTask;

    /**
     * The data manager is set up and locked before the presenter and binding receive it, and the
     * query is posted only after the binding is in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Executors.newScheduledThreadPool returns a ScheduledThreadPoolExecutor, so the cast
        // holds; shutdownNow in onDestroy stops any pending timeout.
        scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        personalDataManager = new PersonalDataManager();
        currentCid = PbJYDataManager.getInstance().getCurrentCid();
        PbPersonalInfoBinding personalInfoBinding = DataBindingUtil.setContentView(this, R.layout.pb_personal_info);

        // All edit flags start false; only a successful reply turns isModifyBtnClickable on.
        personalDataManager.setEditable(false);
        personalDataManager.editeable.isEditable.set(false);
        personalDataManager.editeable.isModifyBtnClickable.set(false);
        personalDataManager.editeable.isInEditingMode.set(false);
        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        // The presenter is registered with the handler once here. The activity itself is added and
        // removed in onResume and onPause.
        presenter = new Presenter(this, personalDataManager, tradeService, mOwner, mReceiver, currentCid);
        bindClearFocusOnSave(personalInfoBinding, presenter);
        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(presenter);
        personalInfoBinding.setPresenter(presenter);
        personalInfoBinding.setIsEditable(personalDataManager.editeable);
        personalInfoBinding.setUserinfo(personalDataManager.personalData);

        Toast.makeText(this, "正在查询用户信息...", Toast.LENGTH_SHORT).show();
        // The timeout is scheduled even when queryUserInfo skips the request for cid -1, so the
        // failure dialog then appears after 10 seconds.
        post(() -> {
            queryUserInfo();
            scheduleTimeout();
        });
    }

    //在保存按钮点击时清除焦点
    private void bindClearFocusOnSave(PbPersonalInfoBinding personalInfoBinding, Presenter presenter) {
        // Registers with the presenter a save-click callback that clears focus from the five
        // editable fields of the binding.
        presenter.setOnSaveClickedListener(() -> {
            personalInfoBinding.etAddress.clearFocus();
            personalInfoBinding.etCellphoneNumber.clearFocus();
            personalInfoBinding.etPostCode.clearFocus();
            personalInfoBinding.etEmail.clearFocus();
            personalInfoBinding.etTel.clearFocus();
        });
    }

    private void scheduleTimeout() {
        cancelTimeout();
        // The task runs on a scheduler thread and only posts -9887 through sendMsgToMainHandler;
        // the dialog itself is shown from onOtherMsgReceived.
        timeoutTask = scheduler.schedule(() -> {
            if (mBaseHandler == null) {
                return;
            }
            sendMsgToMainHandler(-9887, null);
        }, 10, TimeUnit.SECONDS);
    }

    private void cancelTimeout() {
        if (timeoutTask == null || timeoutTask.isCancelled()) {
            return;
        }
        // cancel(true) also interrupts the task if it is already running.
        timeoutTask.cancel(true);
    }

    /**
     * Has no body, so a negative error code ends the query without any message.
     */
    private void onQueryError(int errorNum) {
    }

    @Override
    protected int getOwner() {
        // The same id 820000 also serves as page id and receiver.
        return 820000;
    }

    @Override
    protected int getPagerId() {
        return 820000;
    }

    @Override
    protected int getReceiver() {
        return 820000;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TradeDetailHandler) mBaseHandler).removeMsgListeners(new OnHandlerMsgListener[]{this});
        // presenter.onPause runs only after the activity has stopped listening to the handler.
        if (presenter == null) {
            return;
        }
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    private void queryUserInfo() {
        // -1 means there is no current account, so no request is sent.
        if (currentCid == -1) {
            return;
        }
        tradeService.WTRequest(mOwner, mReceiver, currentCid,
                6032, "");
    }

    /**
     * Each check returns silently: login flag, user found for reservId, module 90002, function
     * 6032, and login type "0" or "6". Any reply dropped this way leaves the timeout running.
     */
    @Override
    public void onDataAllReturn(JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(currentCid);
        if (tradeData == null || !tradeData.mTradeLoginFlag) {
            return;
        }

        PbUser user = PbJYDataManager.getInstance().getUserByCid(reservId);

        if (user == null) {
            return;
        }

        if (moduleId != 90002) {
            return;
        }

        if (functionNo != 6032) {
            return;
        }

        String sLoginType = user.getLoginType();

        if (!"0".equalsIgnoreCase(sLoginType) &&
                !"6".equalsIgnoreCase(sLoginType)) {
            return;
        }

        // The reply's status code sits under key "1"; a negative value cancels the timeout so its
        // dialog won't also appear.
        int errorNum = PbSTD.StringToInt(jsonObject.getAsString("1"));

        if (errorNum < 0) {
            cancelTimeout();
            onQueryError(errorNum);
            return;
        }
        JSONArray data = (JSONArray) jsonObject.get("data");
        // An empty list shows an exit dialog instead of an empty form.
        if (com.galrero.pbmobile.trade.eligibility.Utils.isEmpty(data)) {
            cancelTimeout();
            showAlertDialog("用户信息为空", "退出", view -> finish());
            return;
        }
        JSONObject subJsonObject = (JSONObject) data.get(0);
        // The timeout is not cancelled on this path, so the failure dialog still appears when it
        // fires.
        if (subJsonObject == null) {
            onQueryError(errorNum);
            return;
        }
        cancelTimeout();
        // Data is filled and the modify button enabled through post(), after the timeout is
        // cancelled.
        post(() -> {
            personalDataManager.setPersonalData(subJsonObject);
            personalDataManager.editeable.isModifyBtnClickable.set(true);
        });
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObject,
                                   int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // Only the timeout message -9887 is handled; other messages are ignored.
        if (msg.what == -9887) {
            showAlertDialog("查询用户信息失败", "退出", view -> finish());
        }

    }

    private void showAlertDialog(String content, String positiveStr,
                                 View.OnClickListener positiveClickListener) {
        // The dialog cannot be dismissed by back or outside touches, so only its button, which
        // finishes the activity, closes it.
        PbAlertDialog alertDialog = new PbAlertDialog(this);
        alertDialog.builder().setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMsg(content)
                .setPositiveButton(positiveStr, positiveClickListener);
        alertDialog.show();
    }
}
