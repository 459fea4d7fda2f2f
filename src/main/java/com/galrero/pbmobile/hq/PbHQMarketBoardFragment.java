/*
 * Runs a market board. initData builds the groups, header columns and row adapter; selectGroup
 * then loads the chosen group's rows into nameItems, the list the adapter shares, and subscribes
 * quote pushes for the visible window. The list's scroll callbacks keep firstEntry and endEntry
 * current. An idle list resubscribes, while touch or horizontal scrolling calls unRegHandler.
 * mHandler redraws rows for subscription replies, replaces nameItems for a sort reply that matches
 * mRequestCode[1], and reports quick-trade order results. mChildDataMap is the selected group's
 * menus map; the drawer and My quotes work through it and mCurrentPosition.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The list engine the sibling boards of PbQiHuoFragment share (stocks, foreign futures, precious
 * metals, spot, stock options, futures options): a market-group bar, the rows of the chosen
 * group (or drawer sub-group) from the name tables with their quotes, header columns from the
 * board's header setting (tap: descending, ascending, none, sorted by the market module's general
 * query), quote pushes for the visible rows, pull-to-refresh and the refresh button, the
 * long-press quick menu, and the My-quotes hooks. A board names its page id, its market page
 * type and its market groups.
 */
public abstract class PbHQMarketBoardFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback, OnMineHQTitleClickListener, PbOnThemeChangedListener {

    /**
     * The smallest window of data rows, counted from firstEntry, that requestHQPush subscribes;
     * also endEntry's value after a group change.
     */
    private static final int PAGE_SIZE = 15;
    private static final int MENU_ITEM_COUNT = 5;
    /**
     * Per-column states kept in titleFlag. Only one column is ever non-NONE, because sortFieldById
     * resets all columns before setting one.
     */
    private static final int SORT_NONE = 0;
    private static final int SORT_ASC = 1;
    private static final int SORT_DESC = 2;
    /**
     * Parallel arrays: entry i's text labels menu id i. onMenuItemClick treats 100 as the
     * self-stock toggle, 101 as quick buy and 102 as quick sell.
     */
    private static final String[] MENU_TEXTS = {"加自选", "快买", "快卖"};
    private static final int[] MENU_IDS = {100, 101, 102};

    /** One entry of the group bar: its name and its drawer sub-groups with their rows. */
    protected static class BoardGroup {
        /**
         * menus is a LinkedHashMap, so the drawer lists sub-groups, and "全部" joins their rows, in
         * the order they were added.
         */
        public final String name;
        public final LinkedHashMap<String, ArrayList<PbNameTableItem>> menus = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();

        public BoardGroup(String name) {
            this.name = name;
        }
    }

    protected View rootView;
    protected PbHorizontalListView groupListView;
    protected PbHLVAdapter groupAdapter;
    private PbThemeChangeReceiver themeChangeReceiver;
    protected PbTListView rightListView;
    protected PbTOfferHQRightListAdapter rightListAdapter;
    protected PbCHScrollView hScrollView;
    private LinearLayout llLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;

    protected ArrayList<BoardGroup> groups;
    /**
     * The rows currently listed. It is final because the same list is handed to every
     * PbTOfferHQRightListAdapter, so it is always refilled in place and followed by
     * notifyListChanged.
     */
    protected final ArrayList<PbNameTableItem> nameItems = new ArrayList<PbNameTableItem>();
    /**
     * Points at the selected BoardGroup's menus map (assigned, not copied, in selectGroup); the
     * drawer reads it through getHQTableItemMap.
     */
    protected LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
    /**
     * Index into groups. My quotes may set it before initData, which resets it to 0 when it is out
     * of range.
     */
    public int mCurrentPosition = 0;
    /**
     * Set by showMineHQPageByIndex; the group switch is applied on the next
     * onHiddenChanged(false).
     */
    private boolean pendingMineHQPage = false;

    private ArrayList<PbMyTitleSetting> titleSettingArray;
    /**
     * Parallel per-column arrays with one entry per visible header cell, rebuilt together in
     * rebuildTitleViews.
     */
    private TextView[] titlesText = new TextView[0];
    private int[] sortTypes = new int[0];
    private int[] titleFlag = new int[0];

