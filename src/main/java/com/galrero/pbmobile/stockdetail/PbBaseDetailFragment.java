/*
 * Drives one contract's detail page from a single PbStockRecord. initView inflates the layout and
 * binds the PbModuleHQ service; updateView then fills the quote cells, subscribes to pushes and
 * shows the selected chart, and showing a chart also sends its query. Answers arrive in
 * onDataAllReturn by function number (10 quote, 11 trend, 12 deals, 13 K-line) and are copied into
 * shared PbGlobalData arrays that the chart views draw from, while pushes go through onQuote.
 * chartType, the request numbers and the two lazily built chart views are shared by these methods,
 * and nothing is drawn until updateStockData has set the record.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * What every contract detail page (futures, options, stocks, indexes, gold, spot) shares: the quote
 * block, the trend chart (with five levels and deal list in its right panel) and the K-line chart
 * with its cycles, the trade and watchlist buttons, and the market-data requests and pushes behind
 * them. A subclass names its page id and what its quote block's last cell shows.
 */
public abstract class PbBaseDetailFragment extends PbBaseFragment implements ReferenceHandlerInterface, View.OnClickListener, PbOnThemeChangedListener {
    /** chart shown: 0 trend, 1 day, 2 week, 3 month, 4 minute K-line */
    public static final int CHART_TREND = 0;
    public static final int CHART_DAY = 1;
    public static final int CHART_WEEK = 2;
    public static final int CHART_MONTH = 3;
    public static final int CHART_MINUTE = 4;
    /** K-line cycle of PbKLineView per chart, and HQQueryHistory type per chart */
    private static final int[] KLINE_CYCLES = {0, 1, 2, 3, 8};
    private static final int[] HISTORY_TYPES = {0, 0, 5, 6, 2};

    protected PbStockRecord stockRecord;
    protected View rootView;
    protected PbTrendLineView trendLineView;
    protected PbKLineView kLineView;
    protected FrameLayout chartFrame;
    protected int chartType = CHART_TREND;
    protected PbModuleObject moduleObject;
    /**
     * Request numbers of the latest calls: 0 trend, 1 ticks, 2 K-line history, 3 subscription;
     * only slot 2 is compared when answers arrive, so a history answer to an earlier cycle is
     * dropped.
     */
    protected int[] mRequestCode = new int[4];
    /**
     * Request number of the underlying's trend query, or 0 when none was sent; onQuote treats 0 as
     * not yet asked.
     */
    private int underlyingTrendRequest;
    private GestureDetector kLineGesture;
    /**
     * Set on the first pause and never cleared, so every later resume counts as a return.
     */
    private boolean paused;
    /**
     * Registered on the application context in onAttach; onDetach unregisters this same instance,
     * so the two calls must stay paired.
     */
    private PbThemeChangeReceiver themeChangeReceiver;

    protected abstract int getPageId();

    /** true: the last quote cell shows the open interest (futures, options, gold, spot), else the amount */
    protected boolean showOpenInterest() {
        return true;
    }

    /** the option fragments draw the underlying price under the trend */
    protected boolean showUnderlying() {
        return false;
    }

    /** whether the trend draws an underlying under the option's own: an option fragment with the option's record */
    private boolean hasUnderlying() {
        return showUnderlying() && stockRecord.OptionRecord != null;
    }

    /** the cached quote of the option's underlying, which the trend draws under its own; null when not shown */
    private PbStockRecord underlying() {
        // Null whenever no underlying is drawn, which onDataAllReturn uses to send every trend
        // answer to the contract's own array.
        if (!hasUnderlying()) {
            return null;
        }
        // A new record is filled from the cache on every call, so each redraw reads the cached
        // underlying again.
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(record, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, true);
        return record;
    }

    /**
     * Only stores the record; the page shows it on the next updateView or resetBottomViewsData.
     */
    public void updateStockData(PbStockRecord record) {
        stockRecord = record;
    }

