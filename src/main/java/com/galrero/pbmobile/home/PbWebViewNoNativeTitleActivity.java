/*
 * Shows a WebView activity without a native title bar. initViewCtrl binds the layout and WebView,
 * gives the handler to the base class, sets pager id 900005 and makes the window resize for the
 * soft keyboard, which starts hidden. onKeyDown may finish the activity when the WebView's
 * mShouldFinish flag is set.
 */
package com.galrero.pbmobile.home;

import android.view.KeyEvent;
import android.view.WindowManager;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;

public class PbWebViewNoNativeTitleActivity extends PbWebViewBaseActivity {


    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_public_webview_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        mBaseHandler = mHandler;
        mPagerId = 900005;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The check runs for any key code, not only back. When mbBackInfo is false and
        // mShouldFinish is set, the activity finishes, and the event is still passed to the base
        // handler.
        if (!mbBackInfo){
            if (mPbWebView.mShouldFinish){
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
