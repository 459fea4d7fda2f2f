/*
 * Shows the day's stock orders and lets the user cancel one. Showing or resuming the page
 * registers mBaseHandler with the shared trade data manager and requests the list; replies arrive
 * in onDataAllReturn, which fills the adapter from the shared trade data. A message with what
 * 100011 carries a row index, which opens a confirm dialog built from the same filtered list.
 * Confirming sends a cancel request, and its reply triggers a fresh list request one second later.
 * A separate spinner with a ten-second timeout shares the responded flag with onDataAllReturn.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockEntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeWTFragment extends PbTradeBaseFragment<StockEntrustViewHolder> {
    /**
     * Created in initData and attached to the view holder; onDataAllReturn replaces its rows
     * whenever a list reply carries data.
     */
    private StockEntrustAdapter adapter;

    // 网络请求圈圈部分
    private int[] requestCodes = new int[256];
    /**
     * Built on the first cancel prompt and reused after that; each prompt dismisses and clears it
     * before refilling.
     */
    private PbAlertDialog alertDialog;
    private Dialog progressDialog;
    /**
     * Cleared when the spinner is shown and set by every reply in onDataAllReturn; the timeout
     * task reads it to decide whether to report a failure.
     */
    private boolean responded;
    /**
     * One-shot timer started for each spinner; the task cancels it after its single run.
     */
    private Timer timer;
    /**
     * Holds the value returned by the latest list request; the shown code only stores it.
     */
    private int requestId;

    @Override
    public void initData() {
        super.initData();
        // The adapter hands mBaseHandler to each row's cancel button listener.
        adapter = new StockEntrustAdapter(getContext(), mBaseHandler);
        viewHolder.setAdapter(adapter);
    }

    private int requestEntrustList() {
        return PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
    }

    @Override
    public void onDataAllReturn(JSONObject jsonData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // Response code 6019 carries the day's order list; the list is read from the shared trade
        // data, not from jsonData, and a null result leaves the adapter unchanged.
        // Any reply stops the spinner's timeout from reporting a failure.
        responded = true;
        if (functionNo == PbJYDataManager.FUNC_DRWT) {// 当日委托
            JSONObject jsonObject = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (jsonObject != null) {
                // The raw "data" array goes through shownOrders before display, and
                // showCancelConfirmDialog makes the same call, so a row index maps to the same
                // order in both places.
                JSONArray dataList = shownOrders((JSONArray)jsonObject.get("data"));
                adapter.setResultData(dataList);
            }
        }

        // Response code 6022 answers a cancel request; a negative errorCode shows the text under key
        // "2", otherwise a sent notice.
        if (functionNo == PbJYDataManager.FUNC_WTCD) {// 委托撤单
            if (errorCode < 0) {
                String errorInfo = jsonData.getAsString("2");
                Toast.makeText(mActivity, errorInfo, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
            }
            // One second after any cancel reply, success or failure, the list is requested again
            // so the row's new status shows; this request does not update requestId.
            post(() -> PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver), 1000);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-registers the handler each time the page becomes visible, so replies are routed
            // to this fragment's handler.
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestId = requestEntrustList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume only refreshes when the page is visible; a hidden page is refreshed later by
        // onHiddenChanged(false).
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestId = requestEntrustList();
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // Message code 100011 carries the row index in arg1; other codes are ignored here.
        if (msg.what == 100011) {
            showCancelConfirmDialog(msg.arg1);
        }
    }

    private void showCancelConfirmDialog(int index) {
        PbTradeLocalRecord record = new PbTradeLocalRecord();

        // The list is rebuilt from the shared trade data when the row is tapped, so the index is
        // checked against the current size; an index past the end or a null row shows nothing.
        JSONArray dataList = shownOrders((JSONArray)PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data"));
        if (index >= dataList.size()) {
            return;
        }
        JSONObject data = (JSONObject)dataList.get(index);
        if (data == null) {
            return;
        }

        String name = data.getAsString("64");
        record.mStockCode = data.getAsString("63");
        record.mWTBH = data.getAsString("65");
        record.mWTSHJ = data.getAsString("160");
        record.mGDZH = data.getAsString("52");
        record.mMarketCode = data.getAsString("54");
        record.mXWH = data.getAsString("161");
        record.mXDXW = data.getAsString("162");
        record.mWTZT = data.getAsString("156");
        record.mWTZTMC = data.getAsString("157");
        record.mBiaodiCode = data.getAsString("121");
        record.mBiaodiMC = data.getAsString("122");
        record.mWTPrice = data.getAsString("129");

        // The quantity to cancel is ordered ("130") minus filled ("113"), and a missing or empty
        // value counts as zero. For example, 500 ordered and 200 filled gives "300".
        String wtsl = data.getAsString("130");
        String cjsl = data.getAsString("113");
        int nWtsl = 0;
        int nCjsl = 0;
        if (wtsl != null) {
            wtsl = (wtsl.length() == 0) ? "0" : wtsl;
            nWtsl = (int)PbSTD.StringToValue(wtsl);
        }
        if (cjsl != null) {
            cjsl = (cjsl.length() == 0) ? "0" : cjsl;
            nCjsl = (int)PbSTD.StringToValue(cjsl);
        }
        record.mWTSL = String.valueOf(nWtsl - nCjsl);

        // An existing dialog is dismissed and cleared before refilling, so only one prompt is on
        // screen at a time.
        if (null != alertDialog) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(getActivity()).builder();
        }

        alertDialog.clear();
        // Entries alternate label then value, six pairs in all.
        ArrayList<String> itemInfo = new ArrayList<>();
        itemInfo.add("委托编号:");
        itemInfo.add(record.mWTBH);
        itemInfo.add("委托时间:");
        itemInfo.add(record.mWTSHJ);
        itemInfo.add("委托状态:");
        itemInfo.add(record.mWTZTMC);
        itemInfo.add("股票名称:");
        itemInfo.add(name);
        itemInfo.add("委托价格:");
        itemInfo.add(record.mWTPrice);
        itemInfo.add("撤单数量:");
        itemInfo.add(record.mWTSL);
        // Back presses and outside touches are disabled, so the dialog closes only through its
        // buttons.
        alertDialog.setTitle("撤单确认")
                .setSelfDefinedTenTxt(itemInfo)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", v -> {
                    // Sends the cancel with the order number and time shown in the dialog plus the
                    // other identifying fields copied from the row. The returned value is stored
                    // in slot 12 of requestCodes, and the reply is handled in onDataAllReturn.
                    requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, null);
                    alertDialog.reSetSelfDefinedTenTxt();
                })
                .setNegativeButton("取消", v -> {
                })
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showCircleProgress(int owner, int recver, int reservId) {
        // Any visible spinner is closed first; closeCircleProgress then nulls the field, so a
        // fresh dialog is built.
        closeCircleProgress();
        if (progressDialog == null) {
            // Built on the top activity from PbActivityStack and not cancelable, so only
            // closeCircleProgress removes it.
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        // Reset after show, so only replies arriving from now on count toward the timeout.
        responded = false;
        timer = new Timer();
        // After 10 s the task moves to the handler's thread. With no reply it closes the spinner
        // and dispatches an error -1 message; otherwise it only closes the spinner. In both cases
        // it cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!responded) {
                            closeCircleProgress();
                            dispatchNetMsg(-1, owner, recver, reservId);
                            timer.cancel();
                        } else {
                            closeCircleProgress();
                            timer.cancel();
                        }
                    }
                });
            }
        }, 10000); // 设置10s的响应超时
    }

    /**
     * Builds a what 2001 message with an empty "data" string and stores the error, owner, receiver
     * and session id under "err", "owner", "recver" and "reservId". It then sends the message to
     * this fragment's handler, and does nothing if there is no handler.
     */
    public void dispatchNetMsg(int errorCode, int owner, int receiver, int sessionId) {
        if (mBaseHandler == null) {
            return;
        }
        Message msg = mBaseHandler.obtainMessage();
        msg.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", errorCode);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", receiver);
        bundle.putInt("reservId", sessionId);
        msg.setData(bundle);

        mBaseHandler.sendMessage(msg);
    }

    public void closeCircleProgress() {
        // Only a showing dialog is closed and dropped; a built but hidden dialog stays and is
        // reused by the next showCircleProgress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void selfUpdate() {
    }

    @Override
    protected int getOwner() {
        // Owner, receiver and pager id all return the same value.
        return 902103;
    }

    @Override
    protected int getReceiver() {
        return 902103;
    }

    @Override
    protected StockEntrustViewHolder getViewHolder() {
        return new StockEntrustViewHolder(getContext());
    }

    @Override
    protected int getPagerId() {
        return 902103;
    }
}
