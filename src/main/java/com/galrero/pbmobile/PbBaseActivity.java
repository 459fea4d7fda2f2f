/*
 * Gives the app's FragmentActivity pages a common base that hooks each page into shared app-wide
 * services across its lifecycle and offers helpers that subclasses call. In onCreate it creates
 * the status-bar engine unless the window is fullscreen, colors the status bar, runs the
 * onPreCreated hook, registers a connectivity receiver with this page as listener, adds the page
 * to PbActivityStack and then runs onSuccessfulCreate. onResume hands mBaseHandler to this page's
 * PbUIListener (looked up by mPagerId) and to several managers, and onPause takes it back from
 * most of them. Trade push messages go through processPopWindow and getEntrustText into one
 * reusable popup at the top of the screen, which closes itself after four seconds; mPopupWindow,
 * mPopMsgView and mPopHandler hold its shared state. Other helpers switch fragments, cancel an HQ
 * subscription and open a third-party app or offer to download it.
 */
package com.galrero.pbmobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbOneStockMarketDetailActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class PbBaseActivity extends FragmentActivity implements PbBroadCastReceiver.NetworkConnectListener {

    private static final String TAG = "BaseActivity";

    protected int mOwner = -1;
    protected int mReceiver = -1;
    /**
     * Key under which onResume registers this page as top with PbUIManager and fetches its
     * PbUIListener; it stays at the int default 0 unless a subclass assigns it.
     */
    protected int mPagerId;

    /**
     * Created in onCreate only when the window is not fullscreen, so every use of it in this class
     * is null-guarded.
     */
    protected PbSystemBarEngine mSystemBarEngine;

    public PbCHScrollView mTouchView;

    /**
     * Passed to the UI listener and the managers in onResume; it stays null unless a subclass
     * assigns a handler, and a null is passed along as it is.
     */
    protected Handler mBaseHandler = null;
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();
    protected List<PbCHScrollView> mSelfHScollViews = new ArrayList<PbCHScrollView>();

    /**
     * One popup is reused across pushes: while it is showing, a new message only replaces its text
     * and restarts the timer.
     */
    private PopupWindow mPopupWindow;
    /**
     * Runs the four-second auto-dismiss; it is created lazily by the first popup and its queue is
     * cleared in onDestroy.
     */
    private Handler mPopHandler;

    /**
     * 百度监测用
     */
    private String mPageName;

    /**
     * Fetched lazily from getSupportFragmentManager by whichever fragment helper runs first.
     */
    private FragmentManager mFragmentManager = null;
    /**
     * The fragment most recently shown as the bottom one by turnToFragment or showFragment.
     */
    protected Fragment mCurrentFragment = null;

    TextView mPopMsgView;
    ImageView mPopCloseView;

    /**
     * Registered in onCreate; onDestroy unregisters it and sets it to null, so the unregister step
     * runs only once.
     */
    PbBroadCastReceiver mNetworkReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A page that sets FLAG_FULLSCREEN before calling super.onCreate gets no engine, so
        // status-bar coloring and the content offset do nothing for it.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            mSystemBarEngine = new PbSystemBarEngine(this);
        }

        // Colors the status bar before either subclass hook runs; this only has an effect when the
        // engine was created just above.
        initStatusBarColors();
        onPreCreated();

        /** register receiver */
        IntentFilter mFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes reach this page through onConnectStateChanged once the listener is
        // attached.
        mNetworkReceiver = new PbBroadCastReceiver();
        registerReceiver(mNetworkReceiver, mFilter);
        mNetworkReceiver.setNetworkConnectListener(this);

        // Recording the page here lets onAppRestore finish every page and lets
        // processPushNoticeDialog find the page on top.
        PbActivityStack.getInstance().addActivity(this);

        // Last step of onCreate; the base version only calls registerXg, so an override should
        // call super to keep that call.
        onSuccessfulCreate(savedInstanceState);

    }

    protected void initStatusBarColors(){
        setStatusBarColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
    }

    public void onPreCreated(){}

    /**
     * The status bar is translucent (setStatusBarColor): the content starts below it, except on a
     * fullscreen page or a page that keeps its own occupant view there.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Checked on every content change, so a page that swaps its layout is evaluated again each
        // time.
        if (mSystemBarEngine != null && findViewById(R.id.iv_status_occupant) == null) {
            mSystemBarEngine.setContentBelowStatusBar();
        }
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called on connectivity changes by the receiver registered in onCreate; it is empty here, so
     * a page reacts only if it overrides it.
     */
    @Override
    public void onConnectStateChanged(boolean state) {
    }

    /**
     * Final with an empty body, so no subclass can override it and super.onSaveInstanceState is
     * not called from here.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Every page held in PbActivityStack is finished before the startup page starts; this page
     * then calls finish, which also removes it from the stack.
     */
    public void onAppRestore() {
        PbActivityStack.getInstance().finishAllActivity();
        Intent intent = new Intent(this, PbStartupActivity.class);
        // 清空Activity栈后重新启动
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void onSuccessfulCreate(Bundle savedInstanceState) {
        PbYTZSystemParamManager.getInstance().registerXg();
    }

    /**
     * Unchecked cast: the type the caller assigns the result to decides T, so a wrong type fails
     * with ClassCastException at that assignment.
     */
    public <T> T findViewByIdAutoCast(int resId) {
        return (T) findViewById(resId);
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {}

    @Override
    public void finish() {
        // finish removes the page with remove, while onDestroy calls removeActivity; a page that
        // finishes itself goes through both.
        PbActivityStack.getInstance().remove(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed and only logged; a short press and every other
        // key get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.isLongPress()) {
                PbLog.i(TAG, "menu long press");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume and reported as the start of a monitored page; onPause
        // reports the end under the same stored name.
        updatePageName();
        // The page first claims the top slot under mPagerId and then gets that id's listener, so
        // UI callbacks are sent to the page now in front.
        PbUIManager.getInstance().registerTop(mPagerId);
        mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (mUIListener != null) {
            mUIListener.regHandler(mBaseHandler);
        }
        // Each of these managers now posts to this page's handler; onPause resets them to null,
        // except PbJYDataManager, which keeps the handler of the last resumed page.
        PbUpgradeManager.getInstance().setUIHandler(mBaseHandler);
        PbRegisterManager.getInstance().setUIHandler(mBaseHandler);
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
        PbQualerexManager.getInstance().setUIHandler(mBaseHandler, this);
        PbFingerPrintManager.getInstance().setUIHandler(mBaseHandler, this);
    }

    /**
     * Reattaches the handler to the listener fetched in the last onResume or onPause without going
     * through a full resume.
     */
    public void regHandler() {
        if (mUIListener != null) {
            mUIListener.regHandler(mBaseHandler);
        }
    }

    /**
     * Detaches by registering a null handler on that same listener, while onPause calls
     * unRegHandler on it instead.
     */
    public void unRegHandler() {
        if (mUIListener != null) {
            mUIListener.regHandler(null);
        }
    }

    /**
     * The page name falls back to the class name when no title view is found. The two market
     * detail pages read their title from tv_llayout_middle_up and every other page reads
     * tv_public_head_middle_name, so a page whose header shows a title reports that text.
     */
    private void updatePageName() {
        mPageName = getClass().getName();
        TextView textView = null;
        if (this instanceof PbMarketDetailActivity || this instanceof PbOneStockMarketDetailActivity) {
            textView = (TextView) findViewById(R.id.tv_llayout_middle_up);
        } else {
            textView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        }
        if (textView != null) {
            mPageName = textView.getText().toString();
        }
        PbBaiduMonitor.switchMonitorPage(true, this, mPageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the monitored page under the name stored in onResume, so start and end pair up even
        // if the title text changed in between.
        PbBaiduMonitor.switchMonitorPage(false, this, mPageName);
        // The listener is fetched again here instead of reusing the field, so the handler is
        // detached from whichever listener now answers for mPagerId.
        mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (mUIListener != null) {
            mUIListener.unRegHandler();
        }
        PbUpgradeManager.getInstance().setUIHandler(null);
        PbRegisterManager.getInstance().setUIHandler(null);
        PbQualerexManager.getInstance().setUIHandler(null, null);
        PbFingerPrintManager.getInstance().setUIHandler(null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The null check together with the reset keeps unregisterReceiver from running twice for
        // the same receiver.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
        PbActivityStack.getInstance().removeActivity(this);
        // The popup is dismissed and its pending auto-dismiss callbacks are dropped before the
        // page goes away, so no delayed dismiss runs for a destroyed page.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mPopHandler != null) {
            mPopHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The suitability flow opens its risk test page for a result from whichever page is on top.
        PbEligibilityManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 取消订阅
     *
     * @param marketId     市场代码
     * @param stockCode    证券代码
     * @param pushFlag     订阅类型
     * @param polishMethod 复权方式
     * @return
     */
    protected int pauseHQSubscribe(int marketId, int stockCode, int pushFlag, String polishMethod) {
        // Looks up the HQ module through the platform controller. The method returns -1 when no
        // module is found; otherwise it returns whatever HQUnSubscribe returns.
        PbModuleObject moudleObj = new PbModuleObject();
        if (moudleObj.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moudleObj);
        }
        if (moudleObj.mModuleObj == null) {
            return -1;
        }
        PbHQService hqService = (PbHQService) moudleObj.mModuleObj;
        return hqService.HQUnSubscribe(marketId, stockCode, pushFlag, polishMethod);
    }

    private PbUIListener mUIListener;

    public void addHViews(final PbCHScrollView scrollView) {
    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    public void setStatusBarColor(int color) {
        // Does nothing on fullscreen pages, since onCreate made no engine for them.
        if (mSystemBarEngine != null) {
            mSystemBarEngine.setStatusBarTintColor(color);
        }
    }

    /**
     * @param target         需要展示的Fragment
     * @param fragmentBottom 作为底部的Fragment
     * @param layoutMiddle   Fragment作为底部时，展示在屏幕中间的Fragment
     * @param bundle         Fragment之间通讯
     */
    protected void turnToFragment(Fragment target, Fragment fragmentBottom, int layoutMiddle, Bundle bundle) {
        // With no target, fragmentBottom is simply added or shown through showFragment, and bundle
        // is ignored.
        if (target == null) {
            showFragment(layoutMiddle, fragmentBottom);
            mCurrentFragment = fragmentBottom;
            return;
        }
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        // Fragments are tagged by class name. When target and fragmentBottom have the same class
        // the method returns at once and leaves mCurrentFragment unchanged.
        String targetTag = target.getClass().getName();
        String StockDetailFragmentTag = fragmentBottom.getClass().getName();
        if (targetTag.equalsIgnoreCase(StockDetailFragmentTag)) {
            return;
        }
        // Extra arguments are merged into fragmentBottom's existing arguments, so fragmentBottom
        // must already have an arguments bundle set.
        if (bundle != null && !bundle.isEmpty()) {
            fragmentBottom.getArguments().putAll(bundle);
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);

        // Pending transactions run first so that isAdded below reflects earlier commits that had
        // not yet been executed.
        mFragmentManager.executePendingTransactions();
        // target is hidden, not removed, so it keeps its state and can be shown again;
        // fragmentBottom is added under its class-name tag the first time and only shown on later
        // calls.
        if (!fragmentBottom.isAdded()) {
            fragmentTransaction.hide(target).add(layoutMiddle, fragmentBottom, StockDetailFragmentTag);
        } else {
            fragmentTransaction.hide(target).show(fragmentBottom);
        }
        mCurrentFragment = fragmentBottom;
        // commit is asynchronous, so the screen changes after the current message finishes, while
        // mCurrentFragment is already updated.
        fragmentTransaction.commit();
    }

    /**
     * 显示Fragment，作为底部的Fragment
     */
    private void showFragment(int layoutMiddle, Fragment fragment) {
        // Unlike turnToFragment, this hides nothing and sets no animation; it adds the fragment
        // the first time and shows it on later calls.
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        String StockDetailFragmentTag = fragment.getClass().getName();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.add(layoutMiddle, fragment, StockDetailFragmentTag);
        } else {
            fragmentTransaction.show(fragment);
        }
        mCurrentFragment = fragment;
        fragmentTransaction.commit();
    }

    /**
     * 获取委托推送的文字内容
     *
     * @param entrust
     * @return
     */
    private String getEntrustText(JSONObject entrust) {
        // Builds one line of text: the status name, then in parentheses the instrument name, the
        // price for ordinary orders, the order type with its quantity, and the entrust number.
        String entrustCode = entrust.getAsString("63");
        String entrustId = entrust.getAsString("65");
        //156	委托状态
        String entrustStatus = entrust.getAsString("156");
        String wtzt = PbViewTools.getWtztName(entrustStatus);
        //54	市场代码
        String tradeMarket = entrust.getAsString("54");
        StringBuffer outHQMarket = new StringBuffer();
        StringBuffer outHQcode = new StringBuffer();
        // Maps the trade market and code to an HQ market and code; the returned market number is
        // used for the name-table lookup, and the code is written into outHQcode.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, entrustCode, outHQMarket, outHQcode);
        //64	证券名称
        String entrustName = entrust.getAsString("64");
        // A code produced by the mapping replaces the name taken from field 64; field 63 is the
        // last fallback when both are empty.
        if (outHQcode != null && !outHQcode.toString().isEmpty()) {
            entrustName = outHQcode.toString();
        }
        if (entrustName == null || entrustName.isEmpty()) {
            entrustName = entrust.getAsString("63");
        }
        //129	委托价格
        String entrustPrice = entrust.getAsString("129");
        entrustPrice = PbSTD.subZeroAndDot(entrustPrice);
        //40	委托价格类型
        String entrustPriceType = entrust.getAsString("40");
        PbNameTable nTQReferTable = null;
        boolean isQH = false;
        nTQReferTable = PbHQDataManager.getInstance().getNameTable((short) hqMarket);
        if (nTQReferTable != null) {
            PbNameTableItem nameItem = new PbNameTableItem();
            int HQMarketNo = hqMarket;
            // The item is looked up under the market number returned by the mapping and the HQ
            // code written into outHQcode. If no name table exists for that market,
            // isQH stays false.
            nTQReferTable.getItemData(nameItem, HQMarketNo, outHQcode.toString());
            // isQH becomes true when the item falls into either group tested here, and it then
            // decides which price-type field is read.
            if (nameItem != null && (PbDataTools.isStockQH(nameItem.MarketID, nameItem.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(nameItem.MarketID, nameItem.GroupFlag))) {
                isQH = true;
            }
        }
        if (isQH) {
            // For those instruments, a field-40 value of "1" turns the price into 市价; any other
            // value keeps the trimmed price from field 129.
            if (entrustPriceType != null && entrustPriceType.equalsIgnoreCase(String.valueOf('1'))) {
                entrustPrice = "市价";
            }
        } else {
            // 127	委托价格类型，首字符非'0'即为市价
            String priceType = entrust.getAsString("127");
            if (priceType != null && !("").equals(priceType)) {
                byte[] pricetypelist = priceType.getBytes();
                if (pricetypelist.length > 0) {
                    byte priceTypeChar = priceType.getBytes()[0];
                    // Both the character '0' and a zero byte keep the numeric price, so "0" leaves
                    // the price unchanged while "1" gives 市价.
                    if (priceTypeChar != '0' && priceTypeChar != 0) {
                        entrustPrice = "市价";
                    }
                }
            }
        }
        //112	委托买卖方向
        float buysell = PbSTD.StringToValue(entrust.getAsString("112"));
        // Only a value of 0 counts as buy; every other value is treated as sell.
        boolean isBuy = buysell == 0 ? true : false;
        //117 开平标志
        boolean isOpen = false;
        float openClose = PbSTD.StringToValue(entrust.getAsString("117"));
        // Likewise only 0 counts as open; the values 1 and 2 select among the closing labels
        // below.
        if (openClose == 0) {
            isOpen = true;
        }
        // Field 261 selects the exercise labels when it is 1 or 2 and the order is not an open;
        // field 130 is truncated to an int before it is shown as the quantity.
        float actionType = PbSTD.StringToValue(entrust.getAsString("261"));
        int entrustAmount = (int) PbSTD.StringToValue(entrust.getAsString("130"));
        String mountStr = String.valueOf(entrustAmount);
        String entrustOrderType = "";
        // Branches are tried in order. A value of 1 gives 行权, or 放弃自动行权 when the quantity is 0,
        // and a value of 2 gives 放弃行权. Otherwise direction and open/close pick one of 买开, 买平,
        // 买入平今, 卖开, 卖平 or 卖出平今; for example, a buy with field 117 equal to 2 yields 买入平今.
        if (actionType == 1 && isOpen == false) {
            if (entrustAmount == 0) {
                entrustOrderType = "放弃自动行权";
            } else {
                entrustOrderType = "行权";
            }
        } else if (actionType == 2 && isOpen == false) {
            entrustOrderType = "放弃行权";
        } else if (isBuy) {
            if (isOpen) {
                entrustOrderType = "买开";
            } else {
                entrustOrderType = "买平";
                if (openClose == 1) {
                    entrustOrderType = "买平";
                } else if (openClose == 2) {
                    entrustOrderType = "买入平今";
                }
            }
        } else {
            if (isOpen) {
                entrustOrderType = "卖开";
            } else {
                entrustOrderType = "卖平";
                if (openClose == 1) {
                    entrustOrderType = "卖平";
                } else if (openClose == 2) {
                    entrustOrderType = "卖出平今";
                }
            }
        }
        String entrustIdStr = "委托号:" + entrustId;
        StringBuilder content0 = new StringBuilder();
        // Any nonzero field-261 value drops the price, and 放弃自动行权 also drops the quantity. Example
        // for the last branch: status X, name ABC, price 10, type 买开, amount 3 and id 7 give
        // X(ABC,10,买开3手,委托号:7).
        if (actionType != 0) {
            if (entrustOrderType.equals("放弃自动行权")) {
                content0.append(wtzt + "(" + entrustName + "," + entrustOrderType + "," + entrustIdStr + ")");
            } else {
                content0.append(wtzt + "(" + entrustName + "," + entrustOrderType + mountStr + "手" + "," + entrustIdStr + ")");
            }
        } else {
            content0.append(wtzt + "(" + entrustName + "," + entrustPrice + "," + entrustOrderType + mountStr + "手" + "," + entrustIdStr + ")");
        }
        return content0.toString();
    }

    /**
     * 交易成功委托推送弹框
     *
     * @param content
     * @param reserve1
     */
    public void processPopWindow(String content, int reserve1) {
        // A message is shown only when the setting for reserve1's login type allows it and the
        // text is not empty.
        if (!isSupportWtMsgNotice(reserve1)) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // While the popup is showing, a new message only swaps the text and restarts the
        // countdown; removing pending callbacks first keeps an older dismiss from cutting the new
        // message short.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (mPopMsgView != null) {
                mPopMsgView.setText(content);
            }

            if (mPopHandler == null) {
                mPopHandler = new Handler();
            }
            mPopHandler.removeCallbacksAndMessages(null);
            mPopHandler.postDelayed(() -> mPopupWindow.dismiss(), 4000);
        } else {
            // Otherwise a new popup is inflated from pb_pop_push_msg, replaces the field, and is
            // placed at the top of the visible frame, 5 dp from the left edge.
            mPopupWindow = new PopupWindow(PbBaseActivity.this);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.pb_pop_push_msg, null);

            mPopMsgView = (TextView) view.findViewById(R.id.qh_pop_msg);
            mPopCloseView = (ImageView) view.findViewById(R.id.pop_hb_close);
            mPopCloseView.setOnClickListener(view1 -> mPopupWindow.dismiss());
            Rect outRect = new Rect();
            // activity 的rootView
            View rootView = getWindow().getDecorView();
            rootView.getWindowVisibleDisplayFrame(outRect);
            // outRect.top is the top edge of the area left visible for this window, so the popup
            // starts there instead of at the very top of the screen.
            int offsetY = outRect.top;
            int offsetX = PbBaseActivity.this.Dp2Px(PbBaseActivity.this, 5);
            mPopupWindow.setContentView(view);

            // The popup is one pixel taller than the public header height, truncated to an int;
            // for example, 48.6 px gives (int) 49.6 = 49.
            float height = getResources().getDimension(R.dimen.pb_public_head_height);

            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight((int) (height + 1));
            mPopMsgView.setText(content);
            // Not focusable, so key events keep going to the page.
            mPopupWindow.setFocusable(false);

            // A destroyed page returns here, so the popup is built but neither shown nor given a
            // dismiss timer.
            if (PbBaseActivity.this == null || PbBaseActivity.this.isDestroyed()) {
                return;
            }
            View rootview =  getWindow().getDecorView();
            mPopupWindow.showAtLocation(rootview, Gravity.TOP | Gravity.LEFT, offsetX, offsetY);

            if (mPopHandler == null) {
                mPopHandler = new Handler();
            }
            // Dismisses after 4000 ms; onDestroy clears this callback if the page goes away first.
            mPopHandler.postDelayed(() -> mPopupWindow.dismiss(), 4000);
        }
    }

    /**
     * 交易成功委托推送弹框
     * @param entrust
     * @param reserve1
     */
    public void processPopWindow(JSONObject entrust, int reserve1) {
        // Same flow as the String overload, but the text comes from the first element of the
        // "data" array through getEntrustText; an absent or empty array shows nothing, and later
        // elements are ignored.
        if (!isSupportWtMsgNotice(reserve1)) {
            return;
        }
        if (entrust == null) {
            return;
        }

        // The cast requires "data" to hold a JSONArray; any other type throws ClassCastException.
        JSONArray entrustInfoArray = (JSONArray) entrust.get("data");
        if (entrustInfoArray != null && entrustInfoArray.size() > 0) {
            JSONObject entrustInfo = (JSONObject) entrustInfoArray.get(0);
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                String content = getEntrustText(entrustInfo);
                if (mPopMsgView != null) {
                    mPopMsgView.setText(content);
                }

                if (mPopHandler == null) {
                    mPopHandler = new Handler();
                }
                mPopHandler.removeCallbacksAndMessages(null);
                mPopHandler.postDelayed(() -> mPopupWindow.dismiss(), 4000);
            } else {
                mPopupWindow = new PopupWindow(PbBaseActivity.this);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.pb_pop_push_msg, null);

                mPopMsgView = (TextView) view.findViewById(R.id.qh_pop_msg);
                mPopCloseView = (ImageView) view.findViewById(R.id.pop_hb_close);
                mPopCloseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                    }
                });
                Rect outRect = new Rect();
                // activity 的rootView
                View rootView = getWindow().getDecorView();
                rootView.getWindowVisibleDisplayFrame(outRect);
                int offsetY = outRect.top;
                int offsetX = PbBaseActivity.this.Dp2Px(PbBaseActivity.this, 5);
                mPopupWindow.setContentView(view);

                float height = getResources().getDimension(R.dimen.pb_public_head_height);

                mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.setHeight((int) (height + 1));

                String content = getEntrustText(entrustInfo);
                mPopMsgView.setText(content);
                mPopupWindow.setFocusable(false);

                if (PbBaseActivity.this == null || PbBaseActivity.this.isDestroyed()) {
                    return;
                }
                View rootview =  getWindow().getDecorView();
                mPopupWindow.showAtLocation(rootview, Gravity.TOP | Gravity.LEFT, offsetX, offsetY);

                if (mPopHandler == null) {
                    mPopHandler = new Handler();
                }
                mPopHandler.postDelayed(() -> mPopupWindow.dismiss(), 4000);
            }

        }
    }

    /**
     * 弹出接收到的消息
     *
     * @param entrust
     */
    public void processPushNoticeDialog(JSONObject entrust) {
        // Joins the field-190 text of every element in "data" with no separator, skipping elements
        // that lack it. The dialog opens on the page at the top of PbActivityStack, which need not
        // be this one.
        if (entrust == null) {
            return;
        }
        JSONArray entrustInfoArray = (JSONArray) entrust.get("data");
        if (entrustInfoArray != null && entrustInfoArray.size() > 0) {
            StringBuilder message = new StringBuilder();
            // The double cast treats every element as a JSONObject, so an element of another type
            // throws when the loop reaches it.
            for (JSONObject entrustInfo : (Iterable<JSONObject>) (Iterable) entrustInfoArray) {
                //190	超出预警额度的原因
                String cause = entrustInfo.getAsString("190");
                if (cause != null) {
                    message.append(cause);
                }
            }
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setTitle("风险提示通知")
                    .setMsg(message.toString())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // do nothing
                                }
                            }).show();

        }
    }


    /**
     * 根据交易的登录类型判断是否显示委托推送
     *
     * @param reserve1 标示
     * @return
     */
    public boolean isSupportWtMsgNotice(int reserve1) {
        // Only login types "8" and "6" can show pushes, each gated by its own MySettingConfig flag
        // that defaults to true; a null, empty or any other login type returns false.
        String loginType = PbJYDataManager.getInstance().getLoginTypeByCid(reserve1);
        if (loginType == null || loginType.isEmpty()) {
            return false;
        } else {
            if (loginType.equalsIgnoreCase("8")) {
                return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
            } else if (loginType.equalsIgnoreCase("6")) {
                return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
            }
        }
        return false;
    }

    /**
     * dp转化成px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public int Dp2Px(Context context, float dpValue) {
        // Rounds by adding 0.5 before truncating: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25,
        // which becomes 14 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    protected void procZqOpenAccount() {
        // 调用第三方证券APP开户
        String zqOpenAccount = PbGlobalData.getInstance().getStockApp().packageName;
        String zqOpenAccountUrl = PbGlobalData.getInstance().getStockApp().downloadUrl;
        String zqOpenAccountTitle = "开户APP未安装，是否前往下载！";

        doWithThirdApp(zqOpenAccount, zqOpenAccountTitle, zqOpenAccountUrl);
    }

    /**
     * 处理与第三方app有关的问题
     *
     * @param packageName
     * @param promptText
     * @param downBtn
     */
    protected void doWithThirdApp(String packageName, String promptText, final String downBtn) {
        // Any null or empty argument ends the call without a prompt.
        if (packageName == null || packageName.isEmpty() || promptText == null || promptText.isEmpty() || downBtn == null || downBtn.isEmpty()) {
            return;
        }
        PackageManager pm = getPackageManager();
        // An installed package with a launch intent is opened directly; otherwise the user is
        // asked, and 确定 opens downBtn as a URL through ACTION_VIEW.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            new PbAlertDialog(PbBaseActivity.this).builder().setTitle("提示").setMsg(promptText).setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    }).setPositiveButton("确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri url = Uri.parse(downBtn);
                            intent.setData(url);
                            // ActivityNotFoundException is caught when no app can view the URL, so
                            // a bad link only prints a stack trace.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }
    }
}
