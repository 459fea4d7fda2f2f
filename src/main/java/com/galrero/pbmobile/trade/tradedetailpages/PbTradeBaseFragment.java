/*
 * Base for trade detail fragments. onCreate takes the owner, receiver and page ids from the
 * subclass and registers the fragment as a listener on a TradeDetailHandler. Inside
 * PbTradeDetailActivity it borrows the activity's handler; anywhere else it creates a private one.
 * onDestroy unregisters it again. post and runOnUiThread queue work on that same handler.
 * shownOrders trims order rows when the page sits in the cancellable tab.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 交易明细页（委托、成交、持仓）的基类：页面号、owner、receiver 由子类给出；视图由 getViewHolder 生成；
 * 模块消息经 TradeDetailHandler 分到 OnHandlerMsgListener 的各个回调。放在 PbTradeDetailActivity 里时和
 * 下单页共用它的 handler，哪一页在顶层，两边都能收到自己的应答。
 */
public abstract class PbTradeBaseFragment<VH extends BaseViewHolder> extends PbBaseFragment implements OnHandlerMsgListener {
    protected VH viewHolder;
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

    protected abstract VH getViewHolder();

    protected abstract int getOwner();

    protected abstract int getReceiver();

    protected abstract int getPagerId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOwner = getOwner();
        mReceiver = getReceiver();
        mPagerId = getPagerId();
        TradeDetailHandler handler;
        // If mActivity is null or a different activity, instanceof is false and the fragment gets
        // a handler that only it listens on.
        if (mActivity instanceof PbTradeDetailActivity) {
            handler = ((PbTradeDetailActivity) mActivity).getTradeHandler();
        } else {
            handler = new TradeDetailHandler();
        }
        handler.addOnMsgListeners(this);
        mBaseHandler = handler;
    }

    @Override
    public View initView() {
        viewHolder = getViewHolder();
        return viewHolder.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a TradeDetailHandler holds listeners. Removing this fragment stops a shared
        // activity handler from calling into a destroyed page.
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeMsgListeners(this);
        }
    }

    /**
     * 委托列表要显示的行：放在下单页"可撤"栏时（参数 "cancellable"）只留还能撤的委托（和行上撤单按钮同一判断），
     * 否则原样返回。撤单按钮给出的行号指这个列表。
     */
    protected JSONArray shownOrders(JSONArray rows) {
        // Rows pass through unchanged when there are no arguments or the "cancellable" flag is
        // false, so ordinary order lists keep their original row indices.
        if (rows == null || getArguments() == null || !getArguments().getBoolean("cancellable")) {
            return rows;
        }
        JSONArray cancellable = new JSONArray();
        for (Object row : rows) {
            // Each row is taken to be a JSONObject and judged by its "156" value. For example, 5
            // rows of which 2 pass give a 2-row list, and a cancel button at index 1 then means
            // the second cancellable row, not the second original row.
            if (PbDataTools.isCDStatusEnabled(((JSONObject) row).getAsString("156"))) {
                cancellable.add(row);
            }
        }
        return cancellable;
    }

    /**
     * 在主线程执行。
     */
    protected void post(Runnable runnable) {
        post(runnable, 0);
    }

    protected void post(Runnable runnable, long delayMillis) {
        // When mBaseHandler is null the runnable is dropped and never runs.
        Handler handler = mBaseHandler;
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Despite the name, this only posts to mBaseHandler. The runnable runs on that handler's
     * looper thread, not through the activity's own runOnUiThread.
     */
    protected void runOnUiThread(Runnable runnable, long delayMillis) {
        post(runnable, delayMillis);
    }
}
