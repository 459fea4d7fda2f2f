/*
 * Fans one event out to every registered Handler.Callback, calling each one directly on the
 * sending thread rather than through a Handler queue.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Handler.Callback list that PbMgrCallback and PbVideoCallback relay the SDK's events to. Each
 * callback gets its own Message, so one may rewrite it; a callback may unregister while called.
 */
class PbCallbackRelay {

    /**
     * Copy-on-write list: send iterates over a snapshot, so registering or unregistering during a
     * callback neither throws nor changes the current round.
     */
    private final CopyOnWriteArrayList<Handler.Callback> mCallbacks = new CopyOnWriteArrayList<Handler.Callback>();

    public void registerCallback(Handler.Callback callback) {
        // addIfAbsent keeps each callback only once, so registering it twice still delivers each
        // event once.
        if (callback != null)
            mCallbacks.addIfAbsent(callback);
    }

    public void unregisterCallback(Handler.Callback callback) {
        mCallbacks.remove(callback);
    }

    protected void send(int what, int arg1, int arg2, Object obj, Bundle data) {
        for (Handler.Callback callback : mCallbacks) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            // Each callback gets its own Bundle copy, so changes one callback makes to the data do
            // not reach the next.
            if (data != null)
                msg.setData(new Bundle(data));
            callback.handleMessage(msg);
        }
    }
}
