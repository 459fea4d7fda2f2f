/*
 * Overrides the page id and answers true to showUnderlying; among these detail pages, it is the
 * only one that turns that hook on.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * Detail page of a 期权 contract (page 801203); everything else is in PbBaseDetailFragment.
 */
public class PbQiQuanDetailFragment extends PbBaseDetailFragment {
    @Override
    protected int getPageId() {
        return 801203;
    }

    @Override
    protected boolean showUnderlying() {
        return true;
    }
}
