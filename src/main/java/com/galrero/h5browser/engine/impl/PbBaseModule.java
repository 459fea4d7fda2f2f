/*
 * Gives every engine module a main-thread Handler whose messages it forwards to the owning
 * PbEngine's returnModuleData, tagged with the subclass's module from getCurrentModuleEnum.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the engine's modules. Their answers come to this module's handler (e.g. 3001/3002 of
 * the web service) and go on to the page's JS callback through the engine.
 */
public abstract class PbBaseModule {
    protected PbEngine mEngine;
    private final Handler mHandler;

    public PbBaseModule(PbEngine engine) {
        mEngine = engine;
        // Messages posted from any thread arrive on the main thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Without an engine the message is dropped.
                if (mEngine != null) {
                    mEngine.returnModuleData(getCurrentModuleEnum(), msg.what, msg.obj);
                }
            }
        };
    }

    /**
     * Decides which module name the page sees on every forwarded answer.
     */
    protected abstract PbMODULE_NAME getCurrentModuleEnum();

    /**
     * Whether the module may serve a call: it belongs to an engine.
     */
    protected boolean isModuleValid() {
        return mEngine != null;
    }

    protected Handler getHandler() {
        return mHandler;
    }
}
