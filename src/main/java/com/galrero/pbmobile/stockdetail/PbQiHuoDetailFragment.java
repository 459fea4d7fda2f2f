/*
 * Only the page id differs from PbBaseDetailFragment; all behaviour and flags are inherited.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * Detail page of a 期货 contract (page 801306); everything else is in PbBaseDetailFragment.
 */
public class PbQiHuoDetailFragment extends PbBaseDetailFragment {
    @Override
    protected int getPageId() {
        return 801306;
    }
}