    @Override
    public View initView() {
        // Set before anything else, as every query and watchlist call in this class passes
        // mPagerId.
        mPagerId = getPageId();
        // Built with this fragment as its ReferenceHandlerInterface, the interface the data
        // callbacks below belong to.
        mBaseHandler = new ReferencePbHandler(this);
        moduleObject = new PbModuleObject();
        // queryModule fills moduleObject with the module that hqService later reads.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_detail_fragment, null);
        chartFrame = (FrameLayout) rootView.findViewById(R.id.fl_detail_chart);
        ((TextView) rootView.findViewById(R.id.tv_detail_last_name)).setText(showOpenInterest() ? "持仓" : "成交额");
        applyThemeColors();
        RadioGroup chartTabs = (RadioGroup) rootView.findViewById(R.id.rg_detail_chart);
        chartTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id not listed, including the trend tab, selects the trend chart.
                int type = CHART_TREND;
                if (checkedId == R.id.rb_detail_day) type = CHART_DAY;
                else if (checkedId == R.id.rb_detail_week) type = CHART_WEEK;
                else if (checkedId == R.id.rb_detail_month) type = CHART_MONTH;
                else if (checkedId == R.id.rb_detail_minute) type = CHART_MINUTE;
                // onActivityResult's check() reaches here too, except when that tab is already
                // checked.
                showChart(type);
            }
        });
        rootView.findViewById(R.id.btn_detail_trade).setOnClickListener(this);
        rootView.findViewById(R.id.btn_detail_add_self).setOnClickListener(this);
        return rootView;
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColor(rootView, "c_4_1");
        RadioGroup chartTabs = (RadioGroup) rootView.findViewById(R.id.rg_detail_chart);
        // Every child of the tab group is cast to TextView, so only such views may be placed in
        // it.
        for (int i = 0; i < chartTabs.getChildCount(); i++) {
            ((TextView) chartTabs.getChildAt(i)).setTextColor(PbThemeManager.getInstance().createColorStateList());
        }
    }

    /** The theme is switched while the page is kept (the order page's drawer 主题): it takes the new colours. */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        activity.getApplicationContext().registerReceiver(themeChangeReceiver, new IntentFilter(PbThemeManager.ACTION_CHANGE_THEME));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getApplicationContext().unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        if (rootView != null) {
            applyThemeColors();
            // a hidden page (another market's, kept by the activity) is redrawn when it is shown
            if (!isHidden()) {
                updateView();
            }
        }
    }

    @Override
    public void initData() {
        // Data setup is the same as a refresh, so everything runs through updateView.
        updateView();
    }

    /** fills the quote block and asks for the data of the chart shown */
    @Override
    public void updateView() {
        // Returns without effect before initView has built the views or before a record is set.
        if (rootView == null || stockRecord == null) {
            return;
        }
        refreshQuote();
        subscribe();
        // showChart re-adds the current chart and sends its query again, so every update asks for
        // the chart data afresh.
        showChart(chartType);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /** The order page clears the shared trend, so a page that comes back showing the trend asks for it again. */
    @Override
    public void onResume() {
        super.onResume();
        // Only the trend is asked for again; a K-line chart keeps its data, and a hidden page is
        // skipped.
        if (paused && !isHidden() && chartType == CHART_TREND && stockRecord != null) {
            requestTrend();
        }
    }

    protected void refreshQuote() {
        setField(R.id.tv_detail_now_price, 5);
        setField(R.id.tv_detail_zd, 32);
        setField(R.id.tv_detail_zdf, 24);
        setField(R.id.tv_detail_open, 2);
        setField(R.id.tv_detail_high, 3);
        setField(R.id.tv_detail_low, 4);
        setField(R.id.tv_detail_volume, 6);
        if (showOpenInterest()) {
            ((TextView) rootView.findViewById(R.id.tv_detail_last)).setText(PbViewTools.getStringByVolume(
                    (long) stockRecord.HQRecord.dOpenInterest, stockRecord.MarketID, stockRecord.VolUnit, 2, false, false));
        } else {
            setField(R.id.tv_detail_last, 14);
        }
        ((TextView) rootView.findViewById(R.id.btn_detail_add_self)).setText(
                PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID) ? "删自选" : "加自选");
    }

    private void setField(int viewId, int fieldId) {
        TextView tv = (TextView) rootView.findViewById(viewId);
        tv.setText(PbViewTools.getStringByFieldID(stockRecord, fieldId));
        tv.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fieldId));
    }

    /** empties the charts (a new contract is coming) */
    public void clearDetailScreen() {
        // Passing true also empties all four K-line arrays.
        clearDetailScreen(true);
    }

    public void clearDetailScreen(boolean clearKLine) {
        PbGlobalData g = PbGlobalData.getInstance();
        // These arrays live in PbGlobalData, so clearing them empties them for every view that
        // draws from them, not only this page.
        g.getTrendDataArray().clear();
        g.getDealDataArray().clear();
        if (clearKLine) {
            g.getKLineDataArray().clear();
            g.getKLineWeekArray().clear();
            g.getKLineMonthArray().clear();
            g.getKLineMinArray().clear();
        }
        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
        if (kLineView != null) {
            // The cross line and popup are closed so they do not point at bars that are gone.
            kLineView.dismissCrosslineAndPop(true);
            kLineView.updateAllData();
        }
    }

    /** the quote block back to the new contract's values */
    public void resetBottomViewsData() {
        if (rootView != null && stockRecord != null) {
            refreshQuote();
        }
    }

    /** switches the chart frame to the trend or a K-line cycle and asks for its data */
    public void showChart(int type) {
        chartType = type;
        // Only one chart view sits in the frame at a time; both are kept once built, so switching
        // back reuses them.
        chartFrame.removeAllViews();
        if (type == CHART_TREND) {
            if (trendLineView == null) {
                // Built once, so the showUnderlying value is fixed here for the view's lifetime.
                trendLineView = new PbTrendLineView(mActivity, true, showUnderlying(), false, true);
                View switchButton = trendLineView.findViewById(R.id.trend_switch_btn);
                if (switchButton != null) {
                    switchButton.setOnClickListener(this);
                }
            }
            chartFrame.addView(trendLineView);
            // Drawn from cached data first; requestTrend then asks for new data, whose answer
            // redraws in onDataAllReturn.
            trendLineView.updateData(stockRecord, underlying());
            trendLineView.updateAllView();
            requestTrend();
        } else {
            if (kLineView == null) {
                kLineView = new PbKLineView(mActivity, true, true);
                kLineGesture = new GestureDetector(mActivity, new KLineGestureListener());
                kLineView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Drags move the cross line only while its popup is shown; every event
                        // also goes to the gesture detector, whose result is the touch result.
                        if (event.getAction() == MotionEvent.ACTION_MOVE && kLineView.mPopinfoFlag) {
                            kLineView.onMoveLine(event);
                        }
                        return kLineGesture.onTouchEvent(event);
                    }
                });
                View switchButton = kLineView.findViewById(R.id.kLine_switch_btn);
                if (switchButton != null) {
                    switchButton.setOnClickListener(this);
                }
            }
            chartFrame.addView(kLineView);
            // For example the week chart (2) sets cycle 2 and asks for history type 5.
            kLineView.SetCycle(KLINE_CYCLES[type]);
            kLineView.updateData(stockRecord);
            kLineView.updateAllData();
            requestHistory(HISTORY_TYPES[type]);
        }
    }

    private PbHQService hqService() {
        // Every request method returns early when this is null, so no query is sent without the
        // module.
        return moduleObject == null ? null : (PbHQService) moduleObject.mModuleObj;
    }

    protected void subscribe() {
        PbHQService hq = hqService();
        if (hq == null) return;
        PbJSONObject reqContract = new PbJSONObject();
        // Keys "2" and "3" carry the market id as text and the contract code; the underlying gets
        // the same pair below.
        reqContract.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
        reqContract.put("3", stockRecord.ContractID, false);
        PbJSONArray arr = new PbJSONArray();
        arr.add(reqContract.getString());
        // The underlying joins the same subscription, so one subscription covers both contracts.
        if (hasUnderlying()) {
            PbJSONObject reqUnderlying = new PbJSONObject();
            reqUnderlying.put("2", PbSTD.IntToString(stockRecord.OptionRecord.StockMarket), false);
            reqUnderlying.put("3", stockRecord.OptionRecord.StockCode, false);
            arr.add(reqUnderlying.getString());
        }
        PbJSONObject contents = new PbJSONObject();
        contents.put("1", arr.getString(), true);
        // Stored in slot 3 but never compared when answers arrive.
        mRequestCode[3] = hq.HQSubscribe(mPagerId, mPagerId, 0, contents.toJSONString());
    }

    protected void requestTrend() {
        PbHQService hq = hqService();
        if (hq == null) return;
        PbJSONObject req = new PbJSONObject();
        req.put("4", "0", false);
        req.put("5", "0", false);
        // Both queries get the same body; their numbers are stored, but trend and tick answers are
        // told apart by function number alone.
        mRequestCode[0] = hq.HQQueryTrend(mPagerId, mPagerId, stockRecord.MarketID, stockRecord.ContractID, req.toJSONString());
        mRequestCode[1] = hq.HQQueryTick(mPagerId, mPagerId, stockRecord.MarketID, stockRecord.ContractID, req.toJSONString());
        // Reset to 0 when there is no underlying, so an older number no longer sends an answer to
        // the underlying's array.
        underlyingTrendRequest = hasUnderlying() ? hq.HQQueryTrend(mPagerId, mPagerId, stockRecord.OptionRecord.StockMarket,
                stockRecord.OptionRecord.StockCode, req.toJSONString()) : 0;
    }

    protected void requestHistory(int type) {
        PbHQService hq = hqService();
        if (hq == null) return;
        PbJSONObject req = new PbJSONObject();
        // Key "9" is sent as the text "300"; each call replaces slot 2, so only the newest history
        // answer is used.
        req.put("9", PbSTD.IntToString(300), false);
        mRequestCode[2] = hq.HQQueryHistory(mPagerId, mPagerId, stockRecord.MarketID, stockRecord.ContractID, type, req.toJSONString());
    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        // && binds tighter than ||, so this returns when stockRecord is null, or when jData is
        // null for any function but 10, which reads the cache instead of jData.
        if (stockRecord == null || jData == null && functionNo != 10) return;
        PbGlobalData g = PbGlobalData.getInstance();
        if (moduleId == 90005) {
            // the store's answer to 加/删自选: the button follows it
            refreshQuote();
        } else if (functionNo == 11) {
            PbStockRecord underlying = underlying();
            // Matched by request number; with no underlying drawn, every trend answer goes to the
            // contract's own array.
            boolean ofUnderlying = requestNo == underlyingTrendRequest && underlying != null;
            ArrayList<PbTrendRecord> trend = PbHQDataManager.getInstance().parseHQTrendData(jData, ofUnderlying ? underlying : stockRecord);
            ArrayList<PbTrendRecord> target = ofUnderlying ? g.getTrendStockDataArray() : g.getTrendDataArray();
            // A null parse leaves the previous points in place, and the view is redrawn from
            // whatever the arrays hold.
            if (trend != null) {
                target.clear();
                target.addAll(trend);
            }
            if (trendLineView != null) {
                trendLineView.updateData(stockRecord, underlying);
                trendLineView.updateAllView();
            }
        } else if (functionNo == 12) {
            ArrayList<PbDealRecord> deals = PbHQDataManager.getInstance().parseHQDetailData(jData);
            // Deals replace the previous list only when parsing gives a list.
            if (deals != null) {
                g.getDealDataArray().clear();
                g.getDealDataArray().addAll(deals);
            }
            if (trendLineView != null) {
                trendLineView.updateAllView();
            }
        } else if (functionNo == 13 && requestNo == mRequestCode[2]) {
            ArrayList<PbKLineRecord> klines = PbHQDataManager.getInstance().parseHQKLineData(jData);
            ArrayList<PbKLineRecord> target = chartType == CHART_WEEK ? g.getKLineWeekArray()
                    : chartType == CHART_MONTH ? g.getKLineMonthArray()
                    : chartType == CHART_MINUTE ? g.getKLineMinArray() : g.getKLineDataArray();
            // Cleared before the null check, so a failed parse leaves an empty chart rather than
            // the previous cycle's bars.
            target.clear();
            if (klines != null) {
                target.addAll(klines);
            }
            if (kLineView != null) {
                kLineView.updateData(stockRecord);
                kLineView.resetKLineParam(true);
                kLineView.updateAllData();
            }
        } else if (functionNo == 10) {
            onQuote();
        }
    }

    @Override
    public void onDataPush(int moduleId, int requestNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        // Every push, whatever its function or request number, is handled as a new quote of this
        // contract.
        if (stockRecord != null) {
            onQuote();
        }
    }

    /** a new quote of the contract: the host is told, the quote block and the trend follow it */
    private void onQuote() {
        PbStockRecord newRecord = new PbStockRecord();
        // getHQData returning false leaves the page as it was.
        if (PbHQDataManager.getInstance().getHQData(newRecord, stockRecord.MarketID, stockRecord.ContractID, false)) {
            // A host implementing the listener gets the new record in place of the copy into
            // stockRecord; this fragment's record then changes only if updateStockData is called.
            if (mActivity instanceof PbOnStockDetailFragmentListener) {
                ((PbOnStockDetailFragmentListener) mActivity).updateStockData(newRecord);
            } else {
                stockRecord.copyData(newRecord);
            }
            if (rootView != null) {
                refreshQuote();
            }
            // The resend stores a new underlying request number, which stops this branch from
            // repeating as long as that number is not 0.
            if (chartType == CHART_TREND && underlyingTrendRequest == 0 && hasUnderlying()) {
                // the option's underlying came with this quote after the trend was asked for
                subscribe();
                requestTrend();
            }
            if (trendLineView != null && chartType == CHART_TREND) {
                trendLineView.updateData(stockRecord, underlying());
                trendLineView.updateAllView();
            }
        }
    }

    @Override
    public void onDataCurStatus(int moduleId, int requestNo, int functionNo, long errorCode, int curStatus, JSONObject jData) {
    }

    @Override
    public void onOtherMessage(int aWhat, Bundle data) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_detail_trade) {
            // The trade page is 802601 for contracts isStockGJSXH accepts and 802301 for all
            // others.
            PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord,
                    PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag) ? 802601 : 802301);
        } else if (id == R.id.btn_detail_add_self) {
            toggleSelfStock();
        } else if (id == R.id.kLine_switch_btn || id == R.id.trend_switch_btn) {
            // Both chart switch buttons open the landscape page with the contract and the current
            // chart; its result comes back with request code 1.
            Intent intent = new Intent(mActivity, PbLandscapeDetailActivity.class);
            intent.putExtra("market", stockRecord.MarketID);
            intent.putExtra("code", stockRecord.ContractID);
            intent.putExtra("groupflag", stockRecord.GroupFlag);
            // Maps chartType to the landscape view type: trend 2, day 3, week 4, month 5, minute
            // 8; onActivityResult maps these back.
            intent.putExtra("viewtype", new int[]{2, 3, 4, 5, 8}[chartType]);
            // Started through the activity, so the result reaches the activity's onActivityResult;
            // this fragment's handler sees it only if the activity passes it on.
            mActivity.startActivityForResult(intent, 1);
        }
    }

    protected void toggleSelfStock() {
        PbSelfStockManager ssm = PbSelfStockManager.getInstance();
        // Deletion needs the stored PbCodeInfo, so the watchlist is searched by code, ignoring
        // case, and by market; only the first match is deleted.
        if (ssm.isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
            for (int i = 0; i < ssm.getSelfStockNum(); i++) {
                PbCodeInfo info = ssm.getSelfStockByIndex(i);
                if (info != null && stockRecord.ContractID.equalsIgnoreCase(info.ContractID) && stockRecord.MarketID == info.MarketID) {
                    // The toast shows only when the delete returns 0 or more; a negative result
                    // shows nothing.
                    if (ssm.delSelfStock(mPagerId, mPagerId, "3", info) >= 0) {
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        } else {
            ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
            list.add(new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset,
                    stockRecord.ContractName, stockRecord.GroupFlag));
            int ret = ssm.addSelfStock(mPagerId, mPagerId, "3", list);
            // 0 or more means added, -2 over the limit, and any other negative value is shown as
            // already present.
            Toast.makeText(mActivity, ret >= 0 ? "已添加到自选！" : (ret == -2 ? "自选超过最大限制！" : "自选已存在！"), Toast.LENGTH_LONG).show();
        }
        // Refreshed at once from the local watchlist; onDataAllReturn refreshes it again when
        // module 90005 answers.
        refreshQuote();
    }

    /** back from the landscape page: show the chart it ended on, reload indicators if changed */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1 && data != null && rootView != null) {
            if (data.getBooleanExtra("indicator", false) && kLineView != null) {
                kLineView.updateKLineIndexs();
            }
            // A missing extra defaults to 2, which selects the trend.
            int vt = data.getIntExtra("viewtype", 2);
            int[] ids = {R.id.rb_detail_trend, R.id.rb_detail_day, R.id.rb_detail_week, R.id.rb_detail_month, R.id.rb_detail_minute};
            // E.g. vt 8 lies in 6 to 13 and selects the minute chart; 2 or any unknown value gives
            // the trend. Checking the tab then runs showChart through the tab listener.
            int type = vt == 3 ? CHART_DAY : vt == 4 ? CHART_WEEK : vt == 5 ? CHART_MONTH : vt >= 6 && vt <= 13 ? CHART_MINUTE : CHART_TREND;
            ((RadioGroup) rootView.findViewById(R.id.rg_detail_chart)).check(ids[type]);
        }
    }

    /** taps, long presses and drags of the K-line chart go to the chart's gesture hooks */
    private class KLineGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here lets the detector go on to taps, long presses and scrolls of
            // this gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            kLineView.onTouchLine(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            kLineView.onLongPressLine(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only the first event's y is passed, together with the scroll distances.
            kLineView.onScrollLine(e1.getY(), distanceX, distanceY);
            return true;
        }
    }
}
