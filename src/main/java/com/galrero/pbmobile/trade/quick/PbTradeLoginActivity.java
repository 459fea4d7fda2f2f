/*
 * Shows PbTradeLoginFragment on its own screen. The intent's extras decide whether the fragment
 * gets a fixed login type and quick-trade mode before it is added, and the fragment's listener
 * callback closes the screen.
 */
package com.galrero.pbmobile.trade.quick;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;

/**
 * 快捷交易和云交易用的交易登录页：USE_LOGINTYPE 为 true 时登录类型固定为 LOGINTYPE。登录成功后关闭，
 * 回到发起的页面。
 */
public class PbTradeLoginActivity extends PbBaseActivity implements PbOnTradeFragmentListener {

    private PbTradeLoginFragment loginFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 802002;
        setContentView(R.layout.pb_trade_login_other_activity);
        loginFragment = new PbTradeLoginFragment();
        String loginType = getIntent().getStringExtra("LOGINTYPE");
        // Both extras are needed. With the flag but no type, or a type without the flag, the
        // fragment keeps its own login type and quick-trade stays off.
        if (getIntent().getBooleanExtra("USE_LOGINTYPE", false) && loginType != null) {
            loginFragment.setLoginType(loginType, true);
            loginFragment.setQuickTrade(true);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_trade_login_other, loginFragment, "PbTradeLoginFragment").commit();
    }

    @Override
    public void gotoLoginFragment() {
    }

    @Override
    public void gotoTradeGuideFragment(String loginType) {
        // Reaching the trade guide means login succeeded, so this screen closes instead of moving
        // on.
        finish();
    }
}
