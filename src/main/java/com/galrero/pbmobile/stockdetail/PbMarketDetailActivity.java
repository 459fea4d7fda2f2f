/*
 * Shows the quote detail screen for one contract and picks one of seven detail fragments by
 * classifying the contract's market and group. onPreCreated reads code, market, group flag and
 * list position from the launching Intent, then copies the global current-stock list.
 * loadStockRecord builds a fresh PbStockRecord from the quote store, or from the name table and
 * market info when the store has none. It also sets viewType and appends the contract to the home
 * browse history; bindViews and showFragment then wire the header and mount the fragment. The
 * prev/next header buttons move through the copied list, reloading the record and refreshing the
 * header and fragment. Fragments call back through updateStockData and changeSubTitle to redraw
 * the header.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Listens for clicks on the four header buttons and receives the detail fragments' callbacks,
 * which feed new quote data back into the header.
 */
public class PbMarketDetailActivity extends PbBaseActivity implements View.OnClickListener,PbOnStockDetailFragmentListener {
    private static final String LOG_TAG = "PbMarketDetailActivity";

    /**
     * Maximum number of browse-history entries; once the history holds this many, the oldest entry
     * at index 0 is dropped before a new one is appended.
     */
    private static final int HOME_SCAN_LIMIT = 3;

    private TextView   titleText;
    private TextView statusText;
    private LinearLayout subTitleLayout;
    //价格
    private TextView priceText;
    //涨跌
    private TextView updownText;
    //涨跌幅
    private TextView updownRateText;

    private View headIndicator;
    private ImageView prevButton;
    private ImageView nextButton;

    private ImageView backButton;

    private ImageView searchButton;

    private LinearLayout middleLayout;

    /**
     * Replaced by a new object on every loadStockRecord call; fragments receive it through
     * updateStockData.
     */
    private PbStockRecord stockRecord;
    private String stockCode;
    private short  marketId;
    private short groupFlag;
    /**
     * Position of the shown contract in stockList; prev/next move it by one and only within
     * 0..size-1.
     */
    private int stockIndex;
    /**
     * Snapshot of PbGlobalData.mCurrentStockArray taken in updatePageName; navigation reads only
     * this copy.
     */
    private ArrayList<PbNameTableItem> stockList;

    /**
     * Starts at 0, which is VIEW_QIHUO. loadStockRecord overwrites it on most paths, but a spot
     * contract with neither cash flag keeps the value from before.
     */
    private int viewType = 0;
    /**
     * Selectors used by showFragment, refreshFragment and onActivityResult to pick the fragment;
     * VIEW_QHQIQUAN is 10, not the next value in sequence.
     */
    public final static int VIEW_QIHUO					= 0;
    public final static int VIEW_QIQUAN					= 1;
    public final static int VIEW_GEGU						= 2;
    public final static int VIEW_ZHISHU					= 3;
    public final static int VIEW_GUIJINSHU					= 4;
    public final static int VIEW_XIANHUO				= 5;
    public final static int VIEW_QHQIQUAN = 10;

    //是否是期货
    private boolean isQH = false;
    //是否是期货期权
    private boolean isQHQiQuan = false;
    //是否是期权
    private boolean isQiQuan = false;
    //是否是证券
    private boolean isZQ = false;
    //是否是指数
    private boolean isIndex = false;
    //是否是国际指数
    private boolean isGlobalIndex = false;
    //是否是贵金属现货
    private boolean isGJSXH = false;
    //是否是上海黄金现货
    private boolean isSHGoldXH = false;
    //是否是上海黄金延期
    private boolean isSHGoldTD = false;
    //是否是现货
    private boolean isXH = false;
    //是否是现货期货
    private boolean isCashQH = false;
    //是否是现货股票
    private boolean isCashGuPiao = false;

    private PbQiQuanDetailFragment qiQuanFragment;
    private PbQHQiQuanDetailFragment qhQiQuanFragment;
    private PbQiHuoDetailFragment qiHuoFragment;
    private PbGeGuDetailFragment geGuFragment;
    private PbZhiShuDetailFragment zhiShuFragment;
    private PbGuiJinShuDetailFragment guiJinShuFragment;
    private PbXianHuoDetailFragment xianHuoFragment;