    /**
     * Window of data rows (not list positions) last reported by onScroll; requestHQPush and
     * redrawRows work from it.
     */
    private int firstEntry = 0;
    private int endEntry = PAGE_SIZE;
    /**
     * Request numbers: [0] holds the latest subscription and [1] the latest sort query, which
     * mHandler compares against to ignore replies to older sort taps.
     */
    private final int[] mRequestCode = new int[2];
    private PbModuleObject pbModuleObject;

    private PbQuickTradeMenuWindow mQuickTradeMenuWindow;
    /**
     * The row last long-pressed, copied field by field so onMenuItemClick can act on it after the
     * menu is tapped.
     */
    private final PbCodeInfo menuCodeInfo = new PbCodeInfo();
    /**
     * Whether that row was in the self-stock list when pressed; flipped after a successful add or
     * delete.
     */
    private boolean isSelfStock = false;

    protected boolean fromMyHQ = false;
    protected PbWoDeHangQingFragment myHQFragment;

    /** Page id of the board (requests use it as owner and receiver). */
    protected abstract int getBoardPagerId();

    /** Market page type of the board (10 stocks ... 20 futures options), which picks the columns. */
    protected abstract int getHQPageType();

    /** The market groups of the group bar. */
    protected abstract ArrayList<BoardGroup> buildGroups();

