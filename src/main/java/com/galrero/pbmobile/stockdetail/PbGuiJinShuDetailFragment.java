/*
 * Only the page-id hook of PbBaseDetailFragment is overridden; every other hook keeps its
 * inherited answer.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * Detail page of a 贵金属 contract (page 801702); everything else is in PbBaseDetailFragment.
 */
public class PbGuiJinShuDetailFragment extends PbBaseDetailFragment {
    @Override
    protected int getPageId() {
        return 801702;
    }
}
