/*
 * Handles the personal info page's buttons and the answer to its save request. onModifyClicked
 * opens the fields and switches to editing mode. onSaveClicked notifies the listener, hides the
 * keyboard, closes the fields and sends getModifiedData as function 6033 with the owner, receiver
 * and cid given at construction. The answer arrives through the OnHandlerMsgListener method, which
 * matches it by module, function and cid and reports it in a toast.
 */
package com.galrero.pbmobile.trade.personalinfo.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.tradeModule.PbTradeRequestService;

import net.minidev.json.JSONObject;

/**
 * The actions of the personal info page (its layout's presenter): 修改 opens the fields for
 * input, 保存 sends them to the trade server (function 6033) and closes them again; the answer
 * is shown as a toast.
 */
public class Presenter implements OnHandlerMsgListener {

    public static final int FUNC_MODIFY_INFO = 6033;

    public interface OnSaveClickedListener {
        void onSaveClicked();
    }

    private final Activity activity;
    private final PersonalDataManager dataManager;
    private final PbTradeRequestService tradeService;
    private final int owner;
    private final int receiver;
    /**
     * The connection id: it is sent with the request and compared with reservId, so answers for
     * other connections are ignored.
     */
    private final int cid;
    private OnSaveClickedListener onSaveClickedListener;

    public Presenter(Activity activity, PersonalDataManager dataManager, PbTradeRequestService tradeService,
                     int owner, int receiver, int cid) {
        this.activity = activity;
        this.dataManager = dataManager;
        this.tradeService = tradeService;
        this.owner = owner;
        this.receiver = receiver;
        this.cid = cid;
    }

    public void setOnSaveClickedListener(OnSaveClickedListener listener) {
        onSaveClickedListener = listener;
    }

    /**
     * Click handlers take a View so the layout can bind them directly; v is not used.
     */
    public void onModifyClicked(View v) {
        dataManager.setEditable(true);
        dataManager.editeable.isInEditingMode.set(true);
    }

    public void onSaveClicked(View v) {
        // The listener runs before the data is read, so anything it writes into the data manager
        // is part of the request.
        if (onSaveClickedListener != null) {
            onSaveClickedListener.onSaveClicked();
        }
        hideSoftInput();
        // The fields are locked as soon as the request is sent. A failed save leaves them locked
        // with the user's values still shown, and only the toast reports the failure.
        dataManager.setEditable(false);
        dataManager.editeable.isInEditingMode.set(false);
        tradeService.WTRequest(owner, receiver, cid, FUNC_MODIFY_INFO, dataManager.getModifiedData().toJSONString());
    }

    public void onPause() {
        hideSoftInput();
    }

    private void hideSoftInput() {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view or no input method service there is nothing to hide.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // All four checks must pass: module 90002, function 6033, reservId equal to this page's
        // cid, and non-null data. Anything else belongs to another request and is ignored.
        if (moduleId != 90002 || functionNo != FUNC_MODIFY_INFO || reservId != cid || jData == null) {
            return;
        }
        // A field "1" below zero means failure. {"1":"-1","2":""} shows 修改失败, {"1":"-1","2":"x"}
        // shows x, and {"1":"0"} shows 修改成功.
        if (PbSTD.StringToInt(jData.getAsString("1")) < 0) {
            String msg = jData.getAsString("2");
            Toast.makeText(activity, TextUtils.isEmpty(msg) ? "修改失败" : msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
        }
    }
}
