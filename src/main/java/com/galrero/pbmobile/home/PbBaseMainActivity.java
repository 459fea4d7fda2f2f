/*
 * Hosts the app's bottom-tab navigation and swaps one fragment at a time into the
 * flayout_content_main container. onPreCreated builds the shared static lists of quote page ids
 * and labels from the supported login types. Bottom-panel clicks, onResume and the "pageId" extra
 * of a launching or new intent set mCurrentPageID, which decides the fragment shown. Most
 * fragments are cached per page id in fragmentsMap, but the quote, trade-login and trade-guide
 * fragments are held in their own fields. Choosing a page also sets the refresh flag and pending
 * login type in PbJYDataManager, and CURRENT_PAGE is updated with the page id after navigation.
 * The activity also keeps registered horizontal scroll views in step and switches option quote
 * pages to full screen in landscape.
 */
package com.galrero.pbmobile.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.PbGuiJinShuFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbQiHuoQiQuanFragment;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.PbWoDeHangQingFragment;
import com.galrero.pbmobile.hq.PbXianHuoFragment;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbOnSelfFragmentListener;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.pbmobile.trade.PbTradeGuideFragment;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Acts as the callback target for the bottom menu panel and the quote, trade and self-stock
 * fragment listeners, so those components navigate through this activity rather than by
 * themselves.
 */
public class PbBaseMainActivity extends PbBaseActivity implements PbBottomMenuPanel.BottomPanelCallback, PbOnHQFragmentListener, PbOnTradeFragmentListener, PbOnSelfFragmentListener {
    private static final String TAG = "PbBaseMainActivity";
    /**
     * Navigator entries searched by findNavigatorItem in the default branch of onResume; null or
     * empty means no configured page can be resolved there.
     */
    protected ArrayList<PbMainNavigatorItem> mNavMenuList;
    protected FragmentManager mFragmentMgr;
    protected Context mContext;
    /**
     * Cache of fragments keyed by page id, filled lazily by getOrCreateFragment so revisiting a
     * tab reuses the same instance.
     */
    protected SparseArray<android.support.v4.app.Fragment> fragmentsMap;
    protected PbBottomMenuPanel mPbBottomMenuPanel;
    /**
     * The fragment most recently shown; null until the first switch, which makes switchFragment
     * only show the target instead of hiding a previous one.
     */
    protected android.support.v4.app.Fragment mCurrentFragment = null;
    protected PbTradeLoginFragment mTradeLoginFragment = null;
    protected PbTradeGuideFragment mTradeGuideFragment = null;
    /**
     * The quote-tab fragment, whose subclass depends on hqPageType; a new instance replaces it
     * whenever updatePageName is called.
     */
    protected PbHQBaseFragment mHQFragment = null;
    protected LinearLayout mllayout_bottompanel;
    protected int mCurrentPageID = 0;
    protected RelativeLayout mConnectStateLayout;
    /**
     * Quote page type (10, 11, 12, 13, 14, 15, 18 or 20 as produced in onPreCreated,
     * handleGotoPage or switchHQFragment); updatePageName and setGotoLoginTypeForHQ branch on it.
     */
    private int hqPageType = 0;
    protected ImageView mIv_status;
    protected int mDefaultItemIndex = 0;
    /**
     * Static, so it is shared by every instance of this activity; each navigation path copies
     * mCurrentPageID into it at its end.
     */
    public static int CURRENT_PAGE = 900001;

