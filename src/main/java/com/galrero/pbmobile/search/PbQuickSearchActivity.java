/*
 * Reuses the whole search page. It changes only the page id, hides the watchlist button, and
 * replaces the row tap with returning the chosen contract through setResult.
 */
package com.galrero.pbmobile.search;

import android.content.Intent;
import android.os.Bundle;

import com.galrero.hqunit.PbNameTableItem;

/**
 * Quick contract search of the trade pages (page 802313): the same search, but a row tap hands the
 * contract back to the caller (result RESULT_OK with extras "market", "code", "name",
 * "groupflag") and closes the page.
 */
public class PbQuickSearchActivity extends PbStockSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which assigns 801003, so this id is the one that stays.
        mPagerId = 802313;
    }

    @Override
    protected boolean showSelfStockButton() {
        return false;
    }

    @Override
    protected void onResultClick(int position) {
        // Row positions index mResults directly, the same list the shared adapter draws from.
        PbNameTableItem item = mResults.get(position);
        Intent data = new Intent();
        data.putExtra("market", item.MarketID);
        data.putExtra("code", item.ContractID);
        data.putExtra("name", item.ContractName);
        data.putExtra("groupflag", item.GroupFlag);
        setResult(RESULT_OK, data);
        finish();
    }
}
