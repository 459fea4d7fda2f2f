/*
 * Sets up the trade settings page and adds the securities trade settings fragment into its
 * container once; the findFragmentById check skips adding it when the fragment manager has already
 * restored one after recreation.
 */
package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.R;

/**
 * 交易设置（页面 805006）：承载各交易品种的设置页，现有证券交易设置 PbZQTradeSettingFragment。
 */
public class PbMyTradeSettingActivity extends PbSettingBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        initPage(R.layout.pb_my_trade_setting_activity, 805006, "交易设置");
        if (getSupportFragmentManager().findFragmentById(R.id.flayout_trade_setting) == null) {
            // The page is this activity's: the fragment registers the same page id and handler.
            PbZQTradeSettingFragment fragment = new PbZQTradeSettingFragment();
            fragment.setPagerId(805006);
            fragment.mBaseHandler = mHandler;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flayout_trade_setting, fragment)
                    .commit();
        }
    }
}
