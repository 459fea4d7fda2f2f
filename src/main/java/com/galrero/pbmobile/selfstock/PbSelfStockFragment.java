/*
 * Shows the user's saved instruments as a quote list, with a horizontally scrolling header of
 * configurable columns, a marquee of index codes, header-click sorting and a long-press
 * quick-trade menu. Each time the page becomes visible, through onResume or unhiding, it reloads
 * the saved codes from PbSelfStockManager into the static displayItems, subscribes quotes for the
 * visible window plus the index codes, and queries alerts. Quote pushes and request replies arrive
 * in the PbHandler field, which redraws changed rows in place or reloads the list. Sorting
 * reorders displayItems in place and keeps a static snapshot in originalItems so the unsorted
 * order can be restored. sortState, sortStates, isEditMode and the head button text must change
 * together, because the edit button also serves as the cancel-sort button.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMarqueeView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbSelfStockFragment extends PbBaseFragment implements
        View.OnClickListener, AdapterView.OnItemLongClickListener,
        PbStartupDataQuery.AllHQQueryReturnInterface,
        PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback, PbOnThemeChangedListener {
    /**
     * Returns the shared sortState. The sort comparator reads it on every comparison: 13
     * (ascending) puts larger values last, and any other value puts them first.
     */
    static int beginPageMonitor()
    {
        return sortState;
    }
    private static final String TAG = "PbSelfStockFragment";
    // 订阅行情时至少覆盖的条数
    private static final int MIN_SUBSCRIBE_COUNT = 15;
    /**
     * Rows currently shown, shared by every instance because the field is static. It is created
     * once in initLists and handed to the adapter, so it is cleared and refilled in place rather
     * than replaced, which keeps the adapter's reference pointing at the live rows.
     */
    private static ArrayList<PbNameTableItem> displayItems;
    /**
     * Set when the user leaves for the search or edit screens. It makes requestOptionalSorting
     * retake the originalItems snapshot even if the row count did not change, so rows added or
     * removed elsewhere end up in the restore copy.
     */
    private static Boolean needReload = false;
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter klinePopAdapter;
    // 12 不排序, 13 升序, 14 降序
    private static int sortState = 12;
    /**
     * Direction flag kept beside sortState: 10 while ascending, 11 while descending and 12 when
     * unsorted. setCurrentPropertyUsed can overwrite it from outside without touching sortState.
     */
    private static int sortFlag = 12;
    private static final int SORT_DEFAULT = 12;
    /**
     * Unsorted copy of displayItems taken by requestOptionalSorting. Cancelling a sort, from the
     * head button or a third header click, copies it back so the saved order returns. While it is
     * still null, cancelling leaves the rows in their current order.
     */
    private static ArrayList<PbNameTableItem> originalItems;
    private static final int SORT_ASC_FLAG = 10;
    private static final int SORT_DESC_FLAG = 11;
    private static final int SORT_ASC = 13, SORT_DESC = 14;
    /**
     * Menu labels paired by index with menuIds in initQuickMenu, so the two arrays must keep the
     * same order; a longer array is cut to the shorter one. onMenuItemClick switches on the ids,
     * not on the label positions.
     */
    private static final String[] menuTexts = {"删自选", "快买", "快卖", "询价", "预警",
            "条件单"};
    /**
     * Ids for the labels above, kept in this order inside the menu. Position 1 is therefore 101
     * and position 2 is 102, which onItemLongClick relies on when it relabels the buy and sell
     * entries with setMenuItemText.
     */
    private static final int[] menuIds = {100, 101, 102, 105, 103, 104};
    private PbQuickTradeMenuWindow quickTradeMenuWindow;
    private ArrayList<PbQuickTradeMenuItem> quickTradeMenuItems;
    private int[] columnWidths;
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Field id of each header column, indexed like headerViews and sortStates. sortFieldById
     * copies the clicked column's entry into sortFieldId, the value the comparator switches on.
     */
    private int[] fieldIds;
    private PbMarqueeView marqueeView;
    /**
     * True while the left head button acts as the edit button. False while a sort is active, when
     * the same button cancels the sort instead.
     */
    private boolean isEditMode;
    /**
     * moduleId and reservId are the identifiers passed to delSelfStock when a row is removed
     * through the long-press menu.
     */
    private int moduleId;
    private int reservId;
    private PbModuleObject hqModule;
    /**
     * Holds the quote service, looked up lazily by subscribeQuotes. Once its mModuleObj is filled,
     * the platform lookup is not repeated.
     */
    private PbModuleObject hqSubscribeModule;
    /**
     * Saved codes copied from PbSelfStockManager on each reload. Rows for display are built from
     * it after the market filter is applied.
     */
    private ArrayList<PbCodeInfo> selfStockCodes;
    /**
     * Index codes shown in the marquee. subscribeQuotes appends them to every non-empty
     * subscription, so initMarquee must have filled this list before the first subscription is
     * sent.
     */
    private ArrayList<PbCodeInfo> indexCodes;
    private PbTListView listView;
    private PbTOfferSelfHQRightListAdapter listAdapter;
    /**
     * Per-column sort state, indexed like headerViews: 0 none, 2 ascending, 1 descending.
     * initHeaderColumns resets every entry to none.
     */
    private int[] sortStates;
    private TextView[] headerViews;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Horizontal scroller of the header. resizeHeaderColumns registers it with the host activity
     * so that the row scrollers move in step with it.
     */
    private PbCHScrollView headerScrollView;
    private View headerLayout;
    private DisplayMetrics screenMetrics;
    /**
     * The host activity, cast in onAttach. It links the header scroller to the row scrollers and
     * resets their scroll positions.
     */
    private PbOnSelfFragmentListener selfFragmentListener;
    private PbThemeChangeReceiver themeChangeReceiver;
    private TextView editButton;
    private TextView titleText;
    private ImageView searchButton;
    private ImageView updateButton;
    private View rootView;
    private TextView addTipText;
    private ImageView multiColumnButton;
    /**
     * Pull-to-refresh handler. It waits one second on a background thread, then resubscribes the
     * visible window from that thread. Back on the main thread it redraws the list and ends the
     * refresh indicator. If the sleep is interrupted, the exception is only printed and the
     * subscription still goes out.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscribeQuotes(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    listAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }

            }.execute(null, null, null);
        }
    };

    /**
     * Builds the page once, and the call order matters. initLists sets screenMetrics and findViews
     * sets the arrows and edit button before initHeaderColumns uses them. initListView ends in
     * resizeHeaderColumns, which sets headerLayout before applyThemeColors reads it. initMarquee
     * fills indexCodes before any subscription. Assigning mBaseHandler routes the base class's
     * messages to the handler field.
     */
    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_mystock_fragment, null);
        mPagerId = 803000;
        mBaseHandler = handler;
        initLists();
        findViews();
        initHeaderColumns();
        initListView();
        initMarquee();
        applyThemeColors();
        return rootView;

    }

    /**
     * Resets the page to edit mode and creates fresh module holders and an empty code list. No
     * rows are loaded here; that happens when the page becomes visible.
     */
    @Override
    public void initData() {
        super.initData();
        isEditMode = true;
        moduleId = 803000;
        reservId = 803000;
        hqModule = new PbModuleObject();
        hqSubscribeModule = new PbModuleObject();
        selfStockCodes = new ArrayList<>();
    }

    /**
     * Set when a sort is cancelled with the head button, because the cancelled column keeps its
     * stored state of 2 or 1. The next header click then restarts at ascending instead of
     * continuing that column's cycle.
     */
    private boolean forceAscSort = false;

    /**
     * Runs each time the page becomes visible. It resets the row scrollers and re-registers the
     * list with this page's UI listener. It rebuilds the header and adapter only when the column
     * settings changed. Then it returns to the top, resets the market filter to all, reloads and
     * subscribes the rows, queries pending alerts and finally asks the manager to sync the saved
     * list.
     */
    private void openAccountFallback() {
        if (selfFragmentListener != null) {
            selfFragmentListener.resetToPosSelf();
            leftArrow.setVisibility(View.INVISIBLE);
        }
        listView.setPbUIListener(PbUIManager.getInstance().getUIListener(
                mPagerId));
        // Rebuilding the header also drops any sort, so the header is scrolled back to its first
        // column to match the new adapter.
        if (isTitleSettingChanged()) {
            initHeaderColumns();
            initListAdapter();
            headerScrollView.scrollTo(0, 0);
        }
        resetListSelection();
        // Filter 100 matches no case in loadSelfStocks, so every saved code is shown.
        marketFilter = MARKET_IDS[0];
        refreshSelfStockList();
        subscribeQuotes(false);
        queryAlarms();
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    /**
     * onResume also fires for a hidden fragment, so the refresh runs only when the page is shown;
     * onHiddenChanged covers later show and hide changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            openAccountFallback();
        }
    }

    /**
     * Showing the page refreshes it fully. Hiding it only syncs the saved list with the manager.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            openAccountFallback();
        } else {
            PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing triggers the same sync as hiding, so leaving the app also pushes the saved list.
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    /**
     * Creates the shared row list only on first use, so a rebuilt fragment binds its new adapter
     * to the same static list.
     */
    private void initLists() {
        if (displayItems == null) {
            displayItems = new ArrayList<>();
        }
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        initQuickMenu();
    }

    /**
     * Builds one menu entry per label and id pair, stopping at the shorter array. Background, text
     * colour and text size are read from resources here, which is why onThemeChanged calls this
     * again. The font dimension is converted from pixels to dip with px2dip before it is stored.
     */
    private void initQuickMenu() {
        quickTradeMenuItems = new ArrayList<>(menuTexts.length);
        for (int i = 0; i < menuTexts.length && i < menuIds.length; i++) {
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.menuText = menuTexts[i];
            item.menuBGId = PbContractDetailUtil.getKMKMPopItemResId();
            item.menuId = menuIds[i];
            item.menuTextColor = mActivity.getResources().getColor(
                    R.color.pb_color15);
            item.menuTextSize = PbViewTools.px2dip(mActivity, mActivity
                    .getResources().getDimension(R.dimen.pb_font_13));
            quickTradeMenuItems.add(item);
        }
        quickTradeMenuWindow = new PbQuickTradeMenuWindow(mActivity,
                quickTradeMenuItems);
        quickTradeMenuWindow.setMenuClickCallback(this);
    }

    /**
     * Looks up the head bar views, the two scroll arrows and the empty-list tip, and routes their
     * clicks to onClick. The title is set to the 自选 string and the left button starts with the
     * edit text, matching the initial edit mode.
     */
    private void findViews() {
        editButton = (TextView) rootView
                .findViewById(R.id.tv_public_head_left);
        titleText = (TextView) rootView
                .findViewById(R.id.tv_public_head_middle_name);
        searchButton = (ImageView) rootView
                .findViewById(R.id.img_public_head_right_search);
        updateButton = (ImageView) rootView
                .findViewById(R.id.img_public_head_right_update);
        multiColumnButton = (ImageView) rootView
                .findViewById(R.id.iv_switch_multi_column);
        multiColumnButton.setVisibility(View.VISIBLE);
        multiColumnButton.setOnClickListener(this);
        editButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(this);
        updateButton.setVisibility(View.GONE);
        editButton.setText(R.string.IDS_BianJi);
        editButton.setOnClickListener(this);
        titleText.setText(R.string.IDS_ZiXuan);
        searchButton.setOnClickListener(this);
        leftArrow = (ImageView) rootView
                .findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView
                .findViewById(R.id.pb_market_right_arrow);
        addTipText = (TextView) rootView.findViewById(R.id.tv_pb_mystock_add);
        addTipText.setOnClickListener(this);
    }

    /**
     * Writes the static sortFlag directly, so the change is seen by every instance. sortState and
     * the row order stay as they are.
     */
    public void setCurrentPropertyUsed(int num) {
        sortFlag = num;
    }

    /**
     * Compares the current column settings from PbGlobalData with the ones the header was built
     * from. It reports a change when no header has been built yet, when the counts differ, or when
     * any pair at the same index fails isEQuqla. For example, old [A,B,C] and new [A,C,B] counts
     * as changed, because order is compared.
     */
    private boolean isTitleSettingChanged() {
        ArrayList<PbMyTitleSetting> newSettings = PbGlobalData.getInstance()
                .getSELFTitleSettingArray_DZ();
        if (titleSettings != null && titleSettings.size() == newSettings.size()) {
            for (int i = 0; i < newSettings.size(); i++) {
                PbMyTitleSetting newSetting = newSettings.get(i);
                PbMyTitleSetting oldSetting = titleSettings.get(i);
                if (!newSetting.isEQuqla(oldSetting)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the header from the column settings. Views item2 to item52 are first hidden; then
     * the n-th setting (counting from 0) fills item(n+2), because item1 is the fixed first column.
     * Its field id, a none sort state and the view are stored at index n. Afterwards any active
     * sort is dropped and displayItems is restored from originalItems, so the list matches the
     * fresh unsorted header.
     */
    private void initHeaderColumns() {
        LinearLayout header = (LinearLayout) rootView
                .findViewById(R.id.hv_head);
        titleSettings = PbGlobalData.getInstance()
                .getSELFTitleSettingArray_DZ();

        int fieldCount = titleSettings.size();
        headerViews = new TextView[fieldCount];
        fieldIds = new int[fieldCount];
        sortStates = new int[fieldCount];

        leftArrow.setVisibility(View.INVISIBLE);
        // With more than three data columns the header is wider than the screen, so the right
        // arrow is shown; the left arrow starts hidden because the scroller starts at its left
        // edge.
        if (fieldCount > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // v runs from 1 to 51, giving ids item2 to item52; item1 is not touched and stays visible.
        for (int v = 1; v < 52; v++) {
            String strViewName = String.format("item%d", v + 1);
            TextView tvView = (TextView) header.findViewById(getResources()
                    .getIdentifier(strViewName, "id", mActivity.getPackageName()));
            tvView.setVisibility(View.GONE);
        }

        int valueViewIndex = 0;
        for (PbMyTitleSetting data : titleSettings) {
            String strViewName = String.format("item%d", valueViewIndex + 1 + 1);
            TextView tvView = (TextView) header.findViewById(getResources()
                    .getIdentifier(strViewName, "id", mActivity.getPackageName()));

            // A setting with an empty name leaves its view hidden, but the view still gets a
            // width, arrow icon, field id and click listener below.
            if (data.name != null && !data.name.isEmpty()) {
                if (tvView == null) {
                    return;
                }
                tvView.setText(data.name);
                tvView.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams layoutParams = tvView.getLayoutParams();

            // Each data column takes two ninths of the screen width. On a 1080 px wide screen that
            // is 240 px per column, while item1 gets 360 px in resizeHeaderColumns.
            tvView.getLayoutParams().width = screenMetrics.widthPixels * 2 / 9;

            tvView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            tvView.setPadding(0, 0, 20, 0);

            Drawable drawable = getActivity().getResources().getDrawable(
                    R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tvView.setCompoundDrawables(null, null, drawable, null);

            // data.id must be a decimal integer string, because Integer.valueOf throws
            // NumberFormatException for anything else.
            fieldIds[valueViewIndex] = Integer.valueOf(data.id);
            sortStates[valueViewIndex] = sortStateNone;
            headerViews[valueViewIndex] = tvView;

            valueViewIndex++;
        }

        TextView[] textViews = headerViews;

        int length = textViews.length;

        // Every column gets its own instance of the same listener type, which finds the clicked
        // column by comparing view ids rather than by capturing an index.
        for (int i = 0; i < length; i++) {
            textViews[i].setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // Puts the shared sort fields and the head button back to the unsorted state, matching the
        // none state just given to every column.
        isZXUPDOWN = false;
        editButton.setText("编辑");
        isEditMode = true;
        sortState = SORT_DEFAULT;
        sortFlag = SORT_DEFAULT;
        if (originalItems != null) {
            displayItems.clear();
            displayItems.addAll(originalItems);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the first column to three ninths of the screen width and every resolvable item2 to
     * item52 view to two ninths; ids that do not resolve are skipped. It also stores
     * headerScrollView and headerLayout, which applyThemeColors and openAccountFallback use. It
     * makes the header scroller the only one registered with the activity, so it requires onAttach
     * to have set selfFragmentListener.
     */
    private void resizeHeaderColumns() {
        headerScrollView =  (PbCHScrollView) rootView
                .findViewById(R.id.horizontalScrollView_qh);
        headerLayout = rootView.findViewById(R.id.hv_head);
        int screenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        View firstView = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = firstView.getLayoutParams();
        layoutParams.width = screenWidth * 3 / 9;
        firstView.setLayoutParams(layoutParams);

        for (int v = 1; v < 52; v++) {
            String strViewName = String.format("item%d", v+1);
            View item = headerLayout.findViewById(getResources()
                    .getIdentifier(strViewName, "id", mActivity.getPackageName()));
            if (item != null) {
                ViewGroup.LayoutParams prams = item.getLayoutParams();
                prams.width = screenWidth * 2 / 9;
                item.setLayoutParams(prams);
            }
        }

        selfFragmentListener.clearSelfHScrollView();
        selfFragmentListener.addSelfHScrollView(headerScrollView);
    }

    /**
     * Finds the list view on first use and attaches a new adapter bound to the shared
     * displayItems, passing this fragment in. Because a new adapter is made on every call, callers
     * that rebuild columns or colours call this rather than notifyDataSetChanged.
     */
    private void initListAdapter() {
        if (listView == null) {
            listView = (PbTListView) rootView
                    .findViewById(R.id.lv_pb_mystock_listview);
        }
        listAdapter = new PbTOfferSelfHQRightListAdapter(
                PbMobileApplication.getInstance(),
                mActivity.getApplicationContext(), this, displayItems, false,
                50, 803000, mActivity);

        listView.setAdapter(listAdapter);
    }

    /**
     * Shows the add tip instead of the list when itemCount is zero. On the first build itemCount
     * is still 0, so the tip shows until refreshSelfStockList has loaded rows.
     */
    private void initListView() {
        initListAdapter();
        if (itemCount <= 0) {
            addTipText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            addTipText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Resubscribes only when scrolling stops, so a fling does not send a request for every
        // frame; onScroll just records the current window.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    subscribeQuotes(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Position 0 of the list is a header row, so adapter position p is row p-1. For
                // example, firstVisibleItem 5 with 8 visible and itemCount 10 gives first 4 and
                // last 12, which is clamped to 9.
                firstVisibleIndex = Math.max(firstVisibleItem - 1, 0);
                lastVisibleIndex = firstVisibleIndex + visibleItemCount;
                if (lastVisibleIndex >= itemCount) {
                    lastVisibleIndex = itemCount - 1;
                }
            }
        });
        listView.setOnItemLongClickListener(this);
        listView.setonRefreshListener(refreshListener);
        listView.removeAllRelatedListView();
        if (selfFragmentListener != null) {
            selfFragmentListener.resetToPosSelf();
        }
        resizeHeaderColumns();
    }

    /**
     * Takes the index codes from PbGlobalData on first use only and hands them to the marquee. The
     * same list is later appended to every quote subscription.
     */
    private void initMarquee() {
        marqueeView = (PbMarqueeView) rootView
                .findViewById(R.id.ind_pb_mystock_marquee);
        if (indexCodes == null) {
            indexCodes = PbGlobalData.getInstance().getHSZhiShuArray();
        }
        marqueeView.initData(indexCodes);
        marqueeView.updateData();
    }

    /**
     * Colours the page from theme colour ids. The loop needs headerLayout, which
     * resizeHeaderColumns sets, and it expects every id from item2 to item52 to resolve to a
     * TextView.
     */
    private void applyThemeColors() {

        PbThemeManager themeManager = PbThemeManager.getInstance();
        themeManager.setBackgroundColorByResIdWithPbColorId(rootView,
                R.id.rl_self_list, "c_4_1");
        themeManager.setBackgroundColorByResIdWithPbColorId(rootView,
                R.id.ind_pb_mystock_head, "c_2_1");
        themeManager.setTextColorByResIdWithPbColorId(rootView,
                R.id.tv_public_head_middle_name, "c_1_4");
        themeManager.setTextColorByResIdWithPbColorId(rootView,
                R.id.tv_public_head_left, "c_1_4");
        themeManager.setTextColorByResIdWithPbColorId(rootView,
                R.id.tv_pb_mystock_add, "c_1_6");
        themeManager.setBackgroundColorByResIdWithPbColorId(rootView,
                R.id.llayout_mystock_lv_head, "c_4_4");
        themeManager.setBackgroundColorByResIdWithPbColorId(rootView,
                R.id.line_self_head_up, "c_3_2");
        themeManager.setBackgroundColorByResIdWithPbColorId(rootView,
                R.id.line_self_head_down, "c_3_2");
        themeManager.setTextColorByResIdWithPbColorId(rootView, R.id.item1,
                "c_1_7");
        for (int i = 1; i < 52; i++) {
            String strId = String.format("item%d", i+1);
            TextView tvView = (TextView) headerLayout.findViewById(getResources()
                    .getIdentifier(strId, "id", mActivity.getPackageName()));
            tvView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
    }

    /**
     * Dispatches head bar and tip clicks by view id. Leaving for search sets needReload, so the
     * next sort retakes the unsorted snapshot after the saved list may have changed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_pb_mystock_add) {
            Intent intent = new Intent();
            intent.setClass(mActivity, PbStockSearchActivity.class);
            startActivity(intent);
            needReload = true;
        } else if (id == R.id.img_public_head_right_search) {
            Intent intent1 = new Intent();
            intent1.setClass(mActivity, PbStockSearchActivity.class);
            startActivity(intent1);
            needReload = true;
        } else if (id == R.id.img_public_head_right_update) {
            subscribeQuotes(false);
        } else if (id == R.id.iv_switch_multi_column) {
            startActivity(new Intent(getActivity(), MultiColumnSelfStockActivity.class));
        } else if (id == R.id.tv_public_head_left) {
            if (isEditMode) {

                Intent intent2 = new Intent();
                PbUICommand EditCmd = new PbUICommand(
                        803001, mActivity, intent2,
                        false);
                PbUIManager.getInstance().execUICommand(EditCmd);
                needReload = true;
            } else if (!isEditMode) {
                isEditMode = true;
                editButton.setText("编辑");
                sortState = SORT_DEFAULT;

                Drawable drawable = getActivity().getResources()
                        .getDrawable(R.drawable.pb_zx_img_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                if (sortArrowView != null) {
                    sortArrowView.setCompoundDrawables(null, null,
                            drawable, null);
                }

                isZXUPDOWN = false;
                sortState = SORT_DEFAULT;
                sortFlag = SORT_DEFAULT;
                if (originalItems != null) {
                    displayItems.clear();
                    displayItems.addAll(originalItems);
                    listAdapter.notifyDataSetChanged();
                }
                forceAscSort = true;
            }
        }
    }

    /**
     * Skips the alert query for visitors without a token. Results are handed to the adapter only
     * if the result and the adapter are both present when the reply arrives. Errors are logged
     * only when they carry a message.
     */
    private void queryAlarms() {
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            return;
        }

        PbBindAccountManager.getInstance().queryUnTriggerAlert(
                new PbBindAccountManager.OnQueryInterface() {

                    @Override
                    public void onQueryOver(List<Object> result) {
                        if (result != null && listAdapter != null) {
                            listAdapter.findAlarm(result);
                        }
                    }

                    @Override
                    public void onQueryError(Throwable throwable) {
                        if (throwable.getMessage() != null) {
                            PbLog.e(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Market ids checked by isWaiPan. A long-press on a row with one of these ids greys out the
     * quick buy and sell entries.
     */
    public int[] HQ_WAIPAN = {4000, 4001, 5000, 5001, 5002, 5003, 5004, 7000, 8000, 11000,
            13000, 13001, 13014, 13015};

    /**
     * Linear search through HQ_WAIPAN; any id not listed returns false.
     */
    public boolean isWaiPan(int mid) {
        for (int waipan : HQ_WAIPAN) {
            if (mid == waipan) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces one unit marker in the text, checking in the order 万, 亿, %, - and applying only the
     * first kind found. For example, "12万" becomes "120000", "3.5%" becomes "3.5" and "-2.1"
     * becomes "2.1".
     */
    private String stripUnitSuffix(String values) {
        if (values.contains("万")) {
            values = values.replace("万", "0000");
        } else if (values.contains("亿")) {

            values = values.replace("亿", "00000000");
        } else if (values.contains("%")) {
            values = values.replace("%", "");
        } else if (values.contains("-")) {
            values = values.replace("-", "");
        }
        return values;
    }

    /**
     * Advances the clicked column's sort state and applies it. Every other column is reset to none
     * with the default arrow. The state is a bit moving right: from none it is set to 4 and
     * shifted to 2 (ascending), the next click shifts 2 to 1 (descending), and the next shifts 1
     * to 0 (none), which restores the unsorted rows.
     */
    public void sortFieldById(int i, TextView tvClickedTextView) {
        for (int j = 0; j<headerViews.length; j++) {
            if (i != j) {
                sortStates[j] = sortStateNone;
                Drawable drawable = getActivity().getResources()
                        .getDrawable(R.drawable.pb_zx_img_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                headerViews[j].setCompoundDrawables(null, null, drawable, null);
            }
        }

        // 点击依次切换: 升序 -> 降序 -> 不排序
        if (sortStates[i] == sortStateNone) {
            // The default arrow drawn here is replaced below once the new state is known.
            sortStates[i] = sortStateStart;
            setDrawable(R.drawable.pb_zx_img_xiala, tvClickedTextView);
        }
        sortStates[i] = sortStates[i] >> 1;

        // After a cancel from the head button, this column's stored state may still be 2 or 1, so
        // the cycle is restarted at ascending and the flag is used up.
        if (forceAscSort) {
            sortStates[i] = 2;
            forceAscSort = false;
        }

        if (sortStates[i] == sortStateAsc) {
            setDrawable(R.drawable.pb_zx_img_zdf, tvClickedTextView);
            sortArrowView = tvClickedTextView;
            isEditMode = false;
            editButton.setText("取消排序");
            // sortState is what the comparator reads through beginPageMonitor, and sortFieldId
            // picks its switch case; both must be set before requestOptionalSorting runs.
            sortState = SORT_ASC;
            sortFlag = SORT_ASC_FLAG;
            sortFieldId = fieldIds[i];
            isZXUPDOWN = true;
            // Sorting runs synchronously on this thread, so the notify that follows shows the new
            // order at once.
            requestOptionalSorting();
            listAdapter.notifyDataSetChanged();
        } else if (sortStates[i] == sortStateDesc) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, tvClickedTextView);
            sortArrowView = tvClickedTextView;
            isEditMode = false;
            editButton.setText("取消排序");
            sortState = SORT_DESC;
            sortFlag = SORT_DESC_FLAG;
            isZXUPDOWN = true;
            sortFieldId = fieldIds[i];
            requestOptionalSorting();
            listAdapter.notifyDataSetChanged();
        } else if (sortStates[i] == sortStateNone) {
            setDrawable(R.drawable.pb_zx_img_xiala, tvClickedTextView);
            isEditMode = true;
            editButton.setText("编辑");
            isZXUPDOWN = false;
            sortState = SORT_DEFAULT;
            sortFlag = SORT_DEFAULT;
            if (originalItems != null) {
                displayItems.clear();
                displayItems.addAll(originalItems);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the right-hand compound drawable of the given header view. The bounds are set to
     * the drawable's minimum size first, because setCompoundDrawables uses the bounds already set
     * on each drawable.
     */
    public void setDrawable(int sortId, TextView textView) {
        Drawable drawable = getActivity().getResources().getDrawable(sortId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Reloads the rows and switches between the list and the add tip. itemCount counts the saved
     * codes before filtering, so a filter that matches nothing still shows an empty list rather
     * than the tip.
     */
    private void refreshSelfStockList() {
        loadSelfStocks();
        if (itemCount <= 0) {
            addTipText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            addTipText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives a row's horizontal scroller so the activity can keep it aligned with the header.
     * Observer scrollers also report their scroll state back to this fragment, which drives
     * onScrollChanged.
     */
    @Override
    public void addHViews(PbCHScrollView view) {
        selfFragmentListener.addSelfHViews(view, listView);

        if (view instanceof PbObserverCHScrollView) {
            PbObserverCHScrollView scrollView = (PbObserverCHScrollView) view;
            scrollView.setOnScrollStopListner(this);
        }
    }

    /**
     * Jumps to the top and redraws. It is also the callback PbStartupDataQuery calls once all
     * startup quote data has been returned.
     */
    private void resetListSelection() {
        itemCount = displayItems.size();
        listView.setSelection(0);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws in place only the on-screen rows whose quote record is flagged as newly updated, or
     * every visible row when forceFresh is set. It passes the existing child view to getView
     * instead of calling notifyDataSetChanged. The range is widened by one row each way: with
     * first visible position 6 and 9 children, rows 5 to 14 are checked, capped at the list size.
     */
    private void refreshVisibleQuotes(boolean forceFresh) {
        itemCount = displayItems.size();
        int firstItem = listView.getFirstVisiblePosition() - 1;
        if (firstItem < 0) {
            firstItem = 0;
        }
        int lastItem = listView.getChildCount() + firstItem + 1;
        if (lastItem > displayItems.size()) {
            lastItem = displayItems.size();
        }
        for (int i = firstItem; i < lastItem; i++) {
            PbNameTableItem item = displayItems.get(i);
            if (item == null) {
                continue;
            }
            PbStockRecord stockRecord = new PbStockRecord();
            // Options, futures options and all other markets keep their quotes in separate stores,
            // so the record is read from the matching one.
            if (PbDataTools.isStockQiQuan(item.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ()
                        .getData(stockRecord, item.MarketID, item.ContractID, true);
            } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData_QHQQ()
                        .getData(stockRecord, item.MarketID, item.ContractID, true);
            } else {
                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, true);
            }
            if ((stockRecord.HQRecord != null
                    && stockRecord.HQRecord.isbNewUpdated()) || forceFresh) {
                // Adapter row i sits at list position i+1 because of the header row; the child
                // index is that position minus the first visible position.
                int pos = i + 1;
                View view = listView.getChildAt(pos
                        - listView.getFirstVisiblePosition());
                listAdapter.getView(i, view, listView);
            }
        }

    }

    /**
     * Copies the saved codes, resolves each to a name-table row and keeps the rows that pass
     * marketFilter. Filters 101 to 106 each keep one market class, with 102 taking both futures
     * and futures options; any other value keeps everything. Codes that are null, or whose market
     * has no name table, are dropped. If a sort is active, the new rows are re-sorted before the
     * redraw.
     */
    private void loadSelfStocks() {
        if (selfStockCodes == null) {
            selfStockCodes = new ArrayList<>();
        }
        selfStockCodes.clear();
        ArrayList<PbCodeInfo> stocks = PbSelfStockManager.getInstance().getSelfStockList();
        if (stocks != null && stocks.size() > 0) {
            selfStockCodes.addAll(stocks);
        }
        itemCount = selfStockCodes.size();
        displayItems.clear();
        for (int i = 0; i < itemCount; i++) {
            PbCodeInfo code = selfStockCodes.get(i);
            if (code == null) {
                continue;
            }
            PbNameTable nameTable = PbHQDataManager.getInstance()
                    .getNameTable(code.MarketID);
            if (nameTable == null) {
                continue;
            }
            PbNameTableItem item = new PbNameTableItem();
            nameTable.getItemData(item, code.MarketID, code.ContractID);
            switch (marketFilter) {
                case 101:
                    if (PbDataTools.isStockZQ(item.MarketID, item.GroupFlag)) {
                        displayItems.add(item);
                    }
                    break;
                case 102:
                    if (PbDataTools.isStockQH(item.MarketID, item.GroupFlag)) {
                        displayItems.add(item);
                    } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                        displayItems.add(item);
                    }
                    break;
                case 103:
                    if (PbDataTools.isStockQiQuan(item.MarketID)) {
                        displayItems.add(item);
                    }
                    break;
                case 104:
                    if (PbDataTools.isStockXH(item.MarketID, item.GroupFlag)) {
                        displayItems.add(item);
                    }
                    break;
                case 105:
                    if (PbDataTools.isStockGJSXH(item.MarketID, item.GroupFlag)) {
                        displayItems.add(item);
                    }
                    break;
                case 106:
                    if (PbDataTools.isStockWH(item.MarketID, item.GroupFlag)) {
                        displayItems.add(item);
                    }
                    break;
                default:
                    displayItems.add(item);
                    break;
            }
        }
        if (sortState != SORT_DEFAULT) {
            requestOptionalSorting();
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one quote subscription covering the rows in view plus every index code. The window
     * starts at firstVisibleIndex and spans at least MIN_SUBSCRIBE_COUNT rows, so first 3 and last
     * 10 becomes rows 3 to 17. Options also add the record found by searchBiaoDi from their
     * StockMarket and StockCode. With isDisappering set, the request is sent with an empty list.
     * If the quote module cannot be found, nothing is sent.
     */
    private void subscribeQuotes(boolean isDisappering) {
        if (hqSubscribeModule == null) {
            hqSubscribeModule = new PbModuleObject();
        }
        if (hqSubscribeModule.mModuleObj == null) {
            PbPlatMainController
                    .getInstance().queryModule("PbModuleHQ", 0,
                    hqSubscribeModule);
        }
        if (hqSubscribeModule.mModuleObj == null) {
            return;
        }
        PbJSONArray jArray = new PbJSONArray();
        if (!isDisappering) {
            // This widens lastVisibleIndex itself, so the stored window stays enlarged until the
            // next onScroll updates it.
            if (lastVisibleIndex < firstVisibleIndex + MIN_SUBSCRIBE_COUNT) {
                lastVisibleIndex = firstVisibleIndex + MIN_SUBSCRIBE_COUNT;
            }
            for (int i = firstVisibleIndex; i < displayItems.size()
                    && i < lastVisibleIndex; i++) {

                PbNameTableItem nameItem = displayItems.get(i);
                if (nameItem == null) {
                    continue;
                }
                // 期权同时订阅标的
                if (PbDataTools.isStockQiQuan(nameItem.MarketID)) {
                    // Such a row sends two entries: the searchBiaoDi record first, then the row
                    // itself. If either lookup fails, only the row is sent.
                    PbStockRecord optionRecord = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData_QQ()
                            .getData(optionRecord, nameItem.MarketID,
                                    nameItem.ContractID, false)
                            && optionRecord != null
                            && optionRecord.OptionRecord != null) {
                        PbStockRecord biaodiRecord = new PbStockRecord();
                        if (PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord,
                                optionRecord.OptionRecord.StockMarket,
                                optionRecord.OptionRecord.StockCode)) {
                            PbJSONObject biaodiObj = new PbJSONObject();
                            biaodiObj.put("2",
                                    PbSTD.IntToString(biaodiRecord.MarketID), false);
                            biaodiObj.put("3", biaodiRecord.ContractID, false);
                            jArray.add(biaodiObj.getString());
                        }
                    }
                } else if (PbDataTools.isStockQHQiQuan(nameItem.MarketID, nameItem.GroupFlag)) {
                    PbStockRecord optionRecord = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData_QHQQ().
                            getData(optionRecord, nameItem.MarketID,
                                    nameItem.ContractID, false)
                            && optionRecord != null
                            && optionRecord.OptionRecord != null) {
                        PbStockRecord biaodiRecord = new PbStockRecord();
                        if (PbHQDataManager.getInstance()
                                .getHQData_QHQQ()
                                .searchBiaoDi(biaodiRecord, optionRecord.OptionRecord.StockMarket,
                                        optionRecord.OptionRecord.StockCode)) {
                            PbJSONObject biaodiObj = new PbJSONObject();
                            biaodiObj.put("2",
                                    PbSTD.IntToString(biaodiRecord.MarketID), false);
                            biaodiObj.put("3", biaodiRecord.ContractID, false);
                            jArray.add(biaodiObj.getString());
                        }
                    }
                }

                // Each entry is a JSON object with the market id as text under key "2" and the
                // contract under key "3".
                PbJSONObject object = new PbJSONObject();
                object.put("2", PbSTD.IntToString(nameItem.MarketID),
                        false);
                object.put("3", nameItem.ContractID, false);
                jArray.add(object.getString());
            }
            // Index codes are added after the rows, so the marquee keeps receiving updates
            // whichever part of the list is shown.
            int length = indexCodes.size();
            for (int i = 0; i < length; i++) {
                PbCodeInfo indexItem = indexCodes.get(i);
                if (indexItem == null) {
                    continue;
                }
                PbJSONObject object = new PbJSONObject();
                object.put("2", PbSTD.IntToString(indexItem.MarketID),
                        false);
                object.put("3", indexItem.ContractID, false);
                jArray.add(object.getString());
            }
        }

        // The entry array is wrapped under key "1", and the request is tagged with 803000 as both
        // module and reserve id, the same value as this page's mPagerId.
        PbJSONObject object = new PbJSONObject();
        object.put("1", jArray.getString(), true);

        String param = object.toJSONString();

        ((PbHQService) hqSubscribeModule.mModuleObj).HQSubscribe(
                803000, 803000, 0, param);
    }

    /**
     * Sorts displayItems in place by the field in sortFieldId, in the direction given by
     * sortState. Before sorting it retakes the originalItems snapshot when the row count differs
     * or needReload is set, so the snapshot holds the unsorted order. With sortState 12 it only
     * refreshes the snapshot and returns.
     */
    @SuppressWarnings("unchecked")
    public void requestOptionalSorting() {
        if (originalItems == null) {
            originalItems = new ArrayList<PbNameTableItem>();
        }
        if (originalItems.size() != displayItems.size() || needReload) {
            originalItems.clear();
            originalItems.addAll(displayItems);
            needReload = false;
        }
        if (sortState == SORT_DEFAULT) {
            return;
        }
        Collections.sort(displayItems, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return comp((PbNameTableItem) lhs, (PbNameTableItem) rhs);
            }

            // Loads both rows' records from the store for their market class, plus the
            // searchBiaoDi record for options, then parses the text of the chosen field to a
            // number. Ascending (13) returns 1 when the left value is larger, so larger values go
            // last; descending flips the sign. Values 2.5 and 1.0 give 1 when ascending and -1
            // when descending. Field ids with no case compare equal, so Collections.sort, being
            // stable, keeps those rows in their current order.
            private int comp(PbNameTableItem lhs, PbNameTableItem rhs) {
                PbStockRecord lhsRec = new PbStockRecord();
                PbStockRecord lhsbiaodiRec = new PbStockRecord();
                if (PbDataTools.isStockQiQuan(lhs.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().getData(lhsRec,
                            lhs.MarketID, lhs.ContractID, false);
                    if (lhsRec.OptionRecord != null) {
                        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(lhsbiaodiRec,
                                lhsRec.OptionRecord.StockMarket, lhsRec.OptionRecord.StockCode);
                    }
                } else if (PbDataTools.isStockQHQiQuan(lhs.MarketID, lhs.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ().getData(lhsRec,
                            lhs.MarketID, lhs.ContractID, false);
                    if (lhsRec.OptionRecord != null) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(lhsbiaodiRec,
                                lhsRec.OptionRecord.StockMarket, lhsRec.OptionRecord.StockCode);
                    }
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().getData(lhsRec,
                            lhs.MarketID, lhs.ContractID, false);
                }

                PbStockRecord rhsRec = new PbStockRecord();
                PbStockRecord rhsbiaodiRec = new PbStockRecord();
                if (PbDataTools.isStockQiQuan(rhs.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().getData(rhsRec,
                            rhs.MarketID, rhs.ContractID, false);
                    if (rhsRec.OptionRecord != null) {
                        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(rhsbiaodiRec,
                                rhsRec.OptionRecord.StockMarket, rhsRec.OptionRecord.StockCode);
                    }
                } else if (PbDataTools.isStockQHQiQuan(rhs.MarketID, rhs.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ().getData(rhsRec,
                            rhs.MarketID, rhs.ContractID, false);
                    if (rhsRec.OptionRecord != null) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(rhsbiaodiRec,
                                rhsRec.OptionRecord.StockMarket, rhsRec.OptionRecord.StockCode);
                    }
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().getData(rhsRec,
                            rhs.MarketID, rhs.ContractID, false);
                }

                // 升序时大值排后
                boolean keepBig = false;
                // sortState is read again for every comparison, so it must not change while a sort
                // is running.
                if (beginPageMonitor() == 13) {
                    keepBig = true;
                } else {
                    keepBig = false;
                }
                // The cases differ only in the field id and in whether the searchBiaoDi record is
                // passed to getStringByFieldID. Field 6 is parsed as a long; every other listed
                // field is parsed as a float.
                switch (sortFieldId) {
                    case 1: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 1, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 1, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 2: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 2, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 2, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 3: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 3, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 3, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 4: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 4, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 4, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 5: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 5));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 5));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    // Parsing as a long keeps whole values above 2^24 exact, where a float would
                    // round them. The boxed values are unboxed for the greater-than test and
                    // compared by longValue for equality.
                    case 6: {
                        Long lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToLong(PbViewTools
                                .getStringByFieldID(lhsRec, 6));
                        rhsValue = PbSTD.StringToLong(PbViewTools
                                .getStringByFieldID(rhsRec, 6));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue.longValue() == rhsValue.longValue() ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue.longValue() == rhsValue.longValue() ? 0
                                    : 1);
                        }
                    }
                    case 7: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 7, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 7, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 8: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 8));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 8));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 14: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 14, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 14, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 15: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 15, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 15, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 16: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 16, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 16, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 17: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 17));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 17));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 18: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 18, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 18, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 60: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 60));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 60));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 61: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 61));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 61));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 62: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 62, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 62, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 72: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 72));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 72));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 73: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 73));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 73));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 300: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 300, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 300, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 301: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 301, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 301, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 302: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 302, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 302, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 303: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 303, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 303, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 304: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 304, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 304, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 305: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 305));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 305));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 306: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 306));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 306));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 307: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 307, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 307, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 308: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 308, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 308, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 314: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 314, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 314, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 315: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 315, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 315, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 316: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 316, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 316, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 317: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 317, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 317, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 318: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 318, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 318, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 319: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 319, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 319, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 320: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 320, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 320, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    // Column 23 is ranked by the text of field 24 with every % removed before
                    // parsing, so "3.21%" becomes 3.21.
                    case 23: {
                        float lhsValue, rhsValue;
                        String tempstr;
                        tempstr = PbViewTools.getStringByFieldID(lhsRec,
                                24).replaceAll("%", "");
                        lhsValue = PbSTD.StringToValue(tempstr);
                        tempstr = PbViewTools.getStringByFieldID(rhsRec,
                                24).replaceAll("%", "");
                        rhsValue = PbSTD.StringToValue(tempstr);
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 25: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 25, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 25, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 27: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 27, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 27, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 31: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 31));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 31));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 75: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 75, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 75, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 80: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 80, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 80, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 83: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 83, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 83, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 163: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 163, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 163, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }
                    case 400: {
                        float lhsValue, rhsValue;
                        lhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(lhsRec, 400, lhsbiaodiRec));
                        rhsValue = PbSTD.StringToValue(PbViewTools
                                .getStringByFieldID(rhsRec, 400, rhsbiaodiRec));
                        if (keepBig) {
                            return lhsValue > rhsValue ? 1 : (lhsValue == rhsValue ? 0
                                    : -1);
                        } else {
                            return lhsValue > rhsValue ? -1 : (lhsValue == rhsValue ? 0
                                    : 1);
                        }
                    }

                    default: {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Prepares and shows the quick menu for the pressed row. Whenever the list has rows, the
     * position is shifted down by one for the header row and stored for onMenuItemClick. Entries
     * are then enabled, hidden or relabelled according to the row's market class. If the shifted
     * position is past the end, the menu is shown with whatever setup it had before.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int longClickPosition, long id) {
        if (displayItems.size() >= 1) { // 标题行
            longClickPosition -= 1;
        }
        // The menu is normally built by initQuickMenu; it is created here only if it is missing.
        if (quickTradeMenuWindow == null) {
            quickTradeMenuWindow = new PbQuickTradeMenuWindow(mActivity,
                    quickTradeMenuItems);
            quickTradeMenuWindow.setMenuClickCallback(this);
        }
        quickTradeMenuWindow.setOutsideTouchable(true);
        this.longClickPosition = longClickPosition;
        if (longClickPosition < displayItems.size()) {
            PbNameTableItem clickItem = null;
            clickItem = displayItems.get(longClickPosition);
            // Indexes, sector indexes, markets in HQ_WAIPAN, and precious-metal spot rows other
            // than the isStockSHGoldXH kind get quick buy (101) and quick sell (102) greyed out.
            if (PbDataTools.isStockBKIndex(clickItem.MarketID, clickItem.GroupFlag)
                    || PbDataTools.isStockIndex(clickItem.MarketID, clickItem.GroupFlag)
                    || (PbDataTools.isStockGJSXH(clickItem.MarketID, clickItem.GroupFlag)
                    && !PbDataTools.isStockSHGoldXH(clickItem.MarketID, clickItem.GroupFlag))
                    || isWaiPan(clickItem.MarketID))// 指数、板块、外盘等不提供快速交易的功能
            {
                quickTradeMenuWindow.setButtonEnable(101, false);
                quickTradeMenuWindow.setButtonEnable(102, false);
            } else {
                quickTradeMenuWindow.setButtonEnable(101, true);
                quickTradeMenuWindow.setButtonEnable(102, true);
            }

            // These are the rows that onMenuItemClick routes to a full order screen, so they get
            // plain buy and sell labels; positions 1 and 2 hold the 101 and 102 entries.
            if (PbDataTools.isStockSHGoldXH(clickItem.MarketID, clickItem.GroupFlag)
                    || PbDataTools.isStockZQ(clickItem.MarketID, clickItem.GroupFlag)) {
                quickTradeMenuWindow.setMenuItemText(1, "买入");
                quickTradeMenuWindow.setMenuItemText(2, "卖出");
            } else {
                quickTradeMenuWindow.setMenuItemText(1, "快买");
                quickTradeMenuWindow.setMenuItemText(2, "快卖");
            }

            // For futures options, the parsed field 5 value decides between trading and asking for
            // a quote: 0 hides 101 and 102, and any other value hides 105. Rows of every other
            // market hide 105.
            if (PbDataTools.isStockQHQiQuan(clickItem.MarketID, clickItem.GroupFlag)) {
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, clickItem.MarketID, clickItem.ContractID, false);
                float actionPrice =
                        PbSTD.StringToValue(PbViewTools.getStringByFieldID(record, 5));
                if (actionPrice == 0) {// 该字段为0时隐藏快买和快卖
                    ArrayList<Integer> gone = new ArrayList<Integer>();
                    gone.add(101);
                    gone.add(102);

                    quickTradeMenuWindow.setItemGone(gone);
                } else {// 否则隐藏询价
                    ArrayList<Integer> gone = new ArrayList<Integer>();
                    gone.add(105);

                    quickTradeMenuWindow.setItemGone(gone);
                }
            } else {
                ArrayList<Integer> gone = new ArrayList<Integer>();
                gone.add(105);

                quickTradeMenuWindow.setItemGone(gone);
            }

            boolean isSupportConditionOrder =
                    PbYTZUtils.isConditionEnable(clickItem.MarketID, clickItem.GroupFlag);

            // The alert (103) and condition (104) entries are shown only when cloud trade is
            // supported and the row is a future or futures option. In that case each entry is
            // enabled by its own check.
            if (!(PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1) && isFuturesItem(clickItem))) {
                quickTradeMenuWindow.setButtonVisible(103, false);
                quickTradeMenuWindow.setButtonVisible(104, false);
            } else {
                if (PbYTZUtils.isAlertEnable()) {
                    quickTradeMenuWindow.setButtonEnable(103, true);
                } else {
                    quickTradeMenuWindow.setButtonEnable(103, false);
                }

                if (isSupportConditionOrder) {
                    quickTradeMenuWindow.setButtonEnable(104, true);
                } else {
                    quickTradeMenuWindow.setButtonEnable(104, false);
                }
            }
        }
        // The menu is drawn at the screen's left edge with its top just above the row. A row at y
        // 800 that is 120 high puts the menu at 685.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        view.getLocationOnScreen(location);
        int y = location[1];
        quickTradeMenuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, y - view.getHeight() + 5);
        return true;
    }

    /**
     * True for futures and futures options, the two classes that get the alert and condition
     * entries.
     */
    private boolean isFuturesItem(PbNameTableItem clickItem) {
        return PbDataTools.isStockQHQiQuan(clickItem.MarketID, clickItem.GroupFlag)
                || PbDataTools.isStockQH(clickItem.MarketID, clickItem.GroupFlag);
    }

    /**
     * Handles a menu choice for the row saved in longClickPosition, after closing the menu. The
     * row is read from the adapter, so the position must refer to the current displayItems.
     */
    @Override
    public void onMenuItemClick(int menuId) {
        if (quickTradeMenuWindow != null) {
            if (quickTradeMenuWindow.isShowing()) {
                quickTradeMenuWindow.dismiss();
            }
        }
        switch (menuId) {
            // Finds the saved code matching the row by market id and case-insensitive contract,
            // then deletes it. A result of 0 or more shows the confirmation toast. The list is not
            // reloaded here; handler reloads it when a reply with module id 90005 succeeds.
            case 100: {// 删除自选
                int selfStockCount = PbSelfStockManager.getInstance().getSelfStockNum();
                PbNameTableItem selectItem = (PbNameTableItem) listAdapter
                        .getItem(longClickPosition);
                int findPos = -1;
                for (int i1 = 0; i1 < selfStockCount; i1++) {
                    PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i1);
                    if (code != null) {
                        if (selectItem.ContractID
                                .equalsIgnoreCase(code.ContractID)
                                && selectItem.MarketID == code.MarketID) {
                            findPos = i1;
                            break;
                        }
                    }
                }
                PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(findPos);
                int result = PbSelfStockManager.getInstance().delSelfStock(moduleId, reservId, "3", code);
                quickTradeMenuWindow.dismiss();
                if (result >= 0) {
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Visitors without a token are sent to registration when the 802000 check asks for it.
            // The row's record is searched in the store for its market class. isStockZQ and
            // isStockSHGoldXH rows jump to a trade screen. Other rows open the quick-trade dialog,
            // whose dismiss listener re-registers this page, and the quotes are resubscribed.
            case 101: {// 快买
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                    if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                        return;
                    }
                }

                PbNameTableItem nameItem = (PbNameTableItem) listAdapter
                        .getItem(longClickPosition);
                PbStockRecord stockRecord = new PbStockRecord();
                if (PbDataTools.isStockQiQuan(nameItem.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ()
                            .search(stockRecord, nameItem.MarketID, nameItem.ContractID);
                } else if (PbDataTools.isStockQHQiQuan(nameItem.MarketID, nameItem.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ()
                            .search(stockRecord, nameItem.MarketID, nameItem.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other()
                            .search(stockRecord, nameItem.MarketID, nameItem.ContractID);
                }
                // For isStockSHGoldTD rows the contract must also appear in the tradable gold
                // list; otherwise an alert is shown and nothing further happens.
                if (PbDataTools.isStockSHGoldTD(nameItem.MarketID, nameItem.GroupFlag)
                        || PbDataTools.isStockSHGoldTD(nameItem.MarketID, nameItem.GroupFlag)) {
                    if (!checkGoldContract(nameItem)) {
                        return;
                    }
                }
                if (PbDataTools.isStockZQ(nameItem.MarketID, nameItem.GroupFlag)) {
                    PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord,
                            802101);
                } else if (PbDataTools.isStockSHGoldXH(nameItem.MarketID, nameItem.GroupFlag)) {
                    PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord,
                            802601);
                } else {
                    PbQuickTradeManager.getInstance()
                            .setDialogOnDismissListener(new reOnDismissListener());
                    PbQuickTradeManager.getInstance().quickTrade(true, stockRecord,
                            mPagerId);
                    subscribeQuotes(false);
                }
                break;
            }
            // Mirrors the quick-buy case with the sell flag, using the 802102 screen for isStockZQ
            // rows.
            case 102: {// 快卖
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                    if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                        return;
                    }
                }

                PbNameTableItem nameItem = (PbNameTableItem) listAdapter
                        .getItem(longClickPosition);
                PbStockRecord stockRecord = new PbStockRecord();
                if (PbDataTools.isStockQiQuan(nameItem.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ()
                            .search(stockRecord, nameItem.MarketID, nameItem.ContractID);
                } else if (PbDataTools.isStockQHQiQuan(nameItem.MarketID, nameItem.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ()
                            .search(stockRecord, nameItem.MarketID, nameItem.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other()
                            .search(stockRecord, nameItem.MarketID, nameItem.ContractID);
                }
                if (PbDataTools.isStockSHGoldTD(nameItem.MarketID, nameItem.GroupFlag)
                        || PbDataTools.isStockSHGoldTD(nameItem.MarketID, nameItem.GroupFlag)) {
                    if (!checkGoldContract(nameItem)) {
                        return;
                    }
                }
                if (PbDataTools.isStockZQ(nameItem.MarketID, nameItem.GroupFlag)) {
                    PbQuickTradeManager.getInstance().quickJumpTrade(false,
                            stockRecord, 802102);
                } else if (PbDataTools.isStockSHGoldXH(nameItem.MarketID, nameItem.GroupFlag)) {
                    PbQuickTradeManager.getInstance().quickJumpTrade(false,
                            stockRecord, 802601);
                } else {
                    PbQuickTradeManager.getInstance()
                            .setDialogOnDismissListener(new reOnDismissListener());
                    PbQuickTradeManager.getInstance().quickTrade(false, stockRecord,
                            mPagerId);
                    subscribeQuotes(false);
                }
                break;
            }
            // Opens the alert settings screen for the row's market id and contract.
            case 103: {
                PbNameTableItem clickItem = (PbNameTableItem) listAdapter.getItem(longClickPosition);
                PbYTZUtils.startAlertSettingActivity(getContext(), clickItem.MarketID, clickItem.ContractID);
                break;
            }
            // Loads the record through the combined getHQData and passes it to the condition-order
            // page with the given page path, after the login check.
            case 104: {
                PbNameTableItem nameItem = (PbNameTableItem) listAdapter.getItem(longClickPosition);
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, nameItem.MarketID, nameItem.ContractID, false);
                PbQuickTradeManager.getInstance().checkLoginAndTurnToConditionPage(getContext(), stockRecord, true,
                        nameItem.MarketID, nameItem.ContractID, "web0/modules/condition/index.html#/setCon/3?", -1);
                break;
            }
            // The record is searched only in the futures-options store, because this entry is left
            // visible only for futures options whose field 5 parses to 0.
            case 105: {
                PbNameTableItem nameItem = (PbNameTableItem) listAdapter
                        .getItem(longClickPosition);
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ()
                        .search(stockRecord, nameItem.MarketID, nameItem.ContractID);
                PbQuickTradeManager.getInstance()
                        .setDialogOnDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().quickXunJia(stockRecord, mPagerId);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns whether the row's market id and contract (compared case-insensitively) appear in
     * PbGlobalData's gold list. On a miss it shows an alert whose OK button does nothing beyond
     * closing it, and returns false. An empty list always misses.
     */
    private boolean checkGoldContract(PbNameTableItem nameItem) {
        boolean bFind = false;
        ArrayList<PbCodeInfo> goldHYCodes = PbGlobalData.getInstance().getGoldHY();
        int count = goldHYCodes.size();
        // 检查Code是否存在
        for (int i = 0; i < count; i++) {
            PbCodeInfo code = goldHYCodes.get(i);
            if (code.MarketID == nameItem.MarketID && code.ContractID.equalsIgnoreCase(nameItem.ContractID)) {
                bFind = true;
                break;
            }
        }
        if (!bFind) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        return bFind;
    }

    /**
     * Attached to quick-trade dialogs. When one closes, it restores 803000 as this page's id and
     * this fragment's handler, registers the page as top with PbUIManager, and hands the handler
     * to the page's listener so later replies for 803000 reach handler.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = 803000;
            mBaseHandler = handler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (listener != null) {
                listener.regHandler(mBaseHandler);
            }
        }
    }

    /**
     * Finds which header column was clicked by resolving item2 to item51 and comparing ids with
     * the clicked view. Index i maps to headerViews[i], because column n sits in item(n+2). The
     * lookup is repeated on every click and stops at the first match.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] itemViews = new TextView[50];

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 50; i++) {
                String strView = String.format("item%d", i + 2);
                itemViews[i] = (TextView) rootView.findViewById(mActivity.getResources()
                        .getIdentifier(strView, "id", mActivity.getPackageName()));
                View item = itemViews[i];
                if (v.getId() == item.getId()) {
                    sortFieldById(i, itemViews[i]);
                    break;
                }
            }
        }
    }

    /**
     * Calls the base regHandler when the horizontal scroll goes idle and unRegHandler while it
     * moves, keeping the handler registration in step with the scroll state.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    /**
     * The right arrow comes back only when there are more than three columns, the same rule
     * initHeaderColumns uses.
     */
    @Override
    public void onScrollToLeftEdge() {
        leftArrow.setVisibility(View.INVISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * At the right edge only the left arrow is shown, since nothing more lies to the right.
     */
    @Override
    public void onScrollToRightEdge() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        }

    }

    // 表头排序状态: 4 为起始值, 每次点击右移一位
    private int sortStateNone = 0;
    /**
     * These values follow from shifting the start value right: 4>>1 gives 2 (ascending), then 1
     * (descending), then 0 (none).
     */
    private int sortStateAsc = 2;
    private int sortStateDesc = 1;
    private int sortStateStart = 4;
    /**
     * Header view that currently shows a sort arrow; the cancel path in onClick resets its icon.
     */
    private TextView sortArrowView;
    /**
     * Public flag that is set while a sort is active and cleared on every reset.
     */
    public boolean isZXUPDOWN = false;
    /**
     * Field id the comparator switches on; it is copied from fieldIds when a column is sorted.
     */
    private int sortFieldId = 5;
    /**
     * Row index of the last long-press after the header offset, or -1 before any long-press.
     */
    private int longClickPosition = -1;

    /**
     * Labels paired by index with MARKET_IDS. marketFilter holds one of the ids, and
     * loadSelfStocks switches on it.
     */
    private String[] MARKET_NAMES = {"全部", "股票", "期货", "期权", "现货", "贵金属",
            "外汇"};
    private int[] MARKET_IDS = {100, 101, 102, 103, 104, 105, 106};
    private int marketFilter = MARKET_IDS[0];

    /**
     * itemCount is the saved-code count. firstVisibleIndex and lastVisibleIndex are the row window
     * from onScroll, starting at 0 and 20 before the first scroll.
     */
    private int itemCount = 0, firstVisibleIndex = 0, lastVisibleIndex = 20;

    /**
     * Called through PbStartupDataQuery once startup quote data has all been returned; it jumps to
     * the top and redraws.
     */
    @Override
    public void onAllDataReturned() {
        resetListSelection();
    }

    /**
     * The host activity must implement PbOnSelfFragmentListener; otherwise attaching fails with a
     * ClassCastException naming the activity. The theme receiver is registered on the application
     * context, and onDetach unregisters it from that same context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            selfFragmentListener = (PbOnSelfFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PbOnSelfFragmentListener");
        }
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        getActivity().getApplicationContext().registerReceiver(themeChangeReceiver, filter);
    }

    /**
     * Unregisters the receiver registered in onAttach and drops the reference, so each attach and
     * detach pair registers it exactly once.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getApplicationContext().unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    /**
     * Reapplies colours and rebuilds the adapter and the quick menu, since both read theme colours
     * when they are created. The pull-to-refresh header colours are reset too.
     */
    @Override
    public void onThemeChanged() {
        applyThemeColors();
        marqueeView.updateData();
        initListAdapter();
        if (listView != null) {
            listView.initPullViewColors();
        }
        initQuickMenu();
    }

    @Override
    public void onScrollStoped() {
    }

    /**
     * Receives replies and pushes for this page. Messages without a bundle, or rejected by
     * preHandleMessage, are dropped. what 1000 carries replies: 90000 feeds the startup data
     * check, a 90005 reply with errorCode 0 or more reloads and resubscribes, and tracked order
     * and quote-request replies show their result. what 1002 carries pushes that redraw updated
     * rows and the marquee.
     */
    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            if (!preHandleMessage(msg)) {
                return;
            }

            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int reqeustNo = bundle.getInt("requestNO");
            int functionNo = bundle.getInt("functionNO");
            Long errorCode = bundle.getLong("errorCode");
            switch (msg.what) {
                case 1000: {
                    // This fragment is passed as the callback, so onAllDataReturned runs when
                    // checkHQDataReturn finds all startup data in.
                    if (moduleId == 90000) {
                        PbStartupDataQuery.getInstance().checkHQDataReturn(
                                PbSelfStockFragment.this);
                    }
                    JSONObject jo = (JSONObject) bundle.getSerializable("jData");
                    if (moduleId == 90005) {
                        if (errorCode >= 0) {
                            refreshSelfStockList();
                            subscribeQuotes(false);
                        }
                    } else if (jo != null && !jo.isEmpty()) {
                        // Only order replies whose request number PbQuickTradeManager still tracks
                        // are handled. removeReq takes the number off the list, so a repeated
                        // reply with the same number is ignored.
                        if (functionNo == PbQuickTradeManager.FUNC_ORDER
                                && PbQuickTradeManager.getInstance().containsReq(
                                Integer.valueOf(reqeustNo))) {
                            PbRequestItem item = PbQuickTradeManager
                                    .getInstance().removeReq(Integer.valueOf(reqeustNo));
                            if (item == null) {
                                return;
                            }
                            String loginType = item.mLoginType;
                            // A negative errorCode shows the text under key "2" in a dialog that
                            // cannot be cancelled or dismissed by an outside touch, only by its
                            // button.
                            if (errorCode < 0) {
                                String content = jo.getAsString("2");
                                new PbAlertDialog(mActivity).builder().setTitle("委托")
                                        .setMsg(content).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                                return;
                            }
                            // The entrust number is read from key "65" of the first object in
                            // "data"; when there is no data it stays empty.
                            String entrustNO = "";
                            JSONArray jo1 = (JSONArray) jo.get("data");
                            if (jo1 != null && jo1.size() > 0) {
                                JSONObject jo2 = (JSONObject) jo1.get(0);
                                if (jo2 != null) {
                                    entrustNO = jo2.getAsString("65");
                                }
                            }

                            int testTime = 0;
                            String content = String.format("委托编号：%s", entrustNO);

                            Toast.makeText(mActivity, content, Toast.LENGTH_SHORT)
                                    .show();

                            // The entrust number is queued for automatic cancelling with time 0
                            // and the login type of the original request, with this page as both
                            // owner and receiver.
                            PbEntrustNum num = new PbEntrustNum();
                            num.wtbh = entrustNO;
                            num.time = testTime;
                            num.loginType = loginType;
                            PbAutoCancelTransactionManager.getInstance()
                                    .setOwnerAndReceiver(mPagerId, mPagerId).emmitToCancelQueue(num);
                        } else if (functionNo == PbQuickTradeManager.FUNC_XUNJIA) {
                            if (errorCode < 0) {
                                String content = jo.getAsString("2");
                                new PbAlertDialog(mActivity).builder().setTitle("询价")
                                        .setMsg(content).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            } else {
                                Toast.makeText(mActivity, "询价请求已发送", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if (functionNo == PbQuickTradeManager.FUNC_XUNJIA) {
                            if (errorCode < 0) {
                                String content = jo.getAsString("2");
                                new PbAlertDialog(mActivity).builder().setTitle("询价")
                                        .setMsg(content).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            } else {
                                Toast.makeText(mActivity, "询价请求已发送", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                    break;
                }
                case 1002: {
                    // Function 56005 refreshes the records and hands the payload to the activity's
                    // pop window, then returns without a redraw. 56006 only refreshes the records
                    // before the redraw. 17 forces a resubscribe and a redraw of every visible
                    // row.
                    boolean flush = false;
                    if (functionNo == 56005) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        JSONObject jo = (JSONObject) bundle.get("jData");
                        ((PbBaseActivity) mActivity).processPopWindow(jo, reservId);
                        return;
                    } else if (functionNo == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    } else if (functionNo == 17) {
                        flush = true;
                    }

                    if (flush) {
                        subscribeQuotes(false);
                    }
                    // Without flush, only rows whose records are flagged as newly updated are
                    // redrawn.
                    refreshVisibleQuotes(flush);
                    if (marqueeView != null) {
                        marqueeView.updateData();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
}
