/*
 * Overrides two hooks of PbBaseDetailFragment: the page id, and false for showOpenInterest. The 指数
 * page answers the same way.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * Detail page of a 个股 contract (page 801001); everything else is in PbBaseDetailFragment.
 */
public class PbGeGuDetailFragment extends PbBaseDetailFragment {
    @Override
    protected int getPageId() {
        return 801001;
    }

    @Override
    protected boolean showOpenInterest() {
        return false;
    }
}
