/*
 * Shows the list of trade fills (成交) for the option account. When the page becomes visible, it
 * points the PbJYDataManager singleton at this page's handler and sends a DRCJ request, keeping
 * the returned id in requestId. onDataAllReturn accepts only the reply whose requestNo equals that
 * id. It then closes any progress dialog and loads the "data" array from the shared PbTradeData
 * into the adapter. showProgress and dissmissProgress pair a blocking dialog with a Timer; if the
 * Timer is not cancelled first, it closes the dialog after the configured timeout and sends a
 * -2000 network message.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Dialog;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionDealingsViewholder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

// 成交
public class PbQQTradeChengJiaoFragment extends PbTradeBaseFragment<OptionDealingsViewholder> {

    /**
     * Built lazily by showProgress and set back to null by dissmissProgress, so each showing
     * builds a fresh dialog on whichever activity is then on top of PbActivityStack.
     */
    private Dialog progressDialog;
    /**
     * Starts true and is set false by showProgress; the timeout task dispatches the -2000 message
     * only while it is false.
     */
    private boolean progressActive = true;
    private Timer progressTimer = null;

    private OptionDealingsAdapter adapter;
    /**
     * Holds the id of the latest DRCJ request. Each new request overwrites it, so replies to
     * earlier requests no longer match in onDataAllReturn.
     */
    private int requestId;

    @Override
    protected OptionDealingsViewholder getViewHolder() {
        return new OptionDealingsViewholder(getActivity());
    }

    @Override
    public void initData() {
        super.initData();

        // onDataAllReturn calls the adapter without a null check, so it has to exist before any
        // reply can arrive.
        adapter = new OptionDealingsAdapter(getContext());
        viewHolder.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Both this method and onResume re-register the handler before requesting, because the
        // other option pages also call setHandler on the same singleton.
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestId = requestDRCJ();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestId = requestDRCJ();
        }
    }

    public int requestDRCJ() {
        int requestId = PbJYDataManager.getInstance().
                Request_DRCJ(-1,
                        mOwner,
                        mReceiver);
        return requestId;
    }

    public void selfUpdate() {
        requestId = requestDRCJ();
    }

    @Override
    public void onDataAllReturn(JSONObject result,
                                int moduleId,
                                int reservId,
                                int functionNo,
                                int owner,
                                int requestNo,
                                int errorCode) {

        if (requestNo == requestId) {
            dissmissProgress();

            // The rows come from the shared PbTradeData rather than from result; a reply without a
            // "data" key passes null to the adapter.
            PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData();
            JSONObject jsonObject = jyData.GetDRCJ();
            if (jsonObject != null) {
                JSONArray datas = (JSONArray) jsonObject.get("data");
                adapter.setResultData(datas);
            }
        }
    }

    protected void showProgress() {
        // Clearing first cancels any earlier timer, so at most one timeout is pending from this
        // page.
        dissmissProgress();
        progressActive = false;
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        progressTimer = null;
        // The delay is getWtTimeout() times 1000 because Timer delays are in milliseconds; for
        // example, a timeout of 15 fires after 15000 ms.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, so the dialog work is handed to runOnUiThread
                // together with 500, and it stops early if the activity is gone or closing.
                runOnUiThread(()->{
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                        return;
                    }

                    dissmissProgress();

                    // Nothing in this class sets progressActive back to true after showProgress,
                    // so a timer that a matching reply did not cancel ends in this dispatch
                    // carrying the current trade data's cid.
                    if (!progressActive) {
                        ((PbHandler) mBaseHandler).dispatchNetMsg(-2000, mOwner, mReceiver,
                                PbJYDataManager.getInstance().getCurrentTradeData().cid);
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void dissmissProgress() {
        // Cancelling the timer here is what stops the timeout once onDataAllReturn sees the
        // matching reply.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected PbTradeData getCurrentTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    @Override
    protected int getOwner() {
        // Owner, receiver and pager id all return this same constant.
        return 902202;
    }

    @Override
    protected int getReceiver() {
        return 902202;
    }

    @Override
    protected int getPagerId() {
        return 902202;
    }
}
