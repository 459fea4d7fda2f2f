/*
 * Reads the contract and chart type from the launching intent and builds a PbStockRecord for it.
 * It then adds one landscape fragment that owns the chart. The Back key and activity results are
 * passed to that fragment, so the fragment decides how the page closes.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.view.KeyEvent;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * Landscape chart page (801307): extras market, code, groupflag and viewtype (2 trend, 20 five
 * days, 3/4/5 day/week/month K, 6..13 minute K). It hosts PbQiHuoDetailLandscapeFragment, which
 * answers the view type it ends on when the page is left.
 */
public class PbLandscapeDetailActivity extends PbBaseActivity {
    private PbQiHuoDetailLandscapeFragment landscapeFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 801307;
        setContentView(R.layout.pb_hq_detail_landscape_activity);
        Intent intent = getIntent();
        // A missing market or groupflag defaults to 0, and a missing viewtype defaults to 2, the
        // trend view.
        short market = intent.getShortExtra("market", (short) 0);
        String code = intent.getStringExtra("code");
        short groupFlag = intent.getShortExtra("groupflag", (short) 0);
        int viewType = intent.getIntExtra("viewtype", 2);

        // The record starts empty and is filled from the quote cache only when a code was given;
        // market, group and code from the intent are then written over whatever that fetch filled
        // in.
        PbStockRecord record = new PbStockRecord();
        if (code != null) {
            PbHQDataManager.getInstance().getHQData(record, market, code, true);
        }
        record.MarketID = market;
        record.GroupFlag = groupFlag;
        if (code != null) {
            record.ContractID = code;
        }

        landscapeFragment = new PbQiHuoDetailLandscapeFragment();
        // The stock flag is the negation of isStockQH for this market and group pair.
        landscapeFragment.setIsStock(!PbDataTools.isStockQH(market, groupFlag));
        landscapeFragment.updateStockData(record, viewType);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.framelayout_landscape_detail, landscapeFragment, "landscape").commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever the fragment exists, so leaving the page always goes through
        // goBack rather than the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && landscapeFragment != null) {
            landscapeFragment.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the fragment as well, after the base class has handled it.
        if (landscapeFragment != null) {
            landscapeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
