/*
 * An abstract base for hybrid pages that holds the PbWebView and PbEngine fields. Its handler lets
 * preHandleMessage veto each message before the overridable handleMessage sees it. The progress
 * hooks are empty by default.
 */
package com.galrero.pbmobile;

import android.os.Message;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.PbHandler;

/**
 * Base of the activities that show an H5 page: the web view, its engine, and a handler that runs
 * the shared pre-filter and then hands each message to handleMessage.
 */
public abstract class PbHybridBaseActivity extends PbBaseActivity {
    protected PbWebView mPbWebView;
    protected PbEngine mPbEngine;

    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // When preHandleMessage returns false, the message stops here and the subclass never
            // sees it.
            if (!preHandleMessage(msg)) {
                return;
            }
            PbHybridBaseActivity.this.handleMessage(msg);
        }
    };

    public PbWebView getPbWebView() {
        return mPbWebView;
    }

    /**
     * Empty by default, so subclasses override only the messages they care about.
     */
    public void handleMessage(Message msg) {
    }

    protected void showProgress() {
    }

    protected void closeProgress() {
    }
}
