/*
 * Provides a tab that shows a fixed image under a title instead of web content. It reuses the user
 * fragment layout, keeps its WebView hidden and ignores every handler message.
 */
package com.galrero.pbmobile.home;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;

public class PbLicaiFragment extends PbBaseWebViewFragment {

    private View mContentView;
    private TextView mTitleView;

    @Override
    public View initView() {
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_user_fragment, null);
        // The pager id is fixed at 906000 here, before initData runs the base-class setup.
        mPagerId = 906000;
        mBaseHandler = mHandler;
        beginPageMonitor();
        return mContentView;
    }

    /**
     * Needs mContentView already inflated, which is why initView calls it right after inflating;
     * it also binds mPbWebView, which stays hidden.
     */
    private void beginPageMonitor() {
        mTitleView = mContentView.findViewById(R.id.tv_public_head_middle_name);
        mPbWebView = (PbWebView) mContentView.findViewById(R.id.pbwv_setting);
        mPbWebView.setVisibility(View.GONE);

        ImageView image = mContentView.findViewById(R.id.im_setting);
        image.setVisibility(View.VISIBLE);

        mTitleView.setText(R.string.IDS_LiCai);
        mTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void handleMessage(Message msg) {
    }

}
