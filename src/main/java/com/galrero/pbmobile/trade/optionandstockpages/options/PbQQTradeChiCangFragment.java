/*
 * Shows the option positions (持仓), with a header holding money figures and a floating gain total.
 * Showing the page asks OptionDataManager for money and positions, and calls
 * requestPositionHQPushData on workerThread. A money reply fills the header from its first row. A
 * position reply, or a push with moduleId 90000, rebuilds the list and recomputes the gain on the
 * single-thread positionExecutor, so the refresh runs before the gain calculation that reads its
 * positionData. A position reply also calls requestPositionHQPushData again once the gain is
 * shown. Tapping a row stores its contract as the current option and switches the activity to page
 * 0.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

//持仓
public class PbQQTradeChiCangFragment extends PbTradeBaseFragment<OptionPositionViewHolder>
        implements AdapterView.OnItemClickListener {

    private Dialog progressDialog;
    /**
     * Starts true and is set false by showProgress; the timeout task dispatches the -2000 message
     * only while it is false.
     */
    private boolean progressActive = true;
    private Timer progressTimer = null;
    /**
     * A single thread, so position refresh and gain calculation never overlap and run in the order
     * they were subscribed; positionData is assigned and read for the calculation only on this
     * thread.
     */
    private ExecutorService positionExecutor = Executors.newSingleThreadExecutor();

    private OptionPostionHeaderAdapter headerAdapter;
    private OptionPositionAdapter positionAdapter;
    /**
     * Latest result of refreshPositionData, kept for the next gain calculation; it is null after a
     * failed refresh.
     */
    private JSONArray positionData;
    private int requestId;

    @Override
    public void initData() {
        super.initData();

        // Gives OptionDataManager the handler and owner/receiver ids before any request is made
        // through it.
        OptionDataManager.getInstance().setHandler(mBaseHandler).setOwnerAndReceiver(mOwner, mReceiver);

        // The view holder takes two adapters: the header adapter, which is also given the holder's
        // header grid, and the position adapter for the rows.
        headerAdapter = new OptionPostionHeaderAdapter(getActivity(), viewHolder.getHeaderGridView());
        viewHolder.setAdapter(headerAdapter);

        positionAdapter = new OptionPositionAdapter(getActivity());
        viewHolder.setAdapter(positionAdapter);
    }

    @Override
    public void onDataAllReturn(JSONObject result, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // Money and position replies are told apart by the request ids OptionDataManager kept, not
        // by functionNo.
        if (requestNo == OptionDataManager.getInstance().requestMoney) {// 资金回来
            JSONArray array = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetMoney().get("data");
            // Only the first row of the money data feeds the header; a missing or empty array is
            // skipped.
            if (array != null && !array.isEmpty()) {
                headerAdapter.setMoneyInfo((JSONObject) array.get(0));
            }
        } else if (requestNo == OptionDataManager.getInstance().requestPosition) { // 持仓回来，更新
            // The refresh is subscribed before the gain calculation, so on the single executor it
            // runs first and the gain uses the new positions.
            refreshPositionAsync();

            calcFloatingGainAsync(()->{
                // 更新行情
                requestId = OptionDataManager.getInstance().requestPositionHQPushData();
            });
        }
    }

    // 在单线程中计算浮动盈亏，完成后执行回调
    private void calcFloatingGainAsync(Runnable callback) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            // Runs on positionExecutor; a null or empty result is shown as "----".
            String floatingGain = OptionDataManager.getInstance().calFloatingGain(positionData);
            if (TextUtils.isEmpty(floatingGain)) floatingGain = "----";
            emitter.onNext(floatingGain);
            emitter.onComplete();
        })
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.from(positionExecutor))
                .subscribe(s -> {
                    headerAdapter.setFloatingGain((String) s);
                }, throwable -> {
                }, () -> {
                    // The callback runs only after a successful completion, and on workerThread
                    // rather than the main thread. The error handler is empty, so a failed
                    // calculation never runs it and no new quote request is made.
                    if (callback == null) return;
                    workerThread.execute(callback);
                });
    }

    // 在单线程中刷新持仓数据并更新列表
    private void refreshPositionAsync() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            // positionData is replaced even when the result is null, so a failed refresh also
            // clears the data that the next gain calculation reads.
            positionData = OptionDataManager.getInstance().refreshPositionData();

            if (positionData == null) {
                // A null result becomes an error, so the adapter keeps its previous rows and the
                // failure is only logged.
                emitter.onError(new Throwable("持仓数据获取失败"));
                return;
            }

            emitter.onNext(positionData);
            emitter.onComplete();
        })
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.from(positionExecutor))
                .subscribe(s -> {
                    positionAdapter.setResultData((JSONArray) s);
                }, throwable -> {
                    // Appending "" keeps the log call working when the throwable has no message.
                    PbLog.e("PbQQTradeChiCang", throwable.getLocalizedMessage() + "");
                });
    }

    @Override
    public void onDataPush(JSONObject result, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // A push with moduleId 90000 triggers a recalculation without requesting new quotes, so
        // callback is null here.
        if (moduleId == 90000) {
            refreshPositionAsync();

            calcFloatingGainAsync(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both this method and onResume re-register the handler, because the other option pages
        // also call setHandler on the same singleton.
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);

            OptionDataManager.getInstance().requestMoneyAndStock(); //请求资金和持仓
            // The quote request is made on workerThread, off the UI thread, and its id is stored
            // in requestId from there.
            workerThread.execute(() -> requestId = OptionDataManager.getInstance().requestPositionHQPushData());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            // The row click listener is set only here, not when the page is shown through
            // onHiddenChanged.
            viewHolder.setOnItemClickedListener(this);
            PbJYDataManager.getInstance().setHandler(mBaseHandler);

            OptionDataManager.getInstance().requestMoneyAndStock();
            workerThread.execute(() -> requestId = OptionDataManager.getInstance().requestPositionHQPushData());
        }
    }

    public void selfUpdate() {
        // Re-requests only money and positions; quote data is requested again when the position
        // reply's gain calculation completes.
        OptionDataManager.getInstance().requestMoneyAndStock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        workerThread.shutdown();
    }

    protected void showProgress() {
        dissmissProgress();
        progressActive = false;
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        // Cancels any timer still pending before a new one replaces it, so only one timeout runs
        // from this page.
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
                    // progressActive stays false after showProgress, so a timer that was not
                    // cancelled ends in this dispatch.
                    if (!progressActive) {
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs on Schedulers.single(). A null item completes without a value, so the order page is
        // not switched.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            Object itemAtPosition = parent.getItemAtPosition(position);
            if (itemAtPosition == null) {
                emitter.onComplete();
                return;
            }
            JSONObject json = (JSONObject) itemAtPosition;
            String mContractID = json.getAsString("63");
            // The contract id from field 63 and the trade market from field 54 are converted to a
            // quote market id, which PbCodeInfo stores as a short.
            int hqMarketId = PbTradeData.GetHQMarketFromTradeMarket(json.getAsString("54"), mContractID);
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = (short) hqMarketId;
            codeInfo.ContractID = mContractID;
            // The contract is stored in PbGlobalData on the background thread, before the page
            // switch that follows on the main thread.
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            emitter.onNext(codeInfo);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(codeInfo -> {
                    ((PbTradeDetailActivity) getActivity()).setOrderPageChecked(0);
                });
    }

    @Override
    protected OptionPositionViewHolder getViewHolder() {
        return new OptionPositionViewHolder(getContext());
    }

    @Override
    protected int getOwner() {
        // Owner, receiver and pager id all return this same constant.
        return 902206;
    }

    @Override
    protected int getReceiver() {
        return 902206;
    }

    @Override
    protected int getPagerId() {
        return 902206;
    }
}
