/*
 * Hosts one PbTradeLoginFragment in the page's frame, switched into its other-login mode and, when
 * the caller passes LoginType, preset to that type. The fragment reports back through
 * PbOnTradeFragmentListener, and only its move to the trade guide matters here: that move ends the
 * page.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;

/**
 * Trade login opened from outside the trade tab (page 802005: adding an account from the account
 * switcher, trading from a quote page). Hosts PbTradeLoginFragment in quick-login mode; once the
 * login has gone through, the page closes and the caller shows the trade pages of the new account.
 */
public class PbTradeLoginOtherActivity extends PbBaseActivity implements PbOnTradeFragmentListener {

    private PbTradeLoginFragment loginFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 802005;
        setContentView(R.layout.pb_trade_login_other_activity);
        loginFragment = new PbTradeLoginFragment();
        loginFragment.setLoginOther(true);
        String loginType = getIntent().getStringExtra("LoginType");
        if (loginType != null) {
            loginFragment.setLoginType(loginType, true);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_trade_login_other, loginFragment, "PbTradeLoginFragment").commit();
    }

    /**
     * Left empty because the login fragment is already the page's only content, so there is
     * nothing to switch to.
     */
    @Override
    public void gotoLoginFragment() {
    }

    @Override
    public void gotoTradeGuideFragment(String loginType) {
        finish();
    }
}