    /**
     * JSON array of {code, market, name} objects. loadStockRecord either clears it or swaps in the
     * array held by PbGlobalData.
     */
    private JSONArray browseHistory;
    /**
     * Extra keys the launching Intent uses; market and group flag are read as shorts, the index as
     * an int.
     */
    public static final String  INTENT_KEY_CODE = "code";
    public static final String  INTENT_KEY_MARKET = "market";
    public static final String  INTENT_KEY_GROUPFLAG = "groupflag";
    public static final String  INTENT_KEY_STOCKINDEX = "stockindex";

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before bindViews runs, because bindViews looks up every header
        // view by id.
        setContentView(R.layout.pb_hq_detail_market_activity);
        // Created before the Intent checks, so the field is never null even when the method
        // returns early.
        browseHistory = new JSONArray();

        Intent myintent = getIntent();
        // Without an Intent or a code, no record is loaded, no views are bound and no fragment is
        // shown; stockRecord stays null, which refreshStock and onResume check for.
        if (myintent == null) {
            return;
        }

        stockCode = myintent.getStringExtra(INTENT_KEY_CODE);
        if(stockCode == null){
            return;
        }

        // Missing extras default to 0 for market, group flag and index.
        marketId = myintent.getShortExtra(INTENT_KEY_MARKET, (short)0);
        groupFlag = myintent.getShortExtra(INTENT_KEY_GROUPFLAG, (short)0);
        stockIndex = myintent.getIntExtra(INTENT_KEY_STOCKINDEX, 0);
        // The order is required. updatePageName fills stockList, stockRecord and viewType.
        // bindViews calls updateNavButtons, which reads stockList and stockIndex. showFragment
        // needs viewType and stockRecord.
        updatePageName();
        bindViews();
        showFragment();
    }

    @Override
    public void onConnectStateChanged(boolean currentState) {
        // Forwards the new connection state only when the current fragment is a PbBaseFragment.
        if(mCurrentFragment != null && mCurrentFragment instanceof PbBaseFragment){
            ((PbBaseFragment) mCurrentFragment).showConnectionStateTip(currentState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the fragment matching the current viewType receives the result; other cached
        // fragments do not, and super is called afterwards in every case.
        if (viewType == VIEW_QIQUAN && qiQuanFragment != null) {
            qiQuanFragment.onActivityResult(requestCode, resultCode, data);

        } else if (viewType == VIEW_QIHUO && qiHuoFragment != null) {
            qiHuoFragment.onActivityResult(requestCode, resultCode, data);
        } else if (viewType == VIEW_QHQIQUAN && qhQiQuanFragment != null) {
            qhQiQuanFragment.onActivityResult(requestCode, resultCode, data);
        } else if (viewType == VIEW_GEGU && geGuFragment != null) {
            geGuFragment.onActivityResult(requestCode, resultCode, data);
        } else if (viewType == VIEW_ZHISHU&& zhiShuFragment  != null) {
            zhiShuFragment.onActivityResult(requestCode, resultCode, data);
        } else if (viewType == VIEW_GUIJINSHU && guiJinShuFragment!= null) {
            guiJinShuFragment.onActivityResult(requestCode, resultCode, data);
        } else if (viewType == VIEW_XIANHUO && xianHuoFragment!= null) {
            xianHuoFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updatePageName() {
        // Copies the global list into a new list of the same size; loadStockRecord follows so the
        // record is ready before the views are bound.
        stockList = new ArrayList<PbNameTableItem>(PbGlobalData.getInstance().mCurrentStockArray.size());
        stockList.addAll(PbGlobalData.getInstance().mCurrentStockArray);
        loadStockRecord();

    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchButton = (ImageView) findViewById(R.id.img_public_head_right_search);

        middleLayout = (LinearLayout)findViewById(R.id.llayout_middle_layout);
        // All three header parts are made visible, and both buttons route to onClick, which tells
        // them apart by view id.
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        headIndicator = findViewById(R.id.ind_detail_head);
        prevButton = (ImageView) findViewById(R.id.img_llayout_middle_up_left);
        nextButton = (ImageView) findViewById(R.id.img_llayout_middle_up_right);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Must run after prevButton and nextButton are looked up, since it sets their visibility
        // directly.
        updateNavButtons();

        titleText = (TextView) findViewById(R.id.tv_llayout_middle_up);
        statusText = (TextView) findViewById(R.id.tv_llayout_middle_down);

        subTitleLayout = (LinearLayout) findViewById(R.id.ll_title_subtitle);
        priceText = (TextView) findViewById(R.id.tv_title_price);
        updownText = (TextView) findViewById(R.id.tv_title_updown);
        updownRateText = (TextView) findViewById(R.id.tv_title_updown_rate);
    }

    /**
     * Sets prev/next visibility from the list position. Both are hidden for a null list, one item
     * or an out-of-range index. Otherwise, e.g. with 5 items, index 0 shows only next, index 4
     * only prev and index 2 both. A "hideflag" extra of 1 then hides both regardless of position.
     */
    private void updateNavButtons() {
        if (stockList == null) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            int len = stockList.size();
            if (len <= 1 || stockIndex < 0 || stockIndex >= len) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            } else if (stockIndex == 0) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (stockIndex == (stockList.size() - 1)) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
        // getIntent is dereferenced without a check; this is reached only after onPreCreated found
        // a non-null Intent and code.
        Intent myintent = getIntent();
        // The flag is read again on every call, so after each prev/next click it keeps both
        // buttons hidden when it parses to 1.
        String hideFlag = myintent.getStringExtra("hideflag");
        int initFlag =0;
        if(hideFlag!=null && !hideFlag.isEmpty()){
            initFlag = PbSTD.StringToInt(hideFlag);
        }

        if(initFlag == 1){
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the record for stockCode, marketId and groupFlag, sets the type flags and viewType,
     * fills static data on a cache miss, then updates the browse history. An early return inside
     * the history step skips only the save.
     */
    private void loadStockRecord() {
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = stockCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;

        // Every flag is recomputed from the current market and group, so moving to a contract in
        // another market resets all of them.
        isQH = PbDataTools.isStockQH(marketId, groupFlag);
        isQiQuan = PbDataTools.isStockQiQuan(marketId);
        isQHQiQuan = PbDataTools.isStockQHQiQuan(marketId,groupFlag);
        isZQ = PbDataTools.isStockZQ(marketId, groupFlag);
        isIndex = PbDataTools.isStockIndex(marketId, groupFlag);
        isGlobalIndex = PbDataTools.isGlobalIndex(marketId);
        isGJSXH = PbDataTools.isStockGJSXH(marketId, groupFlag);
        isSHGoldXH = PbDataTools.isStockSHGoldXH(marketId, groupFlag);
        isSHGoldTD = PbDataTools.isStockSHGoldTD(marketId, groupFlag);
        isCashQH = PbDataTools.isStockCash_QH(marketId, groupFlag);
        isCashGuPiao = PbDataTools.isStockCash_GuPiao(marketId);
        isXH = PbDataTools.isStockXH(marketId, groupFlag);

        // The first match wins, so option checks come before global index, stock, index and
        // precious metals. A market flagged as both stock and index gets VIEW_GEGU. All three
        // precious-metal branches give VIEW_GUIJINSHU. Anything unmatched falls to VIEW_QIHUO.
        if(isQiQuan)
        {
            viewType = VIEW_QIQUAN;
        }
        else if (isQHQiQuan) {
            viewType = VIEW_QHQIQUAN;
        }
        else if (isGlobalIndex)
        {
            viewType = VIEW_QIHUO;
        }
        else if(isZQ)
        {
            viewType = VIEW_GEGU;
        }
        else if(isIndex)
        {
            viewType = VIEW_ZHISHU;
        }
        else if (isGJSXH && !isSHGoldXH) {
            viewType = VIEW_GUIJINSHU;
        }
        else if (isSHGoldXH) {
            viewType = VIEW_GUIJINSHU;
        }
        else if (isSHGoldTD) {
            viewType = VIEW_GUIJINSHU;
        }
        else if (isXH) {
            // Uses the non-short-circuit |; both operands are plain booleans already computed, so
            // the result equals ||.
            if (isCashQH | isCashGuPiao) {
                viewType = VIEW_XIANHUO;
            }
        }
        else
        {
            viewType = VIEW_QIHUO;
        }
        // Option contracts are looked up in the QQ or QHQQ store and everything else in the Other
        // store. Each miss path fills the record the same way and adds it to the store it missed.
        if (isQiQuan || isQHQiQuan) {
            boolean bRet = false;
            if (isQiQuan) {
                // getData is given the record to fill; a false return takes the fallback path
                // below.
                bRet = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, stockCode, false);
            }else {
                bRet = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, marketId, stockCode, false);
            }

            // Fallback: static fields come from the market's name table, and session data and
            // market code from market info. The record is then added to the store so a later
            // getData can find it.
            if (!bRet) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (nameTable != null) {
                    // The item is created here, so the copy below runs whether or not getItemData
                    // found the code; the fields then hold whatever the item contains after that
                    // call.
                    PbNameTableItem nameItem = new PbNameTableItem();
                    nameTable.getItemData(nameItem, marketId, stockCode);
                    if (nameItem != null) {
                        stockRecord.PriceDecimal = nameItem.PriceDecimal;
                        stockRecord.PriceRate = nameItem.PriceRate;
                        stockRecord.VolUnit = nameItem.VolUnit;
                        stockRecord.ContractName = nameItem.ContractName;
                        stockRecord.GroupCode = nameItem.GroupCode;
                        // Provisional; overwritten at the end of this branch by the market group's
                        // Flag when the group lookup succeeds.
                        stockRecord.GroupFlag = nameItem.GroupFlag;
                        stockRecord.GroupOffset = nameItem.GroupOffset;
                        stockRecord.ExchContractID = nameItem.ExchContractID;
                        stockRecord.Multiplier = nameItem.Multiplier;
                    }
                }

                // The search uses GroupOffset just copied from the name item, so it must follow
                // that copy.
                PbMarketBasicInfo.PbMarketGroupInfo marketGroupInfo = PbHQDataManager.getInstance().getMarketInfo()
                        .searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo itemInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (itemInfo != null)
                {
                    stockRecord.MarketCode = itemInfo.Code;
                }

                if (marketGroupInfo != null) {
                    stockRecord.TradeFields = marketGroupInfo.TradeFields;
                    // Copies four entries each of Start and End from the group info into the
                    // record's own arrays.
                    PbSTD.memcpy(stockRecord.Start, marketGroupInfo.Start, 4);
                    PbSTD.memcpy(stockRecord.End, marketGroupInfo.End, 4);
                    stockRecord.GroupFlag = marketGroupInfo.Flag;
                } else {
                    // On a failed lookup, TradeFields, Start and End keep the record's defaults;
                    // the failure is only logged and the record is still added to the store.
                    PbLog.e(LOG_TAG, "ERROR: MarketInfo.search failed,marketId="
                            + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }
                // Re-tests the market with isStockQiQuan rather than reading isQiQuan; the inputs
                // are the same, so the store chosen matches the one getData used.
                if (PbDataTools.isStockQiQuan(marketId)) {
                    PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
                }else {
                    PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(stockRecord, false);
                }

            }
        }else {
            // Same miss handling as the option branch, but against the Other store.
            boolean bRet = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, stockCode, false);

            if (!bRet) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (nameTable != null) {
                    PbNameTableItem nameItem = new PbNameTableItem();
                    nameTable.getItemData(nameItem, marketId, stockCode);
                    if (nameItem != null) {
                        stockRecord.PriceDecimal = nameItem.PriceDecimal;
                        stockRecord.PriceRate = nameItem.PriceRate;
                        stockRecord.VolUnit = nameItem.VolUnit;
                        stockRecord.ContractName = nameItem.ContractName;
                        stockRecord.GroupCode = nameItem.GroupCode;
                        stockRecord.GroupFlag = nameItem.GroupFlag;
                        stockRecord.GroupOffset = nameItem.GroupOffset;
                        stockRecord.ExchContractID = nameItem.ExchContractID;
                        stockRecord.Multiplier = nameItem.Multiplier;
                    }
                }

                PbMarketBasicInfo.PbMarketGroupInfo marketGroupInfo = PbHQDataManager.getInstance().getMarketInfo()
                        .searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo itemInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (itemInfo != null)
                {
                    stockRecord.MarketCode = itemInfo.Code;
                }

                if (marketGroupInfo != null) {
                    stockRecord.TradeFields = marketGroupInfo.TradeFields;
                    PbSTD.memcpy(stockRecord.Start, marketGroupInfo.Start, 4);
                    PbSTD.memcpy(stockRecord.End, marketGroupInfo.End, 4);
                    stockRecord.GroupFlag = marketGroupInfo.Flag;
                } else {
                    PbLog.e(LOG_TAG, "ERROR: MarketInfo.search failed,marketId="
                            + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }
                PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
            }
        }



        //把浏览记录保存
        if (PbGlobalData.getInstance().Read_Home_Browse_The_Lastly() < 0) {
            // A negative setting restarts the history, so it ends up holding only the contract now
            // shown. Otherwise the saved array is loaded and extended.
            browseHistory.clear();

        } else {
            browseHistory = PbGlobalData.getInstance().getHOMEScanArray();
        }
        // Entries are compared by content, since JSONObject is a map. An entry with the same code,
        // market string and name counts as a duplicate, and the method returns without saving or
        // reordering.
        JSONObject obj = new JSONObject();
        obj.put("code", stockRecord.ContractID);
        obj.put("market",PbSTD.IntToString(stockRecord.MarketID));
        obj.put("name", stockRecord.ContractName);
        // Example with the limit of 3: [A,B] plus C gives [A,B,C]; [A,B,C] plus D gives [B,C,D]. A
        // list somehow longer than 3 is saved unchanged.
        if (browseHistory.size() < HOME_SCAN_LIMIT) {
            if (browseHistory.contains(obj)) {
                return;
            }
            browseHistory.add(obj);

        } else if (browseHistory.size() == HOME_SCAN_LIMIT){
            if (browseHistory.contains(obj)) {
                return;
            }
            browseHistory.remove(0);
            browseHistory.add(obj);
        }
        PbGlobalData.getInstance().Save_Home_Browse_The_Lastly(browseHistory);
    }

    /**
     * Refreshes the header first, then reuses or switches the fragment for the new record and
     * viewType.
     */
    private void refreshStock() {
        if (stockRecord == null) {
            return;
        }
        refreshStatusBar();
        refreshFragment();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the trading status character as a one-character string, or an empty string when
        // there is no quote record yet.
        if (stockRecord != null && stockRecord.HQRecord != null) {
            PbGlobalData.getInstance().getTradeStatus(String.format("%c", stockRecord.HQRecord.TradingStatus), true);
        } else {
            PbGlobalData.getInstance().getTradeStatus("", true);
        }

        if (stockRecord != null) {
            refreshStatusBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global list as well as the local copy, so any later detail screen with
        // navigation needs the list filled again.
        if (stockList != null) {
            stockList.clear();
            PbGlobalData.getInstance().mCurrentStockArray.clear();
        }
    }

    private void refreshStatusBar() {
        // Tints the status bar from field 5 of the record, then redraws the title, status line and
        // indicator colour.
        mSystemBarEngine.setDetailStatusBarTint(stockRecord, 5);
        updateTitle();
    }

    /**
     * Used once at creation. It creates the fragment matching viewType if needed, hands it the
     * record, then swaps it in from whatever fragment is current.
     */
    private void showFragment() {
        if (viewType == VIEW_QIQUAN) {
            if (qiQuanFragment == null) {
                qiQuanFragment = new PbQiQuanDetailFragment();
            }

            qiQuanFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, qiQuanFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType ==VIEW_QHQIQUAN ) {
            if (qhQiQuanFragment == null) {
                qhQiQuanFragment = new PbQHQiQuanDetailFragment();
            }

            qhQiQuanFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, qhQiQuanFragment, R.id.framelayout_detail_activity, null);
        }
        else if (viewType == VIEW_QIHUO ) {
            if (qiHuoFragment == null) {
                qiHuoFragment = new PbQiHuoDetailFragment();
            }

            qiHuoFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, qiHuoFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_GEGU) {
            if (geGuFragment == null) {
                geGuFragment = new PbGeGuDetailFragment();
            }

            geGuFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, geGuFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_ZHISHU) {
            if (zhiShuFragment  == null) {
                zhiShuFragment = new PbZhiShuDetailFragment();
            }

            zhiShuFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, zhiShuFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_GUIJINSHU) {
            if (guiJinShuFragment== null) {
                guiJinShuFragment = new PbGuiJinShuDetailFragment();
            }

            guiJinShuFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, guiJinShuFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_XIANHUO) {
            if (xianHuoFragment== null) {
                xianHuoFragment = new PbXianHuoDetailFragment();
            }

            xianHuoFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, xianHuoFragment, R.id.framelayout_detail_activity, null);
        }
    }

    /**
     * Used after prev/next. When the matching fragment is already current, it is given the new
     * record, cleared and redrawn in place. Otherwise it is swapped in, which covers moving to a
     * contract of another type.
     */
    private void refreshFragment() {
        if (viewType == VIEW_QIQUAN) {
            if (qiQuanFragment == null) {
                qiQuanFragment = new PbQiQuanDetailFragment();
            }
            // The record is handed over before clearing and redrawing so the redraw uses the new
            // contract; the option fragment has no bottom-view reset.
            qiQuanFragment.updateStockData(stockRecord);
            if (mCurrentFragment == qiQuanFragment) {
                qiQuanFragment.clearDetailScreen();
                qiQuanFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, qiQuanFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_QHQIQUAN ) {
            if (qhQiQuanFragment == null) {
                qhQiQuanFragment = new PbQHQiQuanDetailFragment();
            }

            qhQiQuanFragment.updateStockData(stockRecord);
            if (mCurrentFragment == qhQiQuanFragment) {
                // This fragment's clear takes false while the futures fragment's takes true; the
                // flag's effect lives in those fragments.
                qhQiQuanFragment.clearDetailScreen(false);
                qhQiQuanFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, qhQiQuanFragment, R.id.framelayout_detail_activity, null);
            }
        }
        else if (viewType == VIEW_QIHUO ) {
            if (qiHuoFragment == null) {
                qiHuoFragment = new PbQiHuoDetailFragment();
            }

            qiHuoFragment.updateStockData(stockRecord);
            if (mCurrentFragment == qiHuoFragment) {
                qiHuoFragment.clearDetailScreen(true);
                qiHuoFragment.resetBottomViewsData();
                qiHuoFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, qiHuoFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_GEGU) {
            if (geGuFragment == null) {
                geGuFragment = new PbGeGuDetailFragment();
            }

            geGuFragment.updateStockData(stockRecord);
            if (mCurrentFragment == geGuFragment) {
                geGuFragment.clearDetailScreen();
                geGuFragment.resetBottomViewsData();
                geGuFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, geGuFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_ZHISHU) {
            if (zhiShuFragment  == null) {
                zhiShuFragment = new PbZhiShuDetailFragment();
            }

            zhiShuFragment.updateStockData(stockRecord);
            if (mCurrentFragment == zhiShuFragment) {
                zhiShuFragment.clearDetailScreen();
                zhiShuFragment.resetBottomViewsData();
                zhiShuFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, zhiShuFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_GUIJINSHU) {
            if (guiJinShuFragment== null) {
                guiJinShuFragment = new PbGuiJinShuDetailFragment();
            }

            guiJinShuFragment.updateStockData(stockRecord);
            if (mCurrentFragment == guiJinShuFragment) {
                guiJinShuFragment.clearDetailScreen();
                guiJinShuFragment.resetBottomViewsData();
                guiJinShuFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, guiJinShuFragment, R.id.framelayout_detail_activity, null);
            }
        }
        else if (viewType == VIEW_XIANHUO) {
            if (xianHuoFragment== null) {
                xianHuoFragment = new PbXianHuoDetailFragment();
            }

            xianHuoFragment.updateStockData(stockRecord);
            if (mCurrentFragment == xianHuoFragment) {
                xianHuoFragment.clearDetailScreen();
                xianHuoFragment.resetBottomViewsData();
                xianHuoFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, xianHuoFragment, R.id.framelayout_detail_activity, null);
            }
        }
    }

    /**
     * Every branch except the last uses the timestamped title; only the futures option case passes
     * false, which drops the exchange code and hides the status line. Futures and global indices
     * take the last branch, which shows the trading status alone.
     */
    private void updateTitle() {
        if (isQiQuan) {
            updateTitleWithTime(true);
        } else if (isQHQiQuan) {
            updateTitleWithTime(false);
        } else if (isZQ) {
            updateTitleWithTime(true);
        } else if (isIndex) {
            updateTitleWithTime(true);
        }
        else if (isGJSXH && !isSHGoldXH) {
            updateTitleWithTime(true);
        }
        else if (isSHGoldXH) {
            updateTitleWithTime(true);
        }
        else if (isSHGoldTD) {
            updateTitleWithTime(true);
        }
        else if (isXH) {
            updateTitleWithTime(true);
        } else {
            // Title is field 22 followed by the exchange contract id in parentheses.
            titleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + stockRecord.ExchContractID +")");

            String tradeStatus = PbGlobalData.getInstance().
                    getTradeStatus(String.format("%c",stockRecord.HQRecord.TradingStatus), false);
            // A null status is treated as empty, and an empty status hides the status line rather
            // than showing blank space.
            if (tradeStatus == null || tradeStatus.isEmpty()) {
                tradeStatus = "";
            }
            if (tradeStatus.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
            }
            statusText.setText(tradeStatus);
        }
        // The indicator under the header takes the colour computed from field 5, the same field
        // used for the status-bar tint.
        int color = mSystemBarEngine.getColorByFieldBcgMiddle(stockRecord, 5);
        headIndicator.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == searchButton.getId()) {
            Intent i = new Intent();
            i.setClass(this, PbStockSearchActivity.class);
            startActivity(i);
        } else if (id == prevButton.getId()) {
            // stockSize is 0 for a null list, so the bounds test fails and nothing is loaded. From
            // index 3 of 5 the move goes to index 2, and that item's code, market and group are
            // reloaded.
            int stockSize = (stockList != null ? stockList.size() : 0);
            if (stockIndex > 0 && stockIndex < stockSize) {
                stockIndex--;
                PbNameTableItem temp = stockList.get(stockIndex);
                stockCode = temp.ContractID;
                marketId = temp.MarketID;
                groupFlag = temp.GroupFlag;
                loadStockRecord();
                refreshStock();
            }
            // Runs whether or not the index moved, so the buttons always match the current
            // position.
            updateNavButtons();
        } else if (id == nextButton.getId()) {
            int stockSize = (stockList != null ? stockList.size() : 0);
            // Moves only while a later item exists: with 5 items, index 4 stays put and index 3
            // moves to 4.
            if (stockIndex >= 0 && stockIndex < (stockSize - 1)) {
                stockIndex++;
                PbNameTableItem temp = stockList.get(stockIndex);
                stockCode = temp.ContractID;
                marketId = temp.MarketID;
                groupFlag = temp.GroupFlag;
                loadStockRecord();
                refreshStock();
            }
            updateNavButtons();
        }
    }


    /**
     * Copies the fragment's data into the existing stockRecord rather than replacing the
     * reference. A null record only redraws the header.
     */
    @Override
    public void updateStockData(PbStockRecord record) {
        if(record != null){
            stockRecord.copyData(record);
        }
        refreshStatusBar();
    }

    /**
     * Delegates with -1 as the third argument.
     */
    public void changeSubTitle(boolean showSubTitle, PbStockRecord record) {
        changeSubTitle(showSubTitle, record, -1);
    }

    /**
     * Acts only on a visibility change, so repeated calls with the same flag do nothing. Showing
     * the subtitle hides the status line and fills the values from record. Hiding it brings the
     * status line back and asks the title's parent to lay out again.
     */
    public void changeSubTitle(boolean showSubTitle, PbStockRecord record, double y) {
        if(showSubTitle && subTitleLayout.getVisibility() == View.GONE){
            subTitleLayout.setVisibility(View.VISIBLE);
            if(statusText.getVisibility() == View.VISIBLE)
            {
                statusText.setVisibility(View.GONE);
            }
            updateSubTile(record);
        }else if(!showSubTitle && subTitleLayout.getVisibility() == View.VISIBLE){
            subTitleLayout.setVisibility(View.GONE);
            if(statusText.getVisibility() == View.GONE)
            {
                statusText.setVisibility(View.VISIBLE);
                titleText.getParent().requestLayout();
            }
        }
    }

    /**
     * Does nothing while the subtitle row is hidden. Fields 5, 32 and 24 feed the price, change
     * and change-rate views, each coloured by the same field.
     */
    public void updateSubTile(PbStockRecord record) {
        if(subTitleLayout.getVisibility() == View.GONE){
            return;
        }
        priceText.setText(PbViewTools.getStringByFieldID(record, 5));
        updownText.setText(PbViewTools.getStringByFieldID(record, 32));
        updownRateText.setText(PbViewTools.getStringByFieldID(record, 24));
        priceText.setTextColor(mSystemBarEngine.getColorByFieldId(record, 5));
        updownText.setTextColor(mSystemBarEngine.getColorByFieldId(record, 32));
        updownRateText.setTextColor(mSystemBarEngine.getColorByFieldId(record, 24));
    }

    /**
     * With needExchangeCode the title is name(code), but options and spot contracts show the name
     * alone. Without it the title has no code and the status line is hidden.
     */
    private void updateTitleWithTime(boolean needExchangeCode) {

        if (needExchangeCode) {
            titleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + stockRecord.ExchContractID +")");
            if (isQiQuan || isXH) {
                titleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
            }
        } else {
            titleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
        }

        // 日期取月、日，时间取时、分、秒
        int updateDate = stockRecord.HQRecord.nUpdateDate;
        // day comes from the last two digits, since (updateDate % 1000) % 100 equals updateDate %
        // 100. month is the two digits above them, and both get a leading zero below 10.
        int m = updateDate % 1000 ;
        int month = updateDate / 100 % 100;
        int day = m % 100;
        String strMonth = (month>=10?"" : "0") + month;
        String strDay = (day >=10? "" : "0") + day;
        int nTime = stockRecord.HQRecord.nUpdateTime;

        // The time carries three digits below the seconds. For 93005120: hour = 9, mins = 930 %
        // 100 = 30, seconds = 93005 % 100 = 5, shown as "09:30:05". Hour is not reduced modulo
        // 100.
        int hour = nTime / 10000000 ;
        String strHour = (hour>=10?"" : "0") + hour;

        int mins =  nTime / 100000 % 100;
        String strMin = (mins>=10? "" : "0") + mins;

        int seconds = nTime / 1000 % 100;
        String strSec = (seconds>=10? "":"0") + seconds;

        // A null status is replaced by an empty string so the concatenation below never shows
        // "null".
        String tradeStatus = PbGlobalData.getInstance().getTradeStatus(String.format("%c",stockRecord.HQRecord.TradingStatus), false);
        if (tradeStatus == null || tradeStatus.isEmpty()) {
            tradeStatus = "";
        }
        // The status line becomes the trading status followed by "MM-DD  HH:MM:SS" only when the
        // exchange code is wanted; otherwise it is cleared and hidden.
        if (!needExchangeCode) {
            statusText.setVisibility(View.GONE);
            statusText.setText("");
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(tradeStatus + strMonth+"-"+ strDay + "  " + strHour + ":" + strMin + ":" + strSec);
        }

    }

    /**
     * Returns the title as currently shown, i.e. the name with or without the exchange code,
     * depending on the last updateTitle branch.
     */
    public String getCurrentRecordName() {
        return (String)titleText.getText();
    }
}
