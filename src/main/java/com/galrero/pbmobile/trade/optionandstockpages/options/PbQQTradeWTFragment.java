/*
 * Lists the option account's entrust orders (委托) and lets the user cancel one. Showing the page
 * requests the DRWT list. Any reply with functionNo FUNC_DRWT reloads the adapter from the shared
 * PbTradeData, passed through shownOrders. A row's cancel button arrives as message 100011
 * carrying the row index. cancelOrderAt then builds a PbTradeLocalRecord from that row and sends
 * the WTCD cancel, either at once or after a confirmation dialog, as a saved preference decides.
 * Each cancel shows a blocking progress dialog with a timeout; the FUNC_WTCD reply closes it,
 * shows a toast with the outcome and requests the list again.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionEntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

//委托
public class PbQQTradeWTFragment extends PbTradeBaseFragment<OptionEntrustViewHolder<Activity>> {

    /**
     * Set by the list requests, but onDataAllReturn matches list replies by functionNo, not by
     * this id.
     */
    int requestId;
    /**
     * Id of the latest WTCD request. A non-list reply with this requestNo closes the confirmation
     * dialog.
     */
    private int cancelRequestId;
    /**
     * Cleared by showProgress and set when a WTCD reply arrives; the timeout task dispatches -2000
     * only while it is still false.
     */
    private boolean cancelResponded;

    private OptionEntrustAdapter entrustAdapter;
    private Dialog progressDialog;
    private Timer progressTimer = null;
    /**
     * One dialog is reused for every cancel confirmation; cancelOrderAt dismisses and clears it
     * instead of building a new one.
     */
    private PbAlertDialog alertDialog;

    @Override
    protected OptionEntrustViewHolder getViewHolder() {
        return new OptionEntrustViewHolder<>(getActivity());
    }

    @Override
    public void initData() {
        super.initData();

        // The adapter is given mBaseHandler, the handler through which the row cancel message
        // 100011 reaches onOtherMsgReceived.
        entrustAdapter = new OptionEntrustAdapter(getContext(), mBaseHandler);
        viewHolder.setAdapter(entrustAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-registers before requesting, because the other option pages also call setHandler on
        // the same singleton.
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestId = requestEntrustList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestId = requestEntrustList();
        }
    }

    /**
     * Returns the id from Request_DRWT. selfUpdate, onResume and onHiddenChanged store it; the
     * request posted after a cancel reply does not.
     */
    private int requestEntrustList() {
        int requestId = PbJYDataManager
                .getInstance()
                .Request_DRWT(-1,
                        mOwner,
                        mReceiver);
        return requestId;
    }

    public void selfUpdate() {
        requestId = requestEntrustList();
    }

    @Override
    public void onDataAllReturn(JSONObject result, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // functionNo 6019 is the entrust-list reply, which is handled regardless of requestNo.
        if (functionNo == PbJYDataManager.FUNC_DRWT) {
            JSONObject jsonObject = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (jsonObject != null) {
                JSONArray datas = shownOrders((JSONArray) jsonObject.get("data"));
                entrustAdapter.setResultData(datas);
            }
        } else if (requestNo == cancelRequestId) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        if (functionNo == PbJYDataManager.FUNC_WTCD) {
            cancelResponded = true;
            dissmissProgress();

            String msg = result.getAsString("2");
            // A negative errorCode shows the server message from field "2"; otherwise a fixed success
            // text is shown.
            if (errorCode < 0) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
            }
            // The list is requested again after every cancel reply, success or failure, queued
            // through post instead of running inside this callback.
            post(this::requestEntrustList);
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject result, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        if (msg.what == 100011) {//item里面的撤单按钮
            // cancelOrderAt looks up arg1 in the rows as shownOrders returns them.
            cancelOrderAt(msg.arg1);
        }
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject result, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // The server text in field "2" is preferred; a null result or a missing field falls back
        // to the default timeout text.
        String resultTxt = null;
        if (result != null) {
            resultTxt = result.getAsString("2");
        }
        if (resultTxt == null) {
            resultTxt = "发送数据超时";
        }
        // A new dialog that cannot be cancelled is built for each timeout, and its button's click
        // handler does nothing.
        new PbAlertDialog(mActivity).builder().setTitle("提示")
                .setMsg(resultTxt)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //什么都不做
                    }
                }).show();
    }

    private void cancelOrderAt(int postion) {
        final PbTradeLocalRecord record = new PbTradeLocalRecord();
        // The order is read from the shared DRWT data as the list shows it, so the index refers to
        // the shown rows; GetDRWT() returning null makes this throw.
        JSONArray array = shownOrders((JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data"));

        // An index past the end, or a null row, ends the cancel without a request or a dialog.
        if (postion >= array.size()) return;
        JSONObject curWTFieldData = (JSONObject) array.get(postion);
        if (curWTFieldData == null) return;

        curWTFieldData.getAsString("65");
        record.mStockCode = curWTFieldData.getAsString("63");
        record.mMarketCode = curWTFieldData.getAsString("54");

        // The trade market and code are converted to quote ones. The converted code becomes the
        // display name, with field "64" as the fallback, then an empty string.
        StringBuffer hqMarketID = new StringBuffer();
        StringBuffer hqContractID = new StringBuffer();
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(record.mMarketCode, record.mStockCode, hqMarketID, hqContractID);
        String contractName = hqContractID.toString();
        if (!contractName.isEmpty()) {
            record.mStockMC = contractName;
        } else {
            String hyqc = curWTFieldData.getAsString("64");
            record.mStockMC = hyqc != null ? hyqc : "";
        }

        record.mWTBH = curWTFieldData.getAsString("65");
        record.mWTSHJ = curWTFieldData.getAsString("160");
        record.mGDZH = curWTFieldData.getAsString("52");
        record.mXWH = curWTFieldData.getAsString("161");
        record.mXDXW = curWTFieldData.getAsString("162");
        record.mWTZT = curWTFieldData.getAsString("156");
        record.mWTZTMC = curWTFieldData.getAsString("157");
        record.mBiaodiCode = curWTFieldData.getAsString("121");
        record.mBiaodiMC = curWTFieldData.getAsString("122");
        record.mWTPrice = curWTFieldData.getAsString("129");
        record.mKZZD = curWTFieldData.getAsString("44");

        String wtslStr = curWTFieldData.getAsString("130");
        String cjslStr = curWTFieldData.getAsString("113");
        // A null or empty quantity counts as 0. For example, "10" in field 130 and "3" in field
        // 113 give mWTSL "7", the value shown as 撤单数量.
        int wtsl = wtslStr != null ? (int)PbSTD.StringToValue(wtslStr.length() == 0 ? "0" : wtslStr) : 0;
        int cjsl = cjslStr != null ? (int)PbSTD.StringToValue(cjslStr.length() == 0 ? "0" : cjslStr) : 0;
        record.mWTSL = String.valueOf(wtsl - cjsl);

        // An existing dialog is dismissed and cleared for reuse; otherwise one is built on first
        // use.
        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog.clear();

        // The preference defaults to true, so a confirmation dialog is shown unless false has been
        // saved, in which case the cancel is sent at once.
        boolean isWtcdShowDlg = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);//true:弹框 false:不弹框
        if (!isWtcdShowDlg) {
            cancelRequestId = PbJYDataManager
                    .getInstance()
                    .Request_WTCD(-1,
                            mOwner,
                            mReceiver,
                            record.mWTBH,
                            record.mWTSHJ,
                            record.mGDZH,
                            record.mMarketCode,
                            record.mStockCode,
                            record.mXWH,
                            record.mXDXW,
                            record.mKZZD
                    );
            // Starts the timeout that dispatches -2000 if no WTCD reply sets cancelResponded
            // first.
            showProgress();
        } else {
            // The dialog content is a flat list of six label/value pairs, handed to
            // setSelfDefinedTenTxt.
            ArrayList<String> content = new ArrayList<>();
            content.add("委托编号:");
            content.add(record.mWTBH);
            content.add("委托日期:");
            content.add(record.mWTSHJ);
            content.add("委托状态:");
            content.add(record.mWTZTMC);
            content.add("合约名称:");
            content.add(record.mStockMC);
            content.add("委托价格:");
            content.add(record.mWTPrice);
            content.add("撤单数量:");
            content.add(record.mWTSL);

            alertDialog.setTitle("撤单确认").setSelfDefinedTenTxt(content)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the cancel with the record captured when the dialog opened,
                            // not with the list's current rows.
                            cancelRequestId = PbJYDataManager
                                    .getInstance()
                                    .Request_WTCD(-1,
                                            mOwner,
                                            mReceiver,
                                            record.mWTBH,
                                            record.mWTSHJ,
                                            record.mGDZH,
                                            record.mMarketCode,
                                            record.mStockCode,
                                            record.mXWH,
                                            record.mXDXW,
                                            record.mKZZD
                                    );
                            alertDialog.reSetSelfDefinedTenTxt();
                            showProgress();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    protected void showProgress() {
        dissmissProgress();

        // Reset for each new cancel, so a reply to an earlier cancel cannot stop this timeout from
        // dispatching.
        cancelResponded = false;
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
        progressTimer = new Timer();
        // The delay is getWtTimeout() times 1000 ms; for example, a timeout of 15 fires after
        // 15000 ms.
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(()->{
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                        return;
                    }

                    dissmissProgress();
                    // Goes through PbHandler's dispatchNetMsg, not the dispatchNetMsg defined in
                    // this class.
                    if (!cancelResponded) {
                        ((PbHandler) mBaseHandler).dispatchNetMsg(-2000, mOwner, mReceiver,
                                PbJYDataManager.getInstance().getCurrentTradeData().cid);
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void dissmissProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends a message with what 2001 to mBaseHandler, carrying an empty "data" string and the
     * error, owner, receiver and reserve ids in its bundle.
     */
    public void dispatchNetMsg(int errNo, int owner, int recver, int reservID) {
        Message msg = mBaseHandler.obtainMessage();
        msg.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", errNo);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", reservID);
        msg.setData(bundle);
        mBaseHandler.sendMessage(msg);
    }

    @Override
    protected int getOwner() {
        // Owner, receiver and pager id all return this same constant.
        return 902203;
    }

    @Override
    protected int getReceiver() {
        return 902203;
    }

    @Override
    protected int getPagerId() {
        return 902203;
    }
}
