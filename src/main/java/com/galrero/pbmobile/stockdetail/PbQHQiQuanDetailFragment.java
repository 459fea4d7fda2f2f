/*
 * Only the page-id hook of PbBaseDetailFragment is overridden, so every other flag keeps its base
 * answer.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * Detail page of a 期货期权 contract (page 801313); everything else is in PbBaseDetailFragment.
 */
public class PbQHQiQuanDetailFragment extends PbBaseDetailFragment {
    @Override
    protected int getPageId() {
        return 801313;
    }
}
