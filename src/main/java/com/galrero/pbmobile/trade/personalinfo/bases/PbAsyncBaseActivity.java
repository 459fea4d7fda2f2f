/*
 * Sets up the ids and handler that its trade pages share. onCreate copies the page, owner and
 * receiver ids from the subclass hooks and creates a TradeDetailHandler. onDestroy drops all
 * pending work and clears the handler. post and sendMsgToMainHandler do nothing while the handler
 * is null, that is, before onCreate and after onDestroy.
 */
package com.galrero.pbmobile.trade.personalinfo.bases;

import android.os.Bundle;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

/**
 * Base of the trade pages that send a request and wait for its answer (personal info). Page,
 * owner and receiver ids come from the subclass; module messages reach the OnHandlerMsgListeners
 * registered on the page's TradeDetailHandler (the subclass registers itself while resumed).
 * post runs work on that handler, after the current message.
 */
public abstract class PbAsyncBaseActivity extends PbBaseActivity implements OnHandlerMsgListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPagerId is called right after super.onCreate, so it must return its value before the
        // subclass's own onCreate work has run.
        mPagerId = getPagerId();
        mOwner = getOwner();
        mReceiver = getReceiver();
        mBaseHandler = new TradeDetailHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaseHandler != null) {
            // A null token removes every queued runnable and message, so no queued work runs
            // against a destroyed page. Clearing the field then turns later post and send calls
            // into no-ops.
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }
    }

    protected abstract int getPagerId();

    /**
     * Owner and receiver default to the page id; a subclass overrides either one to use a
     * different id for its requests or answers.
     */
    protected int getOwner() {
        return getPagerId();
    }

    protected int getReceiver() {
        return getPagerId();
    }

    protected void post(Runnable runnable) {
        if (mBaseHandler != null) {
            mBaseHandler.post(runnable);
        }
    }

    /** Sends a local message (what, obj) to the page's handler; it arrives at onOtherMsgReceived. */
    protected void sendMsgToMainHandler(int what, Object obj) {
        if (mBaseHandler == null) {
            return;
        }
        // obtainMessage sets what and obj and targets this handler; the message is queued behind
        // any already pending.
        mBaseHandler.sendMessage(mBaseHandler.obtainMessage(what, obj));
    }
}
