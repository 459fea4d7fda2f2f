/*
 * Hides open interest like the 个股 page and differs from it only in the page id.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * Detail page of a 指数 contract (page 801402); everything else is in PbBaseDetailFragment.
 */
public class PbZhiShuDetailFragment extends PbBaseDetailFragment {
    @Override
    protected int getPageId() {
        return 801402;
    }

    @Override
    protected boolean showOpenInterest() {
        return false;
    }
}
