/*
 * Base activity that gives subclasses one background worker thread and a message handler that
 * delivers incoming messages to this activity's listener callbacks. In onCreate, mPagerId,
 * mReceiver and mOwner are all set from getPagerId(), and a TradeDetailHandler is installed that
 * has this activity registered on it. sendMsg queues messages on that handler until onDestroy
 * unregisters the activity, clears pending messages and drops the handler. Every listener callback
 * here is an empty default, so subclasses override only the ones they need.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minidev.json.JSONObject;

public abstract class BaseActivity extends PbBaseActivity implements OnHandlerMsgListener {
    /**
     * A single-thread executor runs the tasks given to both post overloads one at a time, in the
     * order they were submitted, and never on the UI thread.
     */
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

    /**
     * The returned Future lets the caller wait for the result or cancel the task; calling get() on
     * it blocks the calling thread.
     */
    protected <T> Future<T> post(Callable<T> callable) {
        return workerThread.submit(callable);
    }

    protected void post(Runnable runnable) {
        workerThread.execute(runnable);
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass override of getPagerId is called here, so it should return its value
        // without depending on state that the subclass sets up later in its own onCreate.
        mPagerId = getPagerId();
        mReceiver = getPagerId();
        mOwner = getPagerId();

        // Registering this activity on the handler is how pushed and returned data reach the
        // callbacks below.
        TradeDetailHandler handler = new TradeDetailHandler();
        handler.addOnMsgListeners(this);
        mBaseHandler = handler;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered before queued messages are cleared, so nothing already
        // pending can reach a destroyed activity; nulling the handler turns later sendMsg calls
        // into no-ops.
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeMsgListeners(this);
        }
        if (mBaseHandler != null) {
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }
    }

    public void sendMsg(int what, Object data) {
        // Before onCreate or after onDestroy there is no handler, and the message is dropped
        // silently.
        if (mBaseHandler == null) {
            return;
        }
        // obtainMessage takes a message from the pool with its target already set, so sendToTarget
        // queues it on this handler's looper.
        Message msg = mBaseHandler.obtainMessage();
        msg.what = what;
        msg.obj = data;
        msg.sendToTarget();
    }

    protected int getPagerId() {
        return 803002;
    }

    /**
     * The default returns true for every message; subclasses override it to change that.
     */
    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        return true;
    }

    @Override
    public void onDataPush(JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {

    }

    @Override
    public void onDataRepReturn(JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {

    }

    @Override
    public void onOtherMsgReceived(Message message, JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {

    }

    @Override
    public void onDataAllReturn(JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jsonObject, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {

    }
}