    @Override
    public void onPreCreated() {
        // The application context is kept rather than the activity, so holding it does not retain
        // this activity.
        mContext = getApplicationContext();
        ArrayList<PbLogintMarkets> loginTypes = PbGlobalData.getInstance().getSupportLoginType();
        // The id and label lists are static and outlive an activity instance, so they are emptied
        // on reuse; without the clear, ids from a previous creation would pile up.
        if(PbHQBaseFragment.sHQIds == null)
        {
            PbHQBaseFragment.sHQIds = new ArrayList<Integer>();
        }
        else
        {
            PbHQBaseFragment.sHQIds.clear();
        }
        if(PbHQBaseFragment.sHQitems == null)
        {
            PbHQBaseFragment.sHQitems = new ArrayList<String>();
        }
        else
        {
            PbHQBaseFragment.sHQitems.clear();
        }
        // Index 0 always holds id 15 and its label, so the sHQIds.get(0) read at the end of each
        // loop pass yields 15 whenever at least one login type exists; with no login types
        // hqPageType keeps its prior value.
        PbHQBaseFragment.sHQIds.add(0,15);
        PbHQBaseFragment.sHQitems.add(0,"我的行情");
        // Each supported login type appends one label and, when pageId ends positive, its id,
        // keeping labels and ids in parallel. For example, types "0" and "8" with a non-empty
        // futures-option market list give ids [15, 10, 11, 20].
        for (int i = 0; i < loginTypes.size(); i++) {
            PbLogintMarkets loginMarkets = loginTypes.get(i);
            int pageId = -1;
            // Types "0" and "5" share stock page 10; the contains check lets only the first of
            // them add it, and the continue skips the label for later ones.
            if ((loginMarkets.getSupportHQType().equalsIgnoreCase("0"))||(loginMarkets.getSupportHQType().equalsIgnoreCase("5"))){
                if(!PbHQBaseFragment.sHQIds.contains(10))
                {
                    pageId = 10;
                    PbHQBaseFragment.sHQitems.add("股票");
                }
                else
                {
                    continue;
                }
            } else if (loginMarkets.getSupportHQType().equalsIgnoreCase("6")) {
                pageId = 12;
                PbHQBaseFragment.sHQitems.add("股票期权");
            } else if(loginMarkets.getSupportHQType().equalsIgnoreCase("10")){
                PbHQBaseFragment.sHQitems.add("现货");
                pageId = 13;
            }else if(loginMarkets.getSupportHQType().equalsIgnoreCase("8")){
                PbHQBaseFragment.sHQitems.add("期货");
                pageId = 11;
            } else if(loginMarkets.getSupportHQType().equalsIgnoreCase("9")){
                pageId = 18;
                PbHQBaseFragment.sHQitems.add("外盘");
            }else if(loginMarkets.getSupportHQType().equalsIgnoreCase("10")){
                PbHQBaseFragment.sHQitems.add("现货");
                pageId = 13;
            } else if (loginMarkets.getSupportHQType().equalsIgnoreCase("7")) {
                pageId = 14;
                PbHQBaseFragment.sHQitems.add("贵金属");
            }

            if(pageId > 0)
            {
                PbHQBaseFragment.sHQIds.add(pageId);
                // A futures page (11) is followed directly by a futures-option page (20) only when
                // the main config lists futures-option quote markets.
                if(pageId == 11)
                {
                    if(PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0)
                    {
                        PbHQBaseFragment.sHQIds.add(20);
                        PbHQBaseFragment.sHQitems.add("期货期权");
                    }
                }
            }
            hqPageType = PbHQBaseFragment.sHQIds.get(0);
        }

        mFragmentMgr = getSupportFragmentManager();
        // The fragment cache starts empty for each activity instance, so pages are rebuilt after
        // the activity is recreated.
        fragmentsMap = new SparseArray<>();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getGotoPageInfo read the new extras instead of the
        // launch ones; it only updates page fields, and the fragment change is applied in
        // onResume, which Android calls after onNewIntent when the activity returns to the front.
        this.setIntent(intent);
        getGotoPageInfo();
    }

