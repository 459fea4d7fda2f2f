/*
 * Host callbacks that a trade fragment calls to swap to the login fragment or the trade guide
 * fragment.
 */
package com.galrero.pbmobile.home;

/** The trade tab's host: switches between the trade login and the trade guide fragments. */
public interface PbOnTradeFragmentListener {
    void gotoLoginFragment();

    void gotoTradeGuideFragment(String loginType);
}