    /**
     * Only what values 1000 and 1002 are handled; a missing bundle or a false preHandleMessage
     * drops the message.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            if (b == null || !preHandleMessage(msg)) {
                return;
            }
            int requestNo = b.getInt("requestNO");
            int functionNo = b.getInt("functionNO");
            long errorno = b.getLong("errorCode");
            if (msg.what == 1000) {
                JSONObject data = (JSONObject) b.getSerializable("jData");
                // The subscription reply comes without jData: its quotes are already in the cache.
                if (functionNo == 10) {
                    redrawRows(true);
                }
                if (data == null) {
                    return;
                }
                // Only the reply to the latest sort request counts; a slower reply to an earlier
                // tap carries an older requestNO and is ignored.
                if (functionNo == 30 && mRequestCode[1] == requestNo) {
                    // A reply without Data or Rank keeps the current rows, but they are still
                    // redrawn and resubscribed.
                    ArrayList<PbNameTableItem> sorted = parseSortStockData(data);
                    if (sorted != null) {
                        nameItems.clear();
                        nameItems.addAll(sorted);
                    }
                    notifyListChanged();
                    // The row order changed, so the subscription is renewed for whatever rows now
                    // fill the window.
                    requestHQPush();
                } else if (functionNo == PbQuickTradeManager.FUNC_ORDER && PbQuickTradeManager.getInstance().containsReq(requestNo)) {
                    PbQuickTradeManager.getInstance().removeReq(requestNo);
                    // A negative error code shows the reply's text under key "2" in a modal dialog
                    // whose button only closes it.
                    if (errorno < 0) {
                        new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(data.getAsString("2"))
                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    } else {
                        // On success the order number is read from the first element of "data"
                        // under key "65"; an absent or empty array still shows the toast, with an
                        // empty number.
                        JSONArray arr = (JSONArray) data.get("data");
                        String wtbh = "";
                        if (arr != null && arr.size() > 0) {
                            wtbh = ((JSONObject) arr.get(0)).getAsString("65");
                        }
                        Toast.makeText(mActivity, String.format("委托编号：%s", wtbh), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == 1002) {
                // closeProgress runs for every 1002 message. All visible rows are rebound when
                // functionNo is 17; otherwise only updated ones are.
                closeProgress();
                redrawRows(functionNo == 17);
            }
        }
    };

    /**
     * Order matters here. The page ids must be set before any request, the group bar before
     * selectGroup, and the header and adapter before selectGroup resets sort flags and notifies
     * the list. groupListView must already exist, so addChildView has to have run first.
     */
    @Override
    public void initData() {
        mPagerId = getBoardPagerId();
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mBaseHandler = mHandler;
        pbModuleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, pbModuleObject);
        buildQuickTradeMenu();
        groups = buildGroups();
        ArrayList<String> names = new ArrayList<String>();
        for (BoardGroup group : groups) {
            names.add(group.name);
        }
        groupAdapter = new PbHLVAdapter(mActivity, names, groupListView, MENU_ITEM_COUNT);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGroup(position);
            }
        });
        rebuildTitleViews();
        createRightAdapter();
        // A stale index, say 3 on a board with two groups, falls back to the first group instead
        // of being ignored by selectGroup.
        if (mCurrentPosition >= groups.size()) {
            mCurrentPosition = 0;
        }
        selectGroup(mCurrentPosition);
    }

    @Override
    public void addChildView() {
        // The futures board's layout is reused, so its view ids (item1, item2..item18,
        // listView_right) are the ones this class looks up.
        rootView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);
        groupListView = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
        rightListView = (PbTListView) rootView.findViewById(R.id.listView_right);
        leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        llLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        hScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
        rightListView.setOnScrollListener(this);
        rightListView.setOnItemLongClickListener(this);
        // Pull-to-refresh resubscribes and rebinds from the cache, then ends the pull at once
        // without waiting for a reply.
        rightListView.setonRefreshListener(new PbTListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestHQPush();
                notifyListChanged();
                rightListView.onRefreshComplete();
            }
        });
        // The header refresh button only renews the subscription; rows update when the reply
        // reaches mHandler.
        img_public_head_right_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestHQPush();
            }
        });
        // The fixed name column takes 3/9 of the screen and each header cell 2/9, so three cells
        // fill the rest. That is why rebuildTitleViews shows the right arrow only when there are
        // more than three columns.
        int screenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        View leftHead = rootView.findViewById(R.id.item1);
        leftHead.getLayoutParams().width = screenWidth * 3 / 9;
        if (mListener != null) {
            mListener.clearHScrollView();
            mListener.addHScrollView(hScrollView);
        }
        applyThemeColors();
        // The board's layout goes into the shell's content host, which is part of the
        // mBaseRootView that initView returns.
        mflContent.addView(rootView);
    }

    /** The board's colours from the theme, as the futures board (PbQiHuoFragment) sets its own. */
    private void applyThemeColors() {
        PbThemeManager theme = PbThemeManager.getInstance();
        theme.setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_hq_qihuo, "c_4_1");
        theme.setBackgroundColorByResIdWithPbColorId(rootView, R.id.hlv_listview, "c_3_1");
        theme.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_up, "c_3_1");
        theme.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_down, "c_3_1");
        theme.setBackgroundColorByResIdWithPbColorId(rootView, R.id.head_rightlist, "c_4_4");
        theme.setTextColorByResIdWithPbColorId(rootView, R.id.item1, "c_1_7");
    }

    /** The theme is switched while the board is kept (the trade drawer's 主题): it takes the new colours. */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on the application context for the theme-change action and unregistered in
        // onDetach, so each attach/detach pair registers exactly one receiver.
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
        initBaseViewColors();
        applyThemeColors();
        for (TextView tv : titlesText) {
            tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
        createRightAdapter();
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        buildQuickTradeMenu();
    }

    /**
     * Passes a row's horizontal scroll view and the list to the host to keep it aligned with the
     * header; observer scroll views also get this board as their listener.
     */
    @Override
    public void addHViews(PbCHScrollView scrollView) {
        if (mListener != null) {
            mListener.addHViews(scrollView, rightListView);
        }
        if (scrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
        }
    }

    /**
     * Column index 0 maps to view id item2 and index 16 to item18, resolved by name at run time;
     * item1 is the fixed name header.
     */
    private TextView headerCell(int index) {
        int id = getResources().getIdentifier(String.format("item%d", index + 2), "id", mActivity.getPackageName());
        return (TextView) llLayout.findViewById(id);
    }

    /**
     * Header cells item2..item18 from the board's header setting (at most 17).
     */
    private void rebuildTitleViews() {
        // At most 17 columns are shown because only item2..item18 exist; a null setting list gives
        // no columns.
        titleSettingArray = PbTOfferHQRightListAdapter.getTitleSettings(getHQPageType());
        int count = Math.min(17, titleSettingArray == null ? 0 : titleSettingArray.size());
        titlesText = new TextView[count];
        sortTypes = new int[count];
        titleFlag = new int[count];
        int width = PbViewTools.getScreenSize(mActivity).widthPixels * 2 / 9;
        // All 17 cells are hidden first so that columns left from an earlier setting don't stay
        // visible.
        for (int i = 0; i < 17; i++) {
            headerCell(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < count; i++) {
            final int index = i;
            PbMyTitleSetting setting = titleSettingArray.get(i);
            TextView tv = headerCell(i);
            tv.setText(setting.name);
            tv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            lp.width = width;
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv.setPadding(0, 0, 20, 0);
            tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            setDrawable(R.drawable.pb_zx_img_xiala, tv);
            // The setting's sortType string becomes the field id sent with this column's sort
            // query.
            sortTypes[i] = PbSTD.StringToInt(setting.sortType);
            titlesText[i] = tv;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortFieldById(index);
                }
            });
        }
        // The header starts at its left edge; the right arrow appears only when more than three
        // columns can't fit.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(count > 3 ? View.VISIBLE : View.INVISIBLE);
    }

    private void setDrawable(int resId, TextView tv) {
        Drawable drawable = mActivity.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Clears every column's state and arrow; the rows themselves are left as they are.
     */
    private void resetSortFlags() {
        for (int i = 0; i < titlesText.length; i++) {
            titleFlag[i] = SORT_NONE;
            setDrawable(R.drawable.pb_zx_img_xiala, titlesText[i]);
        }
    }

    /** Column tap: none → descending → ascending → none. */
    public void sortFieldById(int fieldIndex) {
        int flag = titleFlag[fieldIndex];
        resetSortFlags();
        flag = flag == SORT_NONE ? SORT_DESC : (flag == SORT_DESC ? SORT_ASC : SORT_NONE);
        titleFlag[fieldIndex] = flag;
        if (flag == SORT_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf, titlesText[fieldIndex]);
            // Direction 0 is sent for descending and 1 for ascending.
            requestGeneralData(0, sortTypes[fieldIndex]);
        } else if (flag == SORT_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, titlesText[fieldIndex]);
            requestGeneralData(1, sortTypes[fieldIndex]);
        } else {
            showChosenRows();
            notifyListChanged();
            requestHQPush();
        }
    }

    public int getSortFlag(int fieldIndex) {
        return titleFlag[fieldIndex];
    }

    /**
     * Looks up the market module lazily, and again whenever the holder is empty; callers must
     * handle null when no module is found.
     */
    private PbHQService hqService() {
        if (pbModuleObject == null) {
            pbModuleObject = new PbModuleObject();
        }
        if (pbModuleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, pbModuleObject);
        }
        return (PbHQService) pbModuleObject.mModuleObj;
    }

    /**
     * Sends every listed row, not only the visible window, so the reply ranks the whole current
     * list. The request number is kept in mRequestCode[1] for matching, and without a service
     * nothing is sent.
     */
    private void requestGeneralData(int direction, int fieldId) {
        PbJSONArray codes = new PbJSONArray();
        for (PbNameTableItem item : nameItems) {
            PbJSONObject obj = new PbJSONObject();
            obj.put("5", PbSTD.IntToString(item.MarketID), false);
            obj.put("6", item.ContractID, false);
            codes.add(obj.getString());
        }
        PbJSONObject req = new PbJSONObject();
        req.put("2", PbSTD.IntToString(direction), false);
        req.put("3", PbSTD.IntToString(fieldId), false);
        req.put("4", codes.getString(), true);
        PbHQService service = hqService();
        if (service != null) {
            mRequestCode[1] = service.HQQueryGeneralData(mOwner, mReceiver, 30, req.toJSONString());
        }
    }

    /** Ranked rows of a sort reply: Data[].Rank[] with "11" market and "10" code. */
    private ArrayList<PbNameTableItem> parseSortStockData(JSONObject jData) {
        JSONArray data = (JSONArray) jData.get("Data");
        if (data == null) {
            return null;
        }
        for (Object o : data) {
            JSONArray rank = (JSONArray) ((JSONObject) o).get("Rank");
            if (rank == null) {
                continue;
            }
            ArrayList<PbNameTableItem> result = new ArrayList<PbNameTableItem>();
            for (Object r : rank) {
                JSONObject row = (JSONObject) r;
                short market = (short) PbSTD.StringToInt(row.getAsString("11"));
                String code = row.getAsString("10");
                PbNameTableItem item = new PbNameTableItem();
                item.MarketID = market;
                item.ContractID = code;
                PbNameTable table = PbHQDataManager.getInstance().getNameTable(market);
                if (table != null) {
                    table.getItemData(item, market, code);
                }
                result.add(item);
            }
            return result;
        }
        return null;
    }

    /** Subscribes quote pushes for the rows on screen (at least PAGE_SIZE rows). */
    protected void requestHQPush() {
        if (nameItems.isEmpty()) {
            return;
        }
        PbHQService service = hqService();
        if (service == null) {
            return;
        }
        // The window covers at least PAGE_SIZE rows. With firstEntry 20 and endEntry 28, end is 35
        // and rows 20..34 are subscribed, or fewer if the list ends first. An empty list or
        // missing service sends nothing.
        int end = Math.max(endEntry, firstEntry + PAGE_SIZE);
        PbJSONArray codes = new PbJSONArray();
        for (int i = firstEntry; i < nameItems.size() && i < end; i++) {
            PbNameTableItem item = nameItems.get(i);
            PbJSONObject obj = new PbJSONObject();
            obj.put("2", PbSTD.IntToString(item.MarketID), false);
            obj.put("3", item.ContractID, false);
            codes.add(obj.getString());
        }
        PbJSONObject req = new PbJSONObject();
        req.put("1", codes.getString(), true);
        mRequestCode[0] = service.HQSubscribe(mOwner, mReceiver, 0, req.toJSONString());
    }

    /** Rebinds the visible rows whose quote changed (all of them when force). */
    private void redrawRows(boolean force) {
        if (rightListAdapter == null) {
            return;
        }
        int first = rightListView.getFirstVisiblePosition();
        int s = Math.max(0, Math.min(first - 1, firstEntry));
        int e = Math.max(rightListView.getLastVisiblePosition(), endEntry);
        for (int i = s; i < nameItems.size() && i < e; i++) {
            PbNameTableItem item = nameItems.get(i);
            PbStockRecord record = new PbStockRecord();
            // The quote is read from the store for the row's market and group flag; unless force
            // is set, only rows whose record reports a new update are rebound.
            PbHQDataManager.getInstance().getHQDataStore(item.MarketID, item.GroupFlag).getData(record, item.MarketID, item.ContractID, true);
            if (force || record.HQRecord.isbNewUpdated()) {
                View view = rightListView.getChildAt(i + 1 - first);
                if (view != null) {
                    rightListAdapter.getView(i, view, rightListView);
                }
            }
        }
    }

    /**
     * 17 matches the header cell cap in rebuildTitleViews. The adapter gets nameItems itself, so
     * later changes only need notifyListChanged.
     */
    private void createRightAdapter() {
        rightListAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(),
                this, nameItems, false, 17, getHQPageType(), mActivity);
        rightListView.setAdapter(rightListAdapter);
    }

    protected void notifyListChanged() {
        if (rightListAdapter != null) {
            rightListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows of one group by its menu rules (MarketAndCode, MarketAndGroup, Market).
     */
    protected static ArrayList<BoardGroup> groupsFromMarkets(ArrayList<PbCUserMarket> markets) {
        ArrayList<BoardGroup> result = new ArrayList<BoardGroup>();
        if (markets == null) {
            return result;
        }
        for (PbCUserMarket market : markets) {
            BoardGroup group = new BoardGroup(market.mName);
            ArrayList<PbCUserMarketMenu> menus = market.getMarketMenuList();
            if (menus != null) {
                for (PbCUserMarketMenu menu : menus) {
                    if (menu.mTitle == null || group.menus.containsKey(menu.mTitle)) {
                        continue;
                    }
                    ArrayList<PbNameTableItem> rows = new ArrayList<PbNameTableItem>();
                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        short marketId = (short) PbSTD.StringToInt(rule.mMarketID);
                        rows.addAll(rowsByRule(marketId, rule.mCategory, rule.mCode, rule.mGroupCode));
                    }
                    group.menus.put(menu.mTitle, rows);
                }
            }
            result.add(group);
        }
        return result;
    }

    /**
     * category is compared ignoring case; code is used only for MarketAndCode and groupCode only
     * for MarketAndGroup. A market id at or below 0, a null or unknown category, or a market
     * without a name table gives an empty list.
     */
    protected static ArrayList<PbNameTableItem> rowsByRule(short marketId, String category, String code, String groupCode) {
        ArrayList<PbNameTableItem> rows = new ArrayList<PbNameTableItem>();
        if (marketId <= 0 || category == null) {
            return rows;
        }
        PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketId);
        if (table == null) {
            return rows;
        }
        if (category.equalsIgnoreCase("MarketAndCode")) {
            rows.addAll(table.getDataByCode(marketId, code));
        } else if (category.equalsIgnoreCase("MarketAndGroup")) {
            rows.addAll(table.getDataByGroup(marketId, groupCode));
        } else if (category.equalsIgnoreCase("Market")) {
            rows.addAll(table.getData(marketId));
        }
        return rows;
    }

    /** One group per market of a market-id list (the options boards). */
    protected static ArrayList<BoardGroup> groupsFromMarketIds(ArrayList<String> marketIds, String title) {
        ArrayList<BoardGroup> result = new ArrayList<BoardGroup>();
        if (marketIds == null) {
            return result;
        }
        for (int i = 0; i < marketIds.size(); i++) {
            BoardGroup group = new BoardGroup(marketIds.size() == 1 ? title : title + (i + 1));
            group.menus.put(title, rowsByRule((short) PbSTD.StringToInt(marketIds.get(i)), "Market", null, null));
            result.add(group);
        }
        return result;
    }

    /** Fills nameItems from the chosen sub-group, or from all of them for "全部". */
    private void showChosenRows() {
        nameItems.clear();
        ArrayList<PbNameTableItem> rows = mChildDataMap.get(mChosedGroup);
        if (ALL_GROUP.equals(mChosedGroup) || rows == null) {
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                nameItems.addAll(entry.getValue());
            }
        } else {
            nameItems.addAll(rows);
        }
    }

    /**
     * Switching groups always starts from "全部", unsorted, at the top of the list, with the window
     * reset to the first PAGE_SIZE rows. It then resubscribes and passes the sub-group name to an
     * embedding My quotes page. The left button is shown only for groups with more than one
     * sub-group and never when embedded, matching openSlidingMenu's rule. Out-of-range positions
     * and calls before initData are ignored.
     */
    public void selectGroup(int position) {
        if (groups == null || position < 0 || position >= groups.size()) {
            return;
        }
        mCurrentPosition = position;
        groupAdapter.setSeclection(position);
        groupAdapter.notifyDataSetChanged();
        groupListView.scrollToIndex(position);
        if (mListener != null) {
            mListener.resetToPos();
        }
        mChildDataMap = groups.get(position).menus;
        mChosedGroup = ALL_GROUP;
        mCurrentItem = ALL_GROUP;
        resetSortFlags();
        showChosenRows();
        firstEntry = 0;
        endEntry = PAGE_SIZE;
        tv_public_head_left.setText(ALL_GROUP);
        tv_public_head_left.setVisibility(mChildDataMap.size() > 1 && !fromMyHQ ? View.VISIBLE : View.INVISIBLE);
        notifyListChanged();
        rightListView.setSelection(0);
        requestHQPush();
        setMineHQMenuName(mCurrentItem);
    }

    @Override
    public void slidingMenuItemChange(String chosedGroup) {
        // super closes the drawer, and the column arrows are cleared before the pick is checked.
        super.slidingMenuItemChange(chosedGroup);
        resetSortFlags();
        if (chosedGroup == null || chosedGroup.equals(mChosedGroup)) {
            return;
        }
        // Apart from "全部", only names in the current group's map are accepted; anything else
        // leaves the rows unchanged.
        if (!ALL_GROUP.equals(chosedGroup) && !mChildDataMap.containsKey(chosedGroup)) {
            return;
        }
        mChosedGroup = chosedGroup;
        mCurrentItem = chosedGroup;
        showChosenRows();
        tv_public_head_left.setText(chosedGroup);
        notifyListChanged();
        requestHQPush();
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    @Override
    public void onResume() {
        // onShown runs here only for a visible board; a hidden board runs it from onHiddenChanged
        // when it is shown again.
        super.onResume();
        if (!isHidden()) {
            onShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A page requested through showMineHQPageByIndex while hidden is selected now, before
            // the usual refresh.
            if (pendingMineHQPage) {
                pendingMineHQPage = false;
                selectGroup(mCurrentPosition);
            }
            onShown();
        }
    }

    private void onShown() {
        // The list's UI listener is fetched again for this page id each time the board is shown.
        rightListView.setPbUIListener(PbUIManager.getInstance().getUIListener(mPagerId));
        // When embedded in My quotes, the board hides its own header and group bar, republishes
        // its sub-group name, and hands its header scroll view back to the host at the start
        // position.
        if (fromMyHQ) {
            setWDHQHead(true);
            setMineHQMenuName(mCurrentItem);
            if (mListener != null) {
                mListener.addHScrollView(hScrollView);
                mListener.resetToPos();
            }
        }
        notifyListChanged();
        requestHQPush();
    }

    // ---- My quotes ----

    public void setFromMyHQ(boolean fromMyHQ) {
        this.fromMyHQ = fromMyHQ;
    }

    public void setFromMyHQ(boolean fromMyHQ, PbWoDeHangQingFragment myHQFragment) {
        this.fromMyHQ = fromMyHQ;
        this.myHQFragment = myHQFragment;
    }

    @Override
    protected void setMineHQMenuName(String name) {
        // The host is the fragment given to setFromMyHQ, or else the parent fragment; names are
        // passed up only when embedded.
        PbWoDeHangQingFragment host = myHQFragment;
        if (host == null && getParentFragment() instanceof PbWoDeHangQingFragment) {
            host = (PbWoDeHangQingFragment) getParentFragment();
        }
        if (fromMyHQ && host != null) {
            host.setMineHQMenuName(name);
        }
    }

    @Override
    public void setMineHQCurrentIndex(int index) {
        // Only stores the index; it takes effect at the next selectGroup, such as the one in
        // initData.
        mCurrentPosition = index;
    }

    @Override
    public void showMineHQPageByIndex(int index) {
        // Deferred: the group switch happens when the board is next shown, in onHiddenChanged.
        mCurrentPosition = index;
        pendingMineHQPage = true;
    }

    @Override
    public void onMineHQTitleItemClick(int index) {
        // Title taps from My quotes switch groups only on the visible, embedded board.
        if (!isHidden() && fromMyHQ) {
            selectGroup(index);
        }
    }

    /** Embedded in My quotes the board shows neither its own header nor its group bar. */
    public void setWDHQHead(boolean embedded) {
        // The views are hidden only when embedded and fromMyHQ both hold; otherwise both are
        // shown.
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setVisibility(embedded && fromMyHQ ? View.GONE : View.VISIBLE);
        }
        if (groupListView != null) {
            groupListView.setVisibility(embedded && fromMyHQ ? View.GONE : View.VISIBLE);
        }
    }

    public void setHeadBarVisbile(boolean visible) {
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Puts the middle of the list in view (landscape full screen of the options boards). */
    public void scrollListToCenter() {
        if (rightListView != null && !nameItems.isEmpty()) {
            // The position nameItems.size() / 2 counts the pull header, so with 30 rows it selects
            // position 15, which is data row 14.
            rightListView.setSelection(nameItems.size() / 2);
        }
    }

    /** Back to the first column and the top row. */
    public void resetPos() {
        if (mListener != null) {
            mListener.resetToPos();
        }
        if (rightListView != null) {
            rightListView.setSelection(0);
        }
    }

    // ---- list scrolling ----

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An idle list calls regHandler and subscribes the new window; dragging calls unRegHandler
        // until the list settles. Flinging changes nothing here.
        if (scrollState == SCROLL_STATE_IDLE) {
            regHandler();
            requestHQPush();
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            unRegHandler();
        }
    }

    /** List positions count the pull header at 0; data row i sits at position i + 1. */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With the header visible (firstVisibleItem 0) and 10 items on screen, firstEntry is 0 and
        // endEntry 9. At firstVisibleItem 6 they become 5 and 15, with endEntry capped at the row
        // count.
        firstEntry = Math.max(0, firstVisibleItem - 1);
        endEntry = Math.min(nameItems.size(), Math.max(0, firstVisibleItem - 1 + visibleItemCount));
    }

    @Override
    public void onScrollToRightEdge() {
        // The arrows show which way more columns lie: at the right edge only the left arrow is
        // shown.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToLeftEdge() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        // Horizontal scrolling gates the handler the same way as vertical scrolling, but doesn't
        // resubscribe when it stops.
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            regHandler();
        } else {
            unRegHandler();
        }
    }

    @Override
    public void onScrollStoped() {
    }

    // ---- long-press quick menu ----

    private void buildQuickTradeMenu() {
        // Built from the parallel MENU_TEXTS and MENU_IDS arrays; called in initData and again on
        // each theme change, replacing the window each time.
        ArrayList<PbQuickTradeMenuItem> items = new ArrayList<PbQuickTradeMenuItem>();
        for (int i = 0; i < MENU_TEXTS.length; i++) {
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.menuText = MENU_TEXTS[i];
            item.menuId = MENU_IDS[i];
            item.menuBGId = PbContractDetailUtil.getKMKMPopItemResId();
            item.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
            item.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_13));
            items.add(item);
        }
        mQuickTradeMenuWindow = new PbQuickTradeMenuWindow(mActivity, items);
        mQuickTradeMenuWindow.setMenuClickCallback(this);
    }

    public PbQuickTradeMenuWindow getQuickTradeMenuWindow() {
        return mQuickTradeMenuWindow;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the pull header, so the data row is position - 1; a press on the header or
        // past the last row isn't consumed.
        int index = position - 1;
        if (index < 0 || index >= nameItems.size()) {
            return false;
        }
        PbNameTableItem item = nameItems.get(index);
        menuCodeInfo.MarketID = item.MarketID;
        menuCodeInfo.ContractID = item.ContractID;
        menuCodeInfo.ContractName = item.ContractName;
        menuCodeInfo.GroupFlag = item.GroupFlag;
        menuCodeInfo.GroupOffset = item.GroupOffset;
        isSelfStock = PbSelfStockManager.getInstance().isStockExist(item.ContractID, item.MarketID);
        // The first item reads as delete or add, depending on whether the row is already a self
        // stock.
        mQuickTradeMenuWindow.setMenuItemText(0, isSelfStock ? "删自选" : "加自选");
        // 指数、板块、外盘等不提供快速交易的功能
        boolean quickTrade = !PbDataTools.isStockBKIndex(item.MarketID, item.GroupFlag)
                && !PbDataTools.isStockIndex(item.MarketID, item.GroupFlag) && !PbDataTools.isStockWH(item.MarketID, item.GroupFlag);
        // Buy and sell (ids 101 and 102) are disabled, not hidden, for rows the checks above
        // exclude.
        mQuickTradeMenuWindow.setButtonEnable(101, quickTrade);
        mQuickTradeMenuWindow.setButtonEnable(102, quickTrade);
        mQuickTradeMenuWindow.setOutsideTouchable(true);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // The menu is placed above the pressed row: at the row's screen top minus its height, plus
        // 5 px.
        mQuickTradeMenuWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, loc[1] - view.getHeight() + 5);
        return true;
    }

    @Override
    public void onMenuItemClick(int action) {
        if (mQuickTradeMenuWindow.isShowing()) {
            mQuickTradeMenuWindow.dismiss();
        }
        if (action == 101 || action == 102) {
            // A visitor without a token is sent to registration instead of trading when
            // isNeedCheckRegLogin("802000", false) is true.
            if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(record, menuCodeInfo.MarketID, menuCodeInfo.ContractID, false);
            // The order dialog takes the top page; once it closes, this board is the top page again
            // with its handler, so the order's reply and the quote pushes reach it.
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(dialog -> {
                PbUIManager.getInstance().registerTop(mPagerId);
                PbUIManager.getInstance().getUIListener(mPagerId).regHandler(mBaseHandler);
            });
            // true asks for a buy (101) and false for a sell (102).
            PbQuickTradeManager.getInstance().quickTrade(action == 101, record, mPagerId);
            requestHQPush();
        } else if (action == 100) {
            if (isSelfStock) {
                // The stored self-stock entry is found by market id and case-insensitive code,
                // because deletion takes that entry rather than menuCodeInfo; a non-negative
                // result counts as deleted.
                PbCodeInfo found = null;
                int n = PbSelfStockManager.getInstance().getSelfStockNum();
                for (int i = 0; i < n; i++) {
                    PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (info != null && info.MarketID == menuCodeInfo.MarketID && menuCodeInfo.ContractID.equalsIgnoreCase(info.ContractID)) {
                        found = info;
                        break;
                    }
                }
                if (found != null && PbSelfStockManager.getInstance().delSelfStock(mOwner, mReceiver, "3", found) >= 0) {
                    isSelfStock = false;
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
            } else {
                ArrayList<PbCodeInfo> array = new ArrayList<PbCodeInfo>(1);
                array.add(menuCodeInfo);
                // A non-negative result means added; -1 and -2 get their own toasts, and any other
                // negative result shows nothing.
                int rc = PbSelfStockManager.getInstance().addSelfStock(mOwner, mReceiver, "3", array);
                if (rc >= 0) {
                    isSelfStock = true;
                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                } else if (rc == -1) {
                    Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                } else if (rc == -2) {
                    Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the live list the adapter shows, not a copy.
     */
    public ArrayList<PbNameTableItem> getNameItems() {
        return nameItems;
    }
}