    /**
     * Returns the cached fragment for pagerId, or creates one with fragmentClass's no-argument
     * constructor and caches it. A null class with no cached entry, or a failed instantiation,
     * returns null; failures are only logged.
     */
    private android.support.v4.app.Fragment getOrCreateFragment(int pagerId, Class fragmentClass) {
        android.support.v4.app.Fragment f = fragmentsMap.get(pagerId);
        if (null != fragmentClass && f == null) {
            try {
                f = (android.support.v4.app.Fragment) fragmentClass.newInstance();
                fragmentsMap.put(pagerId, f);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
        return f;
    }

    @Override
    public void onConnectStateChanged(boolean isConnected) {
        // INVISIBLE rather than GONE keeps the banner's space in the layout, so content does not
        // shift when the connection state flips.
        if (null != mConnectStateLayout) {
            if (isConnected) {
                mConnectStateLayout.setVisibility(View.INVISIBLE);
            } else {
                mConnectStateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page id can change while the activity is away (for example via handleGotoPage), so
        // the checked bottom button is re-synced before the fragment for mCurrentPageID is shown
        // again.
        mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
        // Re-shows the fragment for the current page; when that fragment is already current,
        // switchFragment returns early on the equal class names, so resuming on the same tab adds
        // no transaction.
        switch (mCurrentPageID) {
            case 700001:
                PbHomeFragment homefragment = (PbHomeFragment) getOrCreateFragment(mCurrentPageID, PbHomeFragment.class);
                homefragment.setPagerId(mCurrentPageID);
                switchFragment(mCurrentFragment, homefragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();

                break;
            case 705001:
            case 805001:
                PbUserFragment userfragment = (PbUserFragment) getOrCreateFragment(mCurrentPageID, PbUserFragment.class);
                userfragment.setPagerId(mCurrentPageID);
                switchFragment(mCurrentFragment, userfragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();

                break;
            case 801000:
                // Created lazily from hqPageType; handleGotoPage may already have set it, and then
                // that instance is kept.
                if (mHQFragment == null) {
                    mHQFragment = updatePageName();
                }
                switchFragment(mCurrentFragment, mHQFragment, null);
                setGotoLoginTypeForHQ();
                // Set true on the quote tab; onBottomPanelClick reads it to choose the trade-login
                // fragment when the trade tab is opened next.
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                break;
            case 802000:
            case 902000:
                // Once a trade login flag is set, the guide fragment is shown when
                // mIsNeedLoginRefresh is true or no trade fragment is current; otherwise the
                // current trade fragment stays. Without a login, the login fragment is always shown.
                if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                        && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {

                    if (PbJYDataManager.getInstance().mIsNeedLoginRefresh
                            || !(mCurrentFragment instanceof PbTradeGuideFragment
                            || mCurrentFragment instanceof PbTradeLoginFragment)) {

                        if (mTradeGuideFragment == null) {
                            mTradeGuideFragment = new PbTradeGuideFragment();
                        }
                        // The login fragment is hidden and the guide shown in two separate
                        // transactions here instead of going through switchFragment.
                        if (mCurrentFragment instanceof PbTradeLoginFragment) {
                            hideFragment(mCurrentFragment);
                            showFragment(R.id.flayout_content_main, mTradeGuideFragment);
                        } else {
                            switchFragment(mCurrentFragment, mTradeGuideFragment, null);
                        }

                    }
                } else {
                    if (mTradeLoginFragment == null) {
                        mTradeLoginFragment = new PbTradeLoginFragment();
                    }

                    if (mCurrentFragment instanceof PbTradeGuideFragment) {
                        hideFragment(mCurrentFragment);
                        showFragment(R.id.flayout_content_main, mTradeLoginFragment);
                    } else {
                        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                    }

                }
                break;

            case 803000:
                PbSelfStockFragment selfStockFragment = (PbSelfStockFragment) getOrCreateFragment(mCurrentPageID, PbSelfStockFragment.class);
                switchFragment(mCurrentFragment, selfStockFragment, null);

                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                // The self-stock page stores "-1" as the pending login type, unlike most other
                // tabs which reset it.
                PbJYDataManager.getInstance().setGotoLoginType("-1");
                break;

            case 900001:
                PbHomeFragment stockHomefragment = (PbHomeFragment) getOrCreateFragment(mCurrentPageID, PbHomeFragment.class);
                stockHomefragment.setPagerId(mCurrentPageID);
                switchFragment(mCurrentFragment, stockHomefragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 906000:
                PbLicaiFragment licaiFragment = (PbLicaiFragment) getOrCreateFragment(mCurrentPageID, PbLicaiFragment.class);
                switchFragment(mCurrentFragment, licaiFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 907000:
                PbFaxianFragment faxianFragment = (PbFaxianFragment) getOrCreateFragment(mCurrentPageID, PbFaxianFragment.class);
                switchFragment(mCurrentFragment, faxianFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            // Pages not handled above are resolved through the navigator list and loaded by class
            // name; a missing class is only logged and leaves the previous fragment on screen.
            default:
                try {
                    PbMainNavigatorItem item = findNavigatorItem(mCurrentPageID);
                    if (null != item && null != item.mClassName) {
                        Class fragmentClass = Class.forName(item.mClassName);
                        android.support.v4.app.Fragment f = getOrCreateFragment(item.mPageId, fragmentClass);
                        if (f instanceof PbBaseFragment) {
                            ((PbBaseFragment) f).setPagerId(item.mPageId);
                        }
                        switchFragment(mCurrentFragment, f, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                        PbJYDataManager.getInstance().resetGotoLoginType();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs after every branch, including the default one when no item or class matched.
        CURRENT_PAGE = mCurrentPageID;
    }

    /**
     * Linear search returning the first entry with a matching page id, or null when the list is
     * null, empty or has no match.
     */
    private PbMainNavigatorItem findNavigatorItem(int pageId) {
        if (mNavMenuList != null && !mNavMenuList.isEmpty()) {
            for (PbMainNavigatorItem item : mNavMenuList) {
                if (item.mPageId == pageId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * bWDHQ selects whether the option fragment is the child passed in mChildFrag inside the
     * PbWoDeHangQingFragment container, or mHQFragment itself; each branch casts, so the matching
     * fragment type is required. Entering full screen hides the container title bar, the
     * fragment's head bar, the bottom panel and the status bar, then adjusts the main layout's
     * margins; leaving reverses each step.
     */
    private void setFullScreenQiQuan(boolean fullScreen, PbHQBaseFragment mChildFrag, boolean bWDHQ) {
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // OR adds the full-screen bit while keeping the other window flags already set.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            PbQiQuanFragment qiQuanFragment;
            if (bWDHQ) {
                ((PbWoDeHangQingFragment) mHQFragment).incl_head_titlebar.setVisibility(View.GONE);
                qiQuanFragment = (PbQiQuanFragment) mChildFrag;
                qiQuanFragment.setWDHQHead(false);
            } else {
                qiQuanFragment = (PbQiQuanFragment) mHQFragment;
                qiQuanFragment.setHeadBarVisbile(false);
            }
            qiQuanFragment.scrollListToCenter();

            mllayout_bottompanel.setVisibility(View.GONE);
            mSystemBarEngine.setStatusBarVisible(false);
            View v = findViewById(R.id.llayout_main);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            // The main layout's parent is expected to be a RelativeLayout, since its params are
            // cast to RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            float h = getResources().getDimension(R.dimen.pb_hq_mokuai5_height79);
            // Only inside the container is the main layout pulled up by a negative top margin
            // equal to the pb_hq_mokuai5_height79 dimension, so that much height moves above the
            // top edge.
            if (bWDHQ) {
                lp.setMargins(0, -(int) (h), 0, 0);
            }
            // The bottom margin drops to 0 here and is set back to the pb_public_head_height
            // dimension when leaving full screen.
            lp.bottomMargin = 0;
            v.setLayoutParams(lp);

        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // AND with the complement clears only the full-screen bit and leaves the other window
            // flags as they were.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            PbQiQuanFragment qiQuanFragment;
            if (bWDHQ) {
                ((PbWoDeHangQingFragment) mHQFragment).incl_head_titlebar.setVisibility(View.VISIBLE);
                qiQuanFragment = (PbQiQuanFragment) mChildFrag;
                qiQuanFragment.setWDHQHead(true);
            } else {
                qiQuanFragment = (PbQiQuanFragment) mHQFragment;
                qiQuanFragment.setHeadBarVisbile(true);
            }
            qiQuanFragment.resetPos();

            float titleHenght = getResources().getDimension(R.dimen.pb_public_head_height);
            View v = findViewById(R.id.llayout_main);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // Undoes the negative top margin set on entry, so this too applies only in the
            // container case.
            if (bWDHQ) {
                lp.setMargins(0, 0, 0, 0);
            }
            lp.bottomMargin = (int) (titleHenght);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            v.setLayoutParams(lp);
            mSystemBarEngine.setStatusBarVisible(true);

            mllayout_bottompanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same full-screen sequence as setFullScreenQiQuan, applied to the futures-option quote
     * fragment.
     */
    private void setFullScreenQiHuoQiQuan(boolean fullScreen, PbHQBaseFragment mChildFrag, boolean bWDHQ) {
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            PbQiHuoQiQuanFragment qhqqFragment;
            if (bWDHQ) {
                ((PbWoDeHangQingFragment) mHQFragment).incl_head_titlebar.setVisibility(View.GONE);
                qhqqFragment = (PbQiHuoQiQuanFragment) mChildFrag;
                qhqqFragment.setWDHQHead(false);
            } else {
                qhqqFragment = (PbQiHuoQiQuanFragment) mHQFragment;
                qhqqFragment.setHeadBarVisbile(false);
            }
            qhqqFragment.scrollListToCenter();

            mllayout_bottompanel.setVisibility(View.GONE);
            mSystemBarEngine.setStatusBarVisible(false);
            View v = findViewById(R.id.llayout_main);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            float h = getResources().getDimension(R.dimen.pb_hq_mokuai5_height79);
            if (bWDHQ) {
                lp.setMargins(0, -(int) (h), 0, 0);
            }
            lp.bottomMargin = 0;
            v.setLayoutParams(lp);

        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            PbQiHuoQiQuanFragment qhqqFragment;
            if (bWDHQ) {
                ((PbWoDeHangQingFragment) mHQFragment).incl_head_titlebar.setVisibility(View.VISIBLE);
                qhqqFragment = (PbQiHuoQiQuanFragment) mChildFrag;
                qhqqFragment.setWDHQHead(true);
            } else {
                qhqqFragment = (PbQiHuoQiQuanFragment) mHQFragment;
                qhqqFragment.setHeadBarVisbile(true);
            }
            // Unlike the stock-option version, leaving full screen here also re-centres the list
            // after resetPos.
            qhqqFragment.resetPos();
            qhqqFragment.scrollListToCenter();

            float titleHenght = getResources().getDimension(R.dimen.pb_public_head_height);
            View v = findViewById(R.id.llayout_main);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            if (bWDHQ) {
                lp.setMargins(0, 0, 0, 0);
            }
            lp.bottomMargin = (int) (titleHenght);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            v.setLayoutParams(lp);
            mSystemBarEngine.setStatusBarVisible(true);

            mllayout_bottompanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape puts option and futures-option quote pages into full screen and hides the
        // status icon; any other orientation restores them. Other quote fragment types only get
        // the status icon change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mIv_status != null) mIv_status.setVisibility(View.GONE);
            if (mHQFragment instanceof PbQiQuanFragment) {
                setFullScreenQiQuan(true, null, false);
            } else if (mHQFragment instanceof PbQiHuoQiQuanFragment) {
                setFullScreenQiHuoQiQuan(true, null, false);
            } else if (mHQFragment instanceof PbWoDeHangQingFragment) {
                PbWoDeHangQingFragment wdhqFragment = (PbWoDeHangQingFragment) mHQFragment;
                // With no current child in the container there is nothing to resize, so the method
                // returns before touching the container head.
                if (wdhqFragment == null || wdhqFragment.mCurrentChildFragment == null)
                    return;
                // The container head is switched to true in landscape and to false in portrait,
                // and the container's own child fragment is passed so the header of that child is
                // toggled.
                wdhqFragment.setWDHQHead(true);
                if (wdhqFragment.mCurrentChildFragment instanceof PbQiQuanFragment) {
                    setFullScreenQiQuan(true, wdhqFragment.mQQFrag, true);
                } else if (wdhqFragment.mCurrentChildFragment instanceof PbQiHuoQiQuanFragment) {
                    setFullScreenQiHuoQiQuan(true, wdhqFragment.mQHQQFrag, true);
                }
            }
        } else {
            if (mIv_status != null) mIv_status.setVisibility(View.VISIBLE);
            if (mHQFragment instanceof PbQiQuanFragment) {
                setFullScreenQiQuan(false, null, false);
            } else if (mHQFragment instanceof PbQiHuoQiQuanFragment) {
                setFullScreenQiHuoQiQuan(false, null, false);
            } else if (mHQFragment instanceof PbWoDeHangQingFragment) {
                PbWoDeHangQingFragment wdhqFragment = (PbWoDeHangQingFragment) mHQFragment;
                if (wdhqFragment == null || wdhqFragment.mCurrentChildFragment == null)
                    return;
                wdhqFragment.setWDHQHead(false);
                if (wdhqFragment.mCurrentChildFragment instanceof PbQiQuanFragment) {
                    setFullScreenQiQuan(false, wdhqFragment.mQQFrag, true);
                } else if (wdhqFragment.mCurrentChildFragment instanceof PbQiHuoQiQuanFragment) {
                    setFullScreenQiHuoQiQuan(false, wdhqFragment.mQHQQFrag, true);
                }
            }
        }
    }

    @Override
    public void onBottomPanelClick(PbMainNavigatorItem item) {
        PbLog.e(TAG, "onBottomPanelClick-" + item.mPageId);
        // A visitor without a token who taps a page that needs registration keeps the previous tab
        // checked, gets the register page, and stays on the current page.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            if (PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(item.mPageId), false)) {
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }
        }
        Intent intent;
        switch (item.mPageId) {
            case 600000:
                finish();
                break;
            // 600001 runs a UI command instead of switching tabs, so the previously checked button
            // is restored first.
            case 600001:
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
                PbMainNavigatorModel model = PbMainNavgatorManager.getInstance().getNavigatorModelByLevel(0);
                int pageId = -1;
                if (model != null) {
                    pageId = model.getDefaultItemPagerId();
                }
                intent = new Intent();
                // The level-0 navigator's default page id is passed under "pageId" only when
                // positive, the same key getGotoPageInfo reads.
                if (pageId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageId", pageId);
                    intent.putExtras(bundle);
                }
                PbUICommand uiCommand1 = new PbUICommand(600001, this, intent, true);
                PbUIManager.getInstance().execUICommand(uiCommand1);
                break;
            case 600002:
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
                intent = new Intent();
                PbUICommand uiCommand = new PbUICommand(600002, this, intent, false);
                PbUIManager.getInstance().execUICommand(uiCommand);
                break;
            case 700001:
            case 900001:
                PbLog.e(TAG, "PbUIPageDef.PBPAGE_ID_HOMEPAGE");
                mCurrentPageID = item.mPageId;

                PbHomeFragment homefragment = (PbHomeFragment) getOrCreateFragment(item.mPageId, PbHomeFragment.class);
                homefragment.setPagerId(item.mPageId);
                switchFragment(mCurrentFragment, homefragment, null);

                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 801000:
                mCurrentPageID = 801000;
                if (mHQFragment == null) {
                    mHQFragment = updatePageName();
                }
                switchFragment(mCurrentFragment, mHQFragment, null);
                setGotoLoginTypeForHQ();
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                break;

            case 802000:
            case 902000: {
                // Taps on the trade tab while already on 902000 are ignored, so the login or guide
                // fragment on screen is not replaced.
                if (mCurrentPageID != 902000) {
                    // Leaving the quote tab while it shows the PbWoDeHangQingFragment container
                    // (type 15) with the refresh flag set takes the pending login type from that
                    // container's current item.
                    if (hqPageType == 15
                            && PbJYDataManager.getInstance().mIsNeedLoginRefresh
                            && mCurrentPageID == 801000) {
                        setGotoLoginTypeFromHolding();
                    }
                    mCurrentPageID = item.mPageId;

                    // With the refresh flag set (it is set by the quote and self-stock tabs), the
                    // trade tab opens the login fragment even when a trade login exists; otherwise
                    // a logged-in trade session leads to the guide.
                    if (PbJYDataManager.getInstance().mIsNeedLoginRefresh
) {
                        if (mTradeLoginFragment == null) {
                            mTradeLoginFragment = new PbTradeLoginFragment();
                        }
                        switchFragment(mCurrentFragment, mTradeLoginFragment, null);

                    } else if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                            && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                        if (mTradeGuideFragment == null) {
                            mTradeGuideFragment = new PbTradeGuideFragment();
                        }
                        // As in onResume, leaving the login fragment for the guide uses separate
                        // hide and show transactions.
                        if (mCurrentFragment instanceof PbTradeLoginFragment) {
                            hideFragment(mCurrentFragment);
                            showFragment(R.id.flayout_content_main, mTradeGuideFragment);
                        } else {
                            switchFragment(mCurrentFragment, mTradeGuideFragment, null);
                        }

                    } else {
                        if (mTradeLoginFragment == null) {
                            mTradeLoginFragment = new PbTradeLoginFragment();
                        }

                        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                    }
                }
                break;
            }

            case 705001:
            case 805001:
                mCurrentPageID = item.mPageId;

                PbUserFragment userfragment = (PbUserFragment) getOrCreateFragment(item.mPageId, PbUserFragment.class);
                userfragment.setPagerId(item.mPageId);
                switchFragment(mCurrentFragment, userfragment, null);

                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 803000:
                PbLog.e(TAG, "PbUIPageDef.PBPAGE_ID_SELFSTOCK");
                mCurrentPageID = item.mPageId;
                PbSelfStockFragment selfStockFragment = (PbSelfStockFragment) getOrCreateFragment(item.mPageId, PbSelfStockFragment.class);
                switchFragment(mCurrentFragment, selfStockFragment, null);
                PbLog.e(TAG, "PbUIPageDef.PBPAGE_ID_SELFSTOCK turnToFragment");

                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                PbJYDataManager.getInstance().setGotoLoginType("-1");
                break;

            case 906000:
                mCurrentPageID = 906000;
                PbLicaiFragment licaiFragment = (PbLicaiFragment) getOrCreateFragment(item.mPageId, PbLicaiFragment.class);
                switchFragment(mCurrentFragment, licaiFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            case 907000:
                mCurrentPageID = 907000;
                PbFaxianFragment faxianFragment = (PbFaxianFragment) getOrCreateFragment(item.mPageId, PbFaxianFragment.class);
                switchFragment(mCurrentFragment, faxianFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            default:
                // The page id is stored before the class lookup, so a null class name or
                // ClassNotFoundException still changes mCurrentPageID while the old fragment stays
                // visible.
                mCurrentPageID = item.mPageId;
                try {
                    if (null != item.mClassName) {
                        Class fragmentClass = Class.forName(item.mClassName);
                        android.support.v4.app.Fragment f = getOrCreateFragment(item.mPageId, fragmentClass);
                        if (f instanceof PbBaseFragment) {
                            ((PbBaseFragment) f).setPagerId(item.mPageId);
                        }
                        switchFragment(mCurrentFragment, f, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                        PbJYDataManager.getInstance().resetGotoLoginType();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        CURRENT_PAGE = mCurrentPageID;
    }

    /**
     * Builds a new quote fragment for hqPageType on every call; nothing is cached, and unknown
     * types, including the initial 0, fall back to PbGuPiaoFragment.
     */
    private PbHQBaseFragment updatePageName() {
        PbHQBaseFragment pbBaseFragment = null;
        switch (hqPageType) {
            case 11:
                pbBaseFragment = new PbQiHuoFragment();
                break;
            case 20:
                pbBaseFragment = new PbQiHuoQiQuanFragment();
                break;
            case 12:
                pbBaseFragment = new PbQiQuanFragment();
                break;
            case 18:
                pbBaseFragment = new PbWaiPanFragment();
                break;
            case 14:
                pbBaseFragment = new PbGuiJinShuFragment();
                break;
            case 10:
                pbBaseFragment = new PbGuPiaoFragment();
                break;
            case 13:
                pbBaseFragment = new PbXianHuoFragment();
                break;
            case 15:
                pbBaseFragment = new PbWoDeHangQingFragment();
                break;
            default:
                pbBaseFragment = new PbGuPiaoFragment();
                break;
        }
        return pbBaseFragment;
    }

    @Override
    public void switchHQFragment(int pageNewType) {
        mCurrentPageID = 801000;
        if (hqPageType != pageNewType) {
            hqPageType = pageNewType;
            mHQFragment = updatePageName();
            switchFragment(mCurrentFragment, mHQFragment, null);
        }
        CURRENT_PAGE = mCurrentPageID;
        setGotoLoginTypeForHQ();
    }

    @Override
    public int getHQPage() {
        return hqPageType;
    }

    /**
     * Maps the quote page type back to the login-type string that onPreCreated mapped from; both
     * 11 and 20 give "8". Type 15 and unknown types leave the stored login type unchanged.
     */
    private void setGotoLoginTypeForHQ() {
        switch (hqPageType) {
            case 10:
                PbJYDataManager.getInstance().setGotoLoginType("0");
                break;
            case 11:
            case 20:
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;
            case 12:
                PbJYDataManager.getInstance().setGotoLoginType("6");
                break;
            case 18:
                PbJYDataManager.getInstance().setGotoLoginType("9");
                break;
            case 14:
                PbJYDataManager.getInstance().setGotoLoginType("7");
                break;
            case 13:
                PbJYDataManager.getInstance().setGotoLoginType("10");
                break;
            default:
                break;
        }
    }

    /**
     * Only applies when the quote fragment is the PbWoDeHangQingFragment container. Its current
     * item's hqType picks the login type, and "-2" is stored when there is no item or the hqType
     * is not listed below.
     */
    private void setGotoLoginTypeFromHolding() {
        if (mHQFragment == null || !(mHQFragment instanceof PbWoDeHangQingFragment)) {
            return;
        }

        PbMineHQModel curItem = ((PbWoDeHangQingFragment) mHQFragment).getCurrentItem();
        String loginType = "-2";
        if (curItem == null) {
            PbJYDataManager.getInstance().setGotoLoginType(loginType);
            return;
        }

        switch (curItem.hqType) {
            case 0:
                loginType = "0";
                break;
            case 2:
                loginType = "6";
                break;
            case 3:
                loginType = "9";
                break;
            // hqType 1 and 7 both map to "8".
            case 1:
                loginType = "8";
                break;
            case 4:
                loginType = "10";
                break;
            case 5:
                loginType = "7";
                break;
            case 7:
                loginType = "8";
                break;
            default:
                break;
        }

        PbJYDataManager.getInstance().setGotoLoginType(loginType);
    }

    @Override
    public void gotoLoginFragment() {
        // Setting 902000 makes later trade-tab clicks a no-op through the guard in
        // onBottomPanelClick.
        mCurrentPageID = 902000;
        CURRENT_PAGE = mCurrentPageID;
        if (mTradeLoginFragment == null) {
            mTradeLoginFragment = new PbTradeLoginFragment();
        }
        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
        // The guide is hidden by its tag as well, so it does not stay visible when it was shown
        // without being mCurrentFragment; hideFragment ignores a null guide.
        hideFragment(mTradeGuideFragment);
    }

    @Override
    public void gotoTradeGuideFragment(String loginType) {
        mCurrentPageID = 902000;
        CURRENT_PAGE = mCurrentPageID;
        if (mTradeGuideFragment == null) {
            mTradeGuideFragment = new PbTradeGuideFragment();
        }
        mTradeGuideFragment.setLoginType(null);
        switchFragment(mCurrentFragment, mTradeGuideFragment, null);
        // Likewise hides the login fragment by its tag after the guide is shown.
        hideFragment(mTradeLoginFragment);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every registered row follows the scrolled one, except the view being touched, which
        // already holds that offset.
        for (PbCHScrollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
        // Self-stock rows are mirrored only while the self-stock page is current.
        if (mCurrentPageID == 803000) {
            for (PbCHScrollView scrollView : mSelfHScollViews) {
                if (mTouchView != scrollView) {
                    scrollView.smoothScrollTo(l, t);
                }
            }
        }
    }

    @Override
    public void resetToPos() {
        for (PbCHScrollView scrollView : mHScrollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void clearHScrollView() {
        // The list is created on first use, so callers may clear before anything was added.
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.clear();
    }

    @Override
    public void addHScrollView(PbCHScrollView hScrollView) {
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.add(hScrollView);
    }

    @Override
    public void addHViews(final PbCHScrollView hScrollView, ListView listView) {
        // A newly added row adopts the current offset of the first registered row. The scroll is
        // posted to the list so it runs on a later message, after the row can lay out; for
        // example, a first row at scrollX 120 makes the new row scroll to (120, 0). When the
        // offset is non-zero and listView is null, the row is not registered.
        if (!mHScrollViews.isEmpty()) {
            final int scrollX = mHScrollViews.get(0).getScrollX();
            if (scrollX != 0) {
                if (listView == null) {
                    return;
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mHScrollViews.add(hScrollView);
    }

    protected void getGotoPageInfo() {
        // Bundle.getInt returns 0 when "pageId" is absent, which matches no case in handleGotoPage
        // and leaves the page unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handleGotoPage( bundle.getInt("pageId") );
        }
    }

    /**
     * Maps an external page id to a tab id. Quote ids also set hqPageType and create mHQFragment
     * right away, so onResume's null check keeps that instance; for example, 801310 gives page
     * 801000, type 20 and a PbQiHuoQiQuanFragment.
     */
    private void handleGotoPage(int pageID) {
        switch (pageID) {
            case 801101:
            case 801111:
            case 801112:
            case 801113:
                mCurrentPageID = 801000;
                hqPageType = 10;
                mHQFragment = updatePageName();
                break;
            case 801000:
            case 801301:
            case 801302:
            case 801303:
            case 801304:
            case 801305:
            case 801308:
                mCurrentPageID = 801000;
                hqPageType = 11;
                mHQFragment = updatePageName();
                break;
            case 801200:
                mCurrentPageID = 801000;
                hqPageType = 12;
                mHQFragment = updatePageName();
                break;
            case 801310:
                mCurrentPageID = 801000;
                hqPageType = 20;
                mHQFragment = updatePageName();
                break;
            case 801400:
                mCurrentPageID = 801000;
                hqPageType = 13;
                mHQFragment = updatePageName();
                break;
            case 801500:
                mCurrentPageID = 801000;
                hqPageType = 14;
                mHQFragment = updatePageName();
                break;
            case 801700:
                mCurrentPageID = 801000;
                hqPageType = 18;
                mHQFragment = updatePageName();
                break;
            case 802002:
            case 902000:
                mCurrentPageID = 902000;
                break;
            // Trade ids tied to a login type switch fragments immediately through dealWithJyPage
            // instead of waiting for onResume.
            case 802100:
                dealWithJyPage("0");
                break;
            case 802200:
                dealWithJyPage("6");
                break;
            case 802300:
                dealWithJyPage("8");
                break;
            case 802500:
                dealWithJyPage("5");
                break;
            case 802600:
                dealWithJyPage("7");
                break;
            case 802700:
                dealWithJyPage("10");
                break;
            case 803000:
                mCurrentPageID = 803000;
                break;
            case 805001:
                mCurrentPageID = 805001;
                break;
            case 900001:
                mCurrentPageID = 900001;
                break;
            case 906000:
                mCurrentPageID = 906000;
                break;
            default:
                break;
        }
        CURRENT_PAGE = mCurrentPageID;
    }


    /**
     * When users are already logged in for loginType, the last one in the list becomes the current
     * cid and the guide is shown; otherwise the login fragment is configured with loginType and
     * shown. Both paths set the page to 902000.
     */
    public void dealWithJyPage(String loginType) {
        ArrayList<PbUser> arrayUsers = PbJYDataManager.getInstance()
                .getAlreadyLoginUserArrayFromLoginType(loginType);
        if (arrayUsers != null && arrayUsers.size() > 0) {
            PbUser user = arrayUsers.get(arrayUsers.size() - 1);
            PbJYDataManager.getInstance().setCurrentCid(user.getCid());
            if (mTradeGuideFragment != null) {
                mTradeGuideFragment.updateAllView();
            }
            gotoTradeGuideFragment(loginType);
        } else {
            if (mTradeLoginFragment == null) {
                mTradeLoginFragment = new PbTradeLoginFragment();
            }
            mTradeLoginFragment.setLoginTypeFromHome(loginType, true);
            gotoLoginFragment();
        }
    }

    @Override
    public void clearSelfHScrollView() {
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<PbCHScrollView>();
        }
        mSelfHScollViews.clear();
    }

    @Override
    public void addSelfHScrollView(PbCHScrollView hScrollView) {
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<PbCHScrollView>();
        }
        mSelfHScollViews.add(hScrollView);
    }

    @Override
    public void addSelfHViews(final PbCHScrollView hScrollView, ListView listView) {
        if (!mSelfHScollViews.isEmpty()) {
            final int scrollX = mSelfHScollViews.get(0).getScrollX();
            if (scrollX != 0) {
                if (listView == null) {
                    return;
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mSelfHScollViews.add(hScrollView);
    }

    @Override
    public void resetToPosSelf() {
        for (PbCHScrollView scrollView : mSelfHScollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Fragments are tagged with their class name. A null source only shows the target; equal class
     * names return without any change, so mCurrentFragment is not updated in that case.
     */
    private void switchFragment(android.support.v4.app.Fragment fromFragment,
                                android.support.v4.app.Fragment toFragment, Bundle bundle) {
        if (null == fromFragment) {
            showFragment(R.id.flayout_content_main, toFragment);
            mCurrentFragment = toFragment;
            PbLog.e(TAG, "mCurrentFragment = toFragment");
        } else {
            if (mFragmentMgr == null) {
                mFragmentMgr = getSupportFragmentManager();
            }
            String fromTag = fromFragment.getClass().getName();
            String toTag = toFragment.getClass().getName();
            PbLog.e(TAG, "fromTag：" + fromTag);
            PbLog.e(TAG, "toTag：" + toTag);
            if (fromTag.equalsIgnoreCase(toTag)) {
                PbLog.e(TAG, "fromTag.equalsIgnoreCase：" + fromTag);
                return;
            }
            // Extra arguments are merged into the target's existing arguments bundle rather than
            // replacing it.
            if (bundle != null && !bundle.isEmpty()) {
                toFragment.getArguments().putAll(bundle);
            }

            FragmentTransaction transaction = mFragmentMgr.beginTransaction();

            try {
                // Flushing pending transactions first makes isAdded and findFragmentByTag reflect
                // earlier commits; any exception from the flush is ignored.
                mFragmentMgr.executePendingTransactions();
            } catch (Exception e) {

            }

            // A fragment already registered under the same class-name tag, such as an older quote
            // instance left after switchHQFragment, is removed before the new one is added, so
            // later tag lookups find the new instance.
            if (!toFragment.isAdded()) {
                android.support.v4.app.Fragment findFragment = mFragmentMgr.findFragmentByTag(toTag);
                if (null != findFragment) {
                    transaction.remove(findFragment);
                }
                transaction.hide(fromFragment).add(R.id.flayout_content_main, toFragment, toTag);
            } else {
                transaction.hide(fromFragment).show(toFragment);
            }

            // Recorded before commit; commit is asynchronous, so the transaction may not have run
            // yet when this returns.
            mCurrentFragment = toFragment;
            transaction.commit();
        }
    }

    /**
     * Shows or adds the target without hiding anything else, so callers hide the previous fragment
     * themselves, as onResume and onBottomPanelClick do.
     */
    private void showFragment(int containerId, android.support.v4.app.Fragment toFragment) {
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String toTag = toFragment.getClass().getName();

        FragmentTransaction transaction = mFragmentMgr.beginTransaction();
        if (toFragment.isAdded()) {
            transaction.show(toFragment);
        } else {
            transaction.add(containerId, toFragment, toTag);
        }
        mCurrentFragment = toFragment;
        transaction.commit();
    }

    private void hideFragment(android.support.v4.app.Fragment fromFragment) {
        if (null == fromFragment) {
            return;
        }
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String fromTag = fromFragment.getClass().getName();
        FragmentTransaction transaction = mFragmentMgr.beginTransaction();
        // Looked up by class-name tag rather than by reference, so this hides whichever instance
        // is registered under that tag, not necessarily the object passed in.
        android.support.v4.app.Fragment findFragment = mFragmentMgr.findFragmentByTag(fromTag);
        if (null != findFragment) {
            transaction.hide(findFragment);
        }
        transaction.commit();
    }

    /**
     * Delegates to the bottom panel; mPbBottomMenuPanel must be set before this call.
     */
    public void updateBottomMenuDefaultBackgroundColor() {
        mPbBottomMenuPanel.updateBackgroundColor();
    }

    public void setBottomMenuBgColor(int color) {
        mPbBottomMenuPanel.setBackgroundColor(color);
    }
}
