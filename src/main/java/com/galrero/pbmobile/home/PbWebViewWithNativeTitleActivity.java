/*
 * Lays out a PbWebView below a native title bar and wires the bar's back arrow; the web behaviour
 * itself comes from PbWebViewBaseActivity.
 */
package com.galrero.pbmobile.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;

/**
 * H5 page under a native title bar (page 900004): back arrow and the page's title.
 */
public class PbWebViewWithNativeTitleActivity extends PbWebViewBaseActivity {

    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_webview_native_title_activity);
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        mTvTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
        mIvBack = (ImageView) findViewById(R.id.img_public_head_left_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow finishes the activity only once canGoBack() reports false; until then
                // each tap calls goBack().
                if (canGoBack()) {
                    goBack();
                } else {
                    finish();
                }
            }
        });
        mBaseHandler = mHandler;
        mPagerId = 900004;
    }
}
