/*
 * Only the page id differs from PbBaseDetailFragment; all behaviour and flags are inherited.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * Detail page of a 现货 contract (page 801502); everything else is in PbBaseDetailFragment.
 */
public class PbXianHuoDetailFragment extends PbBaseDetailFragment {
    @Override
    protected int getPageId() {
        return 801502;
    }
}
