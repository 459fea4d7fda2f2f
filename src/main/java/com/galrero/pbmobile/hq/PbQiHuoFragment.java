/*
 * Shows a market-group bar, a header of sortable columns and a list of contract rows, with live
 * quote updates for the rows currently on screen. Picking a group fills mChildDataMap with one
 * item list per sub-group. nameItems is then filled from that map and handed to the row adapter,
 * and the visible slice of it is subscribed through the quote module. Replies and updates arrive
 * in mHandler, which swaps in server-sorted rows, redraws updated rows or reports quick-trade
 * orders. Long-pressing a row opens a quick-trade menu for that contract. The page can also run
 * embedded in a host page (fromMyHQ), with its own title bars hidden and group changes driven by
 * that host.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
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
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as its own listener for list scrolling and long presses, horizontal column scrolling,
 * quick-trade menu clicks, host title clicks and theme changes, so all of these callbacks share
 * the fields below.
 */
public class PbQiHuoFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback, OnMineHQTitleClickListener, PbOnThemeChangedListener {
    private static final String TAG = "PbQiHuoFragment";
    private View rootView;
    private PbHorizontalListView groupListView;
    private ArrayList<String> groupsNames;
    private PbHLVAdapter groupAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private DisplayMetrics screenSize;

    private PbTListView rightListView;
    private PbTOfferHQRightListAdapter rightListAdapter;


    /**
     * Group settings. Index i here is also index i in groupsNames and in the group bar, and
     * mCurrentPosition indexes into it.
     */
    private ArrayList<PbCUserMarket> aryDataArray;
    /**
     * Rows currently shown. createRightAdapter hands this same list object to the adapter, so
     * contents are changed in place with clear/addAll and the field is only reassigned while it is
     * still null.
     */
    private ArrayList<PbNameTableItem> nameItems;


    private View headView;
    private LinearLayout llLayout;
    private PbCHScrollView hScrollView;

    /**
     * Group index whose rows come from the global paired market/code lists instead of from
     * per-group menu rules.
     */
    public static final int ZLHY_INDEX = 0;
    private static final int MARKET_ALL = 0;
    private static final int MARKET_CUSTOM = 1;
    /**
     * Number of group tabs passed to the group bar adapter.
     */
    private static final int MENU_ITEM_COUNT = 5;
    /**
     * Minimum number of rows subscribed per request, counted from firstEntry.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Kept in step with menuActions by index. The first label is only a placeholder, because
     * onItemLongClick rewrites item 0 to add or delete depending on the pressed contract.
     */
    private static final String[] menuMsgs = {"删自选", "快买", "快卖", "预警", "条件单"};
    private static final int[] menuActions = {100, 101, 102, 103, 104};
    private ArrayList<PbQuickTradeMenuItem> arrMenuMsgs;
    private PbQuickTradeMenuWindow mQuickTradeMenuWindow;
    private PbModuleObject pbModuleObject;


    /**
     * Data-row window [firstEntry, endEntry) used for subscriptions and for redraws, kept up to
     * date by onScroll.
     */
    private int firstEntry = 0;
    private int endEntry = 20;
    /**
     * Row count used by onScroll to cap endEntry. It is reset by loadItemsForPosition and set to
     * nameItems.size() on each subscription.
     */
    private int dataNum = 0;


    /**
     * Selected group index. Index 0 (ZLHY_INDEX) uses the global code lists.
     */
    public int mCurrentPosition = 0;
    private String mCurrentModelstr;
    /**
     * Contract chosen by the last long press. Every quick-trade menu action reads it.
     */
    private PbCodeInfo menuCodeInfo;

    /**
     * Whether menuCodeInfo was in the self-selected list when the menu opened. It decides whether
     * menu action 100 adds or deletes.
     */
    private boolean isSelfStock = false;

    private String pushParam;

    /**
     * Set when the group changes, so that the next notifyListChanged jumps back to the first row
     * once.
     */
    private boolean needScrollToTop = false;

    /**
     * 排序相关
     */
    private TextView[] titlesText;
    /**
     * Per-column sort state (SORT_NONE, SORT_ASC or SORT_DESC), indexed like titlesText and
     * sortTypes.
     */
    private int[] titleFlag;


    private ArrayList<PbMyTitleSetting> titleSettingArray;


    private ArrayList<PbCUserMarketMenu> aryDataArrayInner;
    /**
     * Sub-group name to contract items, in menu order. The LinkedHashMap keeps that order when the
     * groups are merged into one list.
     */
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;
    /**
     * Request numbers: slot 0 holds the last subscription, slot 1 the last sort query, which the
     * handler checks replies against.
     */
    public int[] mRequestCode;

    /**
     * Last group index reached through a page-id jump. It stops the same jump from re-selecting
     * the group on every resume.
     */
    private int lastPageIndex = -1;

    /**
     * Receives every module reply and update for page 801300. msg.what picks the kind, and the
     * Bundle carries request number, function number, error code and JSON data.
     */
    public PbHandler mHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            int requestNo;
            int functionNo;
            int nreservId = 0;
            Bundle b = msg.getData();
            if (b == null)
                return;
            // The base class can veto the message, in which case nothing here runs.
            if (!preHandleMessage(msg))
                return;
            nreservId = b.getInt("reservId");
            requestNo = b.getInt("requestNO");
            functionNo = b.getInt("functionNO");
            // Bundle.getLong returns 0 when the key is absent, so a reply without an error code
            // takes the success path below.
            Long errorno = b.getLong("errorCode");
            switch (msg.what) {
                // Data reply. A sort reply, an order reply and function 11927552 are each checked
                // independently within the same message.
                case 1000: {
                    JSONObject Data = (JSONObject) b.getSerializable("jData");
                    if (Data != null && !Data.isEmpty()) {
                        PbLog.e("handleMessage", Data.toJSONString());
                        // Only the reply to the latest sort query is taken. An older sort reply
                        // has a different request number and is ignored.
                        if (mRequestCode[1] == requestNo && functionNo == 30) {
                            // parseSortStockData returns null when the reply has no Data or no
                            // Rank array. The current rows are then kept, but still redrawn and
                            // resubscribed.
                            ArrayList<PbNameTableItem> arrNameRecord = parseSortStockData(Data);
                            if (null != arrNameRecord) {
                                nameItems.clear();
                                nameItems.addAll(arrNameRecord);
                            }
                            if (null == rightListAdapter) {
                                createRightAdapter();
                            }
                            notifyListChanged();
                            // The row order has changed, so the visible window now maps to
                            // different contracts and is subscribed again.
                            requestHQPush(null);
                        }

                        // Order replies are handled only when the quick-trade manager still holds
                        // the request number, and removing it ensures each reply is processed
                        // once.
                        if (functionNo == PbQuickTradeManager.FUNC_ORDER) {
                                if (PbQuickTradeManager.getInstance().containsReq(requestNo)) {
                                    PbRequestItem item1 = PbQuickTradeManager.getInstance().removeReq(requestNo);
                                    if (item1 == null) {
                                        return;
                                    }
                                    String token = item1.mLoginType;

                                    String content = "";
                                    // A negative error code shows the server text (field "2") in a
                                    // modal dialog whose button only closes it.
                                    if (errorno < 0) {

                                        content = Data.getAsString("2");

                                        new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(content).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();

                                    } else {

                                        // On success the order number comes from field "65" of the
                                        // first data entry. It stays empty when the data array is
                                        // missing or empty.
                                        JSONArray data = (JSONArray) Data.get("data");

                                        String attached = "";
                                        if (data != null && data.size() > 0) {
                                            JSONObject infoData = (JSONObject) data.get(0);
                                            if (infoData != null) {
                                                attached = infoData.getAsString("65");
                                            }
                                        }
                                        content = String.format("委托编号：%s", attached);
                                        Toast.makeText(PbQiHuoFragment.this.mActivity, content, Toast.LENGTH_SHORT).show();


                                        // The new order is queued with the auto-cancel manager,
                                        // together with the login type stored on the request and
                                        // with this page as owner and receiver.
                                        PbEntrustNum entrustNum = new PbEntrustNum();
                                        entrustNum.wtbh = attached;
                                        entrustNum.time = 0;
                                        entrustNum.loginType = token;
                                        PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mOwner, mReceiver);
                                        PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);

                                    }


                                }
                        }
                    }

                    // Checked for every 1000 message, whether or not data was present.
                    if (functionNo == 11927552) {
                        onZlhyUpdated();
                    }
                }
                break;
                case 1001:
                case 1003:
                case 1004:
                    break;
                // Update notice. Apart from the two functions handled first, it redraws rows whose
                // cached record changed, without rebuilding the whole list.
                case 1002: {
                    // Function 56005 passes its data to the activity's pop-window handling and
                    // leaves before any row redraw or progress close.
                    if (functionNo == 56005) {
                        //更新QuickTradeManager中的PC当前登录信息
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();

                        JSONObject resultObject = (JSONObject) b.get("jData");
                        ((PbBaseActivity) mActivity).processPopWindow(resultObject, nreservId);
                        break;
                    } else if (functionNo == 56006) {
                        //需要刷新PC当前登录信息
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }

                    closeProgress();

                    // Function 17 forces every row in the window to redraw, even when its record
                    // does not report a new update.
                    boolean needForceUpdate = functionNo == 17;
                    // The window spans both the list's visible range and the stored entry window,
                    // so rows just scrolled into view are covered too.
                    int s = Math.min(rightListView.getFirstVisiblePosition(), firstEntry);
                    int e = Math.max(rightListView.getLastVisiblePosition(), endEntry);
                    for (int i = s; i < nameItems.size() && i < e; i++) {
                        PbNameTableItem item = nameItems.get(i);

                        if (item == null) {
                            continue;
                        }

                        PbStockRecord stockRecord = new PbStockRecord();
                        PbHQDataManager.getInstance().getHQData(stockRecord, item.MarketID, item.ContractID, true);
                        if (stockRecord.HQRecord.isbNewUpdated() || needForceUpdate) {
                            // Data row i sits at list position i + 1 because of the header row.
                            // Example: first visible position 5 and i = 6 give child index 2. The
                            // adapter then rebinds that existing child view.
                            int iMsgVisiblePosition = i + 1 - rightListView.getFirstVisiblePosition();
                            View view = rightListView.getChildAt(iMsgVisiblePosition);
                            rightListAdapter.getView(i, view, rightListView);
                        }
                    }
                    break;
                }
                // Any other message kind closes progress and refreshes the whole list.
                default:
                    closeProgress();
                    notifyListChanged();
                    break;
            }
        }
    };

    /**
     * Called after function 11927552 arrives. The index-0 group is re-selected only while it is
     * the one on screen, which rebuilds its rows from the updated global lists.
     */
    private void onZlhyUpdated() {
        PbLog.d("zlhy", " zlhy is updated on data return");
        boolean needInit = mCurrentPosition == ZLHY_INDEX;
        if (needInit) {
            selectGroup(ZLHY_INDEX);
        }
    }

    /**
     * True when this page is embedded in a host page. It switches resume handling, hides the title
     * bars and routes menu names to myHQFragment.
     */
    private boolean fromMyHQ = false;
    private PbWoDeHangQingFragment myHQFragment = null;

    /**
     * Builds the view tree and wires the list callbacks. initHeaderWidths must run before
     * applyThemeColors, because it assigns headView, which the colour loop reads.
     */
    @Override
    public void addChildView() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);
        groupListView = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
        screenSize = PbViewTools.getScreenSize(mActivity);

        rightListView = (PbTListView) rootView.findViewById(R.id.listView_right);
        leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);

        llLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        rightListView.setOnScrollListener(this);
        rightListView.setOnItemLongClickListener(this);
        rightListView.setonRefreshListener(refreshListener);

        // The header refresh button resubscribes with pushParam. When pushParam is null,
        // requestHQPush builds the request from the visible rows.
        img_public_head_right_update.setOnClickListener(v -> requestHQPush(pushParam));
        // Clears list views linked for horizontal scrolling before the header scroll view is
        // registered again.
        rightListView.removeAllRelatedListView();
        if(mListener != null){
            mListener.resetToPos();
        }

        initHeaderWidths();

        applyThemeColors();

        mflContent.addView(rootView);

    }


    /**
     * Colours come from theme colour ids. The scrollable header titles item2 to item18 are looked
     * up by generated resource names, so the layout must define all seventeen.
     */
    private void applyThemeColors() {
        PbThemeManager pbThemeManager = PbThemeManager.getInstance();
        pbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_hq_qihuo, "c_4_1");
        pbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView, R.id.hlv_listview, "c_3_1");
        pbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_up, "c_3_1");
        pbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_down, "c_3_1");
        pbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView, R.id.head_rightlist, "c_4_4");
        pbThemeManager.setTextColorByResIdWithPbColorId(rootView, R.id.item1, "c_1_7");
        // 可滑动的标题列为 item2 ~ item18
        for (int i = 1; i < 18; i++) {
            String item = String.format("item%d", i + 1);
            int id = getResources().getIdentifier(item, "id", mActivity.getPackageName());
            TextView title_col = (TextView) headView.findViewById(id);
            title_col.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
        pbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView, R.id.listView_right, "c_4_1");
    }

    /**
     * Used in embedded mode, where the host page supplies its own title and group navigation.
     */
    public void hideViews() {
        if (incl_head_titlebar != null)
            incl_head_titlebar.setVisibility(View.GONE);
        if (groupListView != null)
            groupListView.setVisibility(View.GONE);
    }


    /**
     * Must be called before the page is shown for embedded behaviour to apply. The host reference
     * receives sub-group names through setMineHQMenuName.
     */
    public void setFromMyHQ(boolean isFromMyHQ, PbWoDeHangQingFragment myHQFragment) {
        this.fromMyHQ = isFromMyHQ;
        this.myHQFragment = myHQFragment;
    }

    @Override
    protected void setMineHQMenuName(String mCurrentItem) {
        if (myHQFragment != null && fromMyHQ) {
            myHQFragment.setMineHQMenuName(mCurrentItem);
        }
    }

    @Override
    public void setMineHQCurrentIndex(int index) {
        mCurrentPosition = index;
    }

    /**
     * Only records the index. The group switch happens in onHiddenChanged the next time the page
     * becomes visible, by way of pendingMineHQPage.
     */
    @Override
    public void showMineHQPageByIndex(int index) {
        mCurrentPosition = index;
        pendingMineHQPage = true;
    }

    /**
     * Ignored while hidden or when not embedded. Otherwise it switches group as a title click does
     * and reports the current sub-group name back to the host.
     */
    @Override
    public void onMineHQTitleItemClick(int obj) {
        if (!isHidden() && fromMyHQ) {
            mCurrentPosition = obj;
            procTitleClick(mCurrentPosition);
            setMineHQMenuName(mCurrentItem);
        }
    }

    /**
     * 设置标题栏宽度
     */
    private void initHeaderWidths() {
        // The fixed name column takes 3/9 of the screen width and each scrollable column takes
        // 2/9, so the name column plus three columns fill the screen. Example: 1080 px gives 360
        // px and 240 px.
        hScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
        headView = rootView.findViewById(R.id.hv_head);

        int screenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        View leftHead = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params = leftHead.getLayoutParams();
        params.width = screenWidth * 3 / 9;
        leftHead.setLayoutParams(params);

        for (int i = 1; i < 18; i++) {
            //注意这里要与layout中的控件ID一致
            String item = String.format("item%d", i + 1);
            int id = getResources().getIdentifier(item, "id", mActivity.getPackageName());
            View v = headView.findViewById(id);
            if (v == null)
                continue;
            ViewGroup.LayoutParams param = v.getLayoutParams();
            param.width = screenWidth * 2 / 9;
            v.setLayoutParams(param);
        }
        // The header scroll view is registered again after clearing, so header and rows scroll
        // horizontally together.
        mListener.clearHScrollView();
        mListener.addHScrollView(hScrollView);
    }


    /**
     * Links a horizontal scroller to the row list. Observer scroll views also report stops back to
     * this page.
     */
    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        mListener.addHViews(hScrollView, rightListView);
        if(hScrollView instanceof PbObserverCHScrollView){
            ((PbObserverCHScrollView) hScrollView).setOnScrollStopListner(this);
        }
    }


    /**
     * Values chosen so that a right shift steps through the sort cycle: 4 becomes 2 (descending),
     * 2 becomes 1 (ascending), 1 becomes 0 (none).
     */
    private int SORT_NONE = 0;
    private int SORT_DESC = 2;
    private int SORT_ASC = 1;
    private int SORT_START = 4;

    /**
     * Server sort field for each visible column, taken from the title settings in
     * rebuildTitleViews.
     */
    private int[] sortTypes;
    private int[] fieldIds = new int[]{29, 61, 62, 47, 40, 42, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24, 23};

    /**
     * Asks the quote module, with function 30, for the current rows sorted by one field. Key "2"
     * holds the direction (0 or 1), key "3" the field, and key "4" the list of market/code pairs.
     */
    public void requestGeneralData(int direction, int fieldId) {
        PbJSONArray Code = new PbJSONArray();
        PbJSONObject reqData = new PbJSONObject();
        reqData.put("2", PbSTD.IntToString(direction), false);
        reqData.put("3", PbSTD.IntToString(fieldId), false);

        // Every row is sent, not just the visible window, so the reply can reorder the whole list.
        for (int i = 0; i < nameItems.size(); i++) {
            PbNameTableItem item = nameItems.get(i);
            PbJSONObject objCode = new PbJSONObject();
            objCode.put("5", PbSTD.IntToString(item.MarketID), false);
            objCode.put("6", item.ContractID, false);
            Code.add(objCode.getString());
        }
        reqData.put("4", Code.getString(), true);
        String jsonString = reqData.toJSONString();
        // Without the quote module nothing is sent, and mRequestCode[1] keeps its old value, so a
        // late reply still matches the older query.
        if (null != pbModuleObject.mModuleObj)
            mRequestCode[1] = ((PbHQService) pbModuleObject.mModuleObj).HQQueryGeneralData(801300, 801300, 30, jsonString);
    }

    /**
     * Clicking a column resets every other column, then advances this column one step in the cycle
     * none, descending, ascending, none.
     */
    public void sortFieldById(int fieldIndex, TextView dd) {

        // 其余排序项恢复默认状态
        for (int i = 0; i < titlesText.length; i++) {
            if (fieldIndex != i) {
                titleFlag[i] = SORT_NONE;
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titlesText[i].setCompoundDrawables(null, null, drawable, null);
            }
        }

        // A column at SORT_NONE is first set to SORT_START so that the shift below lands on
        // SORT_DESC. Example: 0 becomes 4, and 4 >> 1 = 2, so direction 0 is requested.
        if (titleFlag[fieldIndex] == SORT_NONE) {
            titleFlag[fieldIndex] = SORT_START;
            setDrawable(R.drawable.pb_zx_img_xiala, dd);
        }

        titleFlag[fieldIndex] = titleFlag[fieldIndex] >> 1;

        if (titleFlag[fieldIndex] == SORT_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf, dd);
            requestGeneralData(0, sortTypes[fieldIndex]);
        } else if (titleFlag[fieldIndex] == SORT_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, dd);
            requestGeneralData(1, sortTypes[fieldIndex]);
        } else if (titleFlag[fieldIndex] == SORT_NONE) {// 默认时，重新注册推送
            setDrawable(R.drawable.pb_zx_img_xiala, dd);
            loadItemsForPosition(mCurrentPosition);
            // A missing sub-group entry leaves the list without the usual refresh and resubscribe.
            if (!Objects.equals(mCurrentItem, "全部")) {
                ArrayList<PbNameTableItem> items = mChildDataMap.get(mCurrentItem);
                if (items == null) {
                    return;
                }
                nameItems.clear();
                nameItems.addAll(items);
            } else if (mCurrentPosition != 0) {
                nameItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    nameItems.addAll(entry.getValue());
                }
            }
            notifyListChanged();
            requestHQPush(null);
        }


    }

    /**
     * Puts the given image at the right edge of a header title, sized to the drawable's own
     * minimum size.
     */
    public void setDrawable(int imgSrcID, TextView aa) {
        Drawable drawable = getActivity().getResources().getDrawable(imgSrcID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        aa.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Finds which of item2 to item18 was clicked and sorts that column. item(k + 2) maps to sort
     * index k, matching the order used in rebuildTitleViews.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] headTVS = new TextView[18];

        @Override
        public void onClick(View v) {
            for (int i = 1; i < 18; i++) {
                String item = String.format("item%d", i + 1);
                headTVS[i - 1] = (TextView) rootView.findViewById(mActivity.getResources().getIdentifier(item, "id", mActivity.getPackageName()));
                if (v.getId() == headTVS[i - 1].getId()) {
                    sortFieldById(i - 1, headTVS[i - 1]);
                    break;
                }
            }
        }
    }

    /**
     * Sets page, owner and receiver ids to 801300, looks up the quote module, and builds the menu
     * and group bar. initGroupList uses groupListView, which addChildView assigns.
     */
    @Override
    public void initData() {
        mPagerId = 801300;
        mBaseHandler = mHandler;
        mOwner = 801300;
        mReceiver = 801300;
        mRequestCode = new int[2];
        pbModuleObject = new PbModuleObject();
        // Fills pbModuleObject.mModuleObj when the module is available. requestHQPush retries the
        // lookup later if it stays null.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, pbModuleObject);

        if (null == aryDataArray)
            aryDataArray = PbGlobalData.getInstance().getQHsettingList();

        buildQuickTradeMenu();
        menuCodeInfo = new PbCodeInfo();
        nameItems = new ArrayList<PbNameTableItem>();
        initGroupList();
    }

    /**
     * Builds menu items from the two parallel arrays. It is called again on theme change, which
     * replaces both the item list and the menu window.
     */
    private void buildQuickTradeMenu() {
        boolean isCloudTradeEnable = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
        arrMenuMsgs = new ArrayList<>(menuMsgs.length);
        for (int i = 0; i < menuMsgs.length && i < menuActions.length; i++) {
            String msg = menuMsgs[i];
            // The alert and conditional-order entries are left out entirely when cloud trade is
            // not supported.
            if (isCloudTradeEnable || (!"预警".equals(msg) && !"条件单".equals(msg))) {
                PbQuickTradeMenuItem menuItem = new PbQuickTradeMenuItem();
                menuItem.menuText = msg;
                menuItem.menuBGId = PbContractDetailUtil.getKMKMPopItemResId();
                menuItem.menuId = menuActions[i];
                menuItem.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
                menuItem.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_13));
                arrMenuMsgs.add(menuItem);
            }
        }

        mQuickTradeMenuWindow = new PbQuickTradeMenuWindow(mActivity, arrMenuMsgs);
        mQuickTradeMenuWindow.setMenuClickCallback(this);
    }

    /**
     * 市场表单
     */
    private void initGroupList() {
        // Group names are read from the settings in order, so a bar position equals an
        // aryDataArray index. The adapter is created only once and reused afterwards.
        this.groupsNames = new ArrayList<String>();
        for (int i = 0; i < aryDataArray.size(); i++) {
            groupsNames.add(aryDataArray.get(i).mName);
        }
        if (null == groupAdapter) {
            groupAdapter = new PbHLVAdapter(mActivity, groupsNames, groupListView, MENU_ITEM_COUNT);
        }
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener((parent, view, position, id) -> {
            selectGroup(position);
        });
    }

    /**
     * 选择市场
     *
     * @param position
     */
    private void selectGroup(int position) {
        // Handles a tap in the group bar. It closes the sliding sub-group menu only when the group
        // actually changes, clears every sort marker, reloads rows and resubscribes.
        if (this.mCurrentPosition != position) {
            lv_sliding_menu.setVisibility(View.GONE);
        }
        mListener.resetToPos();
        groupAdapter.setSeclection(position);
        groupAdapter.notifyDataSetChanged();
        mCurrentPosition = position;
        mChosedGroup = "全部";
        mCurrentItem = "全部";
        for (int i = 0; i < titlesText.length; i++) {
            titleFlag[i] = SORT_NONE;
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titlesText[i].setCompoundDrawables(null, null, drawable, null);
        }

        // loadItemsForPosition leaves nameItems empty for groups other than 0, so the merge below
        // is what fills the list for those groups.
        loadItemsForPosition(mCurrentPosition);
        firstEntry = 0;
        needScrollToTop = true;
        // The sub-group chooser label is shown only when there is more than one sub-group to
        // choose from.
        if(mChildDataMap.size() <= 1){
            tv_public_head_left.setVisibility(View.INVISIBLE);
        }else{
            tv_public_head_left.setVisibility(View.VISIBLE);
            tv_public_head_left.setText("全部");
        }
        if (mCurrentPosition != 0 && mChildDataMap.size() > 0) {
            nameItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                nameItems.addAll(entry.getValue());
            }
        }

        notifyListChanged();
        requestHQPush(null);
    }

    /**
     * Rebuilds mChildDataMap for a group and resets dataNum. For group 0, nameItems ends up
     * holding the rows. For other groups it ends up empty, and callers refill it from the map.
     */
    private void loadItemsForPosition(int position) {
        dataNum = 0;
        if (null == aryDataArray) {
            aryDataArray = PbGlobalData.getInstance().getQHsettingList();
        }

        if (null == nameItems) {
            nameItems = new ArrayList<>();
        } else {
            nameItems.clear();
        }

        // Group 0 pairs the global market list with the code list by index. Market ids of 0 or
        // below, and markets without a name table, are skipped.
        if (position == 0) {
            if (mChildDataMap == null) {
                mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
            } else {
                mChildDataMap.clear();
            }
            ArrayList<Short> marketList = PbGlobalData.getInstance().getZLHYMarketList();
            ArrayList<String> codeList = PbGlobalData.getInstance().getZLHYCodeList();
            // With no global market list the map stays empty and no rows are loaded.
            if (marketList == null || marketList.size() <= 0) {
                return;
            }
            for (int i = 0; i < marketList.size(); i++) {
                Short marketId = marketList.get(i);

                if (marketId.shortValue() <= 0)
                    continue;
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (null == nameTable)
                    continue;
                ArrayList<PbNameTableItem> items = nameTable.getDataByCode(marketId.shortValue(),
                        codeList.get(i));
                nameItems.addAll(items);
            }
            // The map's "全部" entry is the nameItems object itself, not a copy, so later
            // clear/addAll calls on nameItems change that entry as well.
            mChildDataMap.put("全部", nameItems);
            dataNum = nameItems.size();
            return;
        }
        // The group read here is aryDataArray[mCurrentPosition]. Callers pass mCurrentPosition as
        // position, so the two agree.
        PbCUserMarket sHQItem = aryDataArray.get(mCurrentPosition);

        if (mChildDataMap == null) {
            mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
        } else {
            mChildDataMap.clear();
        }
        // Each menu entry becomes one sub-group. Entries without a title are skipped, and each
        // rule adds contracts by code, by group code, or for a whole market.
        aryDataArrayInner = sHQItem.getMarketMenuList();
        for (int j = 0; j < aryDataArrayInner.size(); j++) {
            PbCUserMarketMenu sHQMenu = aryDataArrayInner.get(j);
            mCurrentModelstr = sHQMenu.mTitle;
            if (mCurrentModelstr == null) {
                continue;
            }
            for (PbCUserMarketMenuRule sHQRule : sHQMenu.mRules) {
                Short marketId = (short) PbSTD.StringToInt(sHQRule.mMarketID);
                if (marketId <= 0)
                    continue;
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (null == nameTable)
                    continue;
                String strCategory = sHQRule.mCategory;
                // Any category other than the three listed adds nothing.
                if (strCategory.equalsIgnoreCase("MarketAndCode")) {
                    ArrayList<PbNameTableItem> items = nameTable.getDataByCode(marketId.shortValue(),
                            sHQRule.mCode);
                    nameItems.addAll(items);
                } else if (strCategory.equalsIgnoreCase("MarketAndGroup")) {
                    ArrayList<PbNameTableItem> items = nameTable.getDataByGroup(marketId.shortValue(),
                            sHQRule.mGroupCode);
                    nameItems.addAll(items);
                } else if (strCategory.equalsIgnoreCase("Market")) {
                    ArrayList<PbNameTableItem> items = nameTable.getData(marketId.shortValue());
                    nameItems.addAll(items);
                }
            }
            // A copy of the collected items is stored under the menu title. If a later entry
            // repeats a title, the first entry's items are kept and the later ones are dropped.
            if (!mChildDataMap.containsKey(mCurrentModelstr)) {
                ArrayList<PbNameTableItem> recordss = new ArrayList<>();
                recordss.addAll(nameItems);
                mChildDataMap.put(mCurrentModelstr, recordss);
                dataNum += recordss.size();
            }
            // nameItems is used as a scratch buffer for each entry, which is why it is empty when
            // the method returns.
            nameItems.clear();
        }
    }


    /**
     * Requires rightListAdapter to exist. The first refreshDataIfNeeded creates it, because
     * titleSettingArray starts null and so counts as changed.
     */
    private void notifyListChanged() {
        rightListAdapter.notifyDataSetChanged();
        if (needScrollToTop) {
            rightListView.setSelection(0);
            needScrollToTop = false;
        }
    }

    /**
     * After a one-second delay, resubscribes, redraws, and ends the pull-to-refresh animation.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            rightListView.postDelayed(() -> {
                requestHQPush(pushParam);
                rightListAdapter.notifyDataSetChanged();
                rightListView.onRefreshComplete(); // 下拉刷新完成
            }, 1000);
        }
    };

    /**
     * Set by showMineHQPageByIndex and consumed in onHiddenChanged, so a host-driven group switch
     * waits until the page is visible.
     */
    private boolean pendingMineHQPage = false;


    /**
     * Refreshes only when visible. Embedded pages follow page-id jumps without clearing the
     * intent, while standalone pages clear it after a jump.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {

            refreshDataIfNeeded();
            if (fromMyHQ) {
                getWhGotoPageInfo();
                hideViews();
                setMineHQMenuName(mCurrentItem);
            } else {
                getGotoPageInfo();
            }
        }
    }

    /**
     * Runs the same refresh as onResume when the page is shown again, and applies any pending host
     * group switch first.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {

            refreshDataIfNeeded();

            if (pendingMineHQPage) {
                pendingMineHQPage = false;
                onMineHQTitleItemClick(mCurrentPosition);
            }
            if (fromMyHQ) {
                getWhGotoPageInfo();
                hideViews();
                setMineHQMenuName(mCurrentItem);
                // In embedded mode the header scroll view is registered again, because the host
                // may have linked other scroll views while this page was hidden.
                mListener.addHScrollView(hScrollView);
                mListener.resetToPos();
            } else {
                getGotoPageInfo();
            }
        }
    }

    /**
     * Reloads rows when there are none, or when the index-0 lists have changed, then restores the
     * chosen sub-group, rebuilds titles when settings change, redraws and resubscribes.
     */
    private void refreshDataIfNeeded() {
        if(mListener != null){
            mListener.resetToPos();
        }
        rightListView.setPbUIListener(PbUIManager.getInstance().getUIListener(mPagerId));
        // Rows are reloaded from settings only when both the row list and the sub-group map are
        // empty.
        if ((nameItems == null || nameItems.size() <= 0) && (mChildDataMap == null || mChildDataMap.size() <= 0)) {
            loadItemsForPosition(mCurrentPosition);
        }
        // The global change flag is reset only after the reload, and only when group 0 is on
        // screen. Otherwise it stays set for later.
        boolean refreshZLHY = PbHQStartQueryManager.getInstance().isZLHYUpdated()&& mCurrentPosition == ZLHY_INDEX;
        if (refreshZLHY) {
            loadItemsForPosition(mCurrentPosition);
            PbHQStartQueryManager.getInstance().resetZLHYState();
            PbLog.d("zlhy", " zlhy is reloaded on qihou fragment");
        }

        // An empty or unknown sub-group falls back to "全部". When the map has no such entry, as for
        // groups other than 0, every sub-group is merged instead.
        if(nameItems.size() <= 0){
            if(mChosedGroup == null){
                mChosedGroup = "全部";
            }
            ArrayList<PbNameTableItem> items = mChildDataMap.get(mChosedGroup);
            if(items != null && items.size() <= 0){
                mChosedGroup = "全部";
                items = mChildDataMap.get(mChosedGroup);
            }
            if (items == null && "全部".equals(mChosedGroup)) {
                items = new ArrayList<>();
                for (ArrayList<PbNameTableItem> group : mChildDataMap.values()) items.addAll(group);
            }
            if (null != items && items.size() > 0)
                nameItems.addAll(items);
        }

        // Title settings compared with the last applied copy. On the first call the copy is null,
        // so titles and the adapter are always built there.
        boolean titleViewChanged = titleSettingsChanged();
        if (titleViewChanged) {
            rebuildTitleViews();
            createRightAdapter();
            updateRightAdapterTitle();
            hScrollView.scrollTo(0,0);
        }
        notifyListChanged();
        // Resubscribes for the restored rows. pushParam overrides the generated request when it is
        // set.
        requestHQPush(pushParam);
    }

    /**
     * Changed when there is no earlier copy, when the sizes differ, or when any same-index pair
     * fails isEQuqla.
     */
    private boolean titleSettingsChanged(){
        ArrayList<PbMyTitleSetting> newSetting = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        boolean isChanged = titleSettingArray == null || titleSettingArray.size() != newSetting.size();
        if (!isChanged){
            for (int index = 0; index < newSetting.size(); index++) {
                PbMyTitleSetting mTitle = newSetting.get(index);
                if(!mTitle.isEQuqla(titleSettingArray.get(index))){
                    isChanged = true;
                    break;
                }
            }
        }
        return  isChanged;
    }

    /**
     * Rebuilds the header columns from title settings, resets all sort states, then reloads rows,
     * because the adapter is recreated right after.
     */
    private void rebuildTitleViews() {
        titleSettingArray = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        int titleCount = titleSettingArray.size();
        titlesText = new TextView[titleCount];
        sortTypes = new int[titleCount];
        titleFlag = new int[titleCount];
        leftArrow.setVisibility(View.INVISIBLE);
        // Four or more titles overflow the width of three 2/9 columns, so only then is there
        // something to scroll to on the right.
        if (titleCount > 3) {// 只有当标题大于三列时，才有右箭头
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // All seventeen scrollable titles are hidden first. Only titles that have a name are shown
        // again.
        for (int i = 1; i < 18; i++) {
            String item = String.format("item%d", i + 1);
            TextView TV = (TextView) llLayout.findViewById(getResources().getIdentifier(item, "id", mActivity.getPackageName()));
            TV.setVisibility(View.GONE);
        }

        // j starts at 1 and is pre-incremented, so setting 0 uses item2 and stores into index 0.
        // Example: setting 4 uses item6 and index 4.
        int j = 1;
        for (PbMyTitleSetting setting : titleSettingArray) {
            String itemName = String.format("item%d", ++j);
            TextView TV = (TextView) llLayout.findViewById(getResources().getIdentifier(itemName, "id", mActivity.getPackageName()));
            String name = setting.name;
            if (name != null && !name.isEmpty()) {
                TV.setText(name);
                TV.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params = TV.getLayoutParams();
            params.width = screenSize.widthPixels * 2 / 9;
            TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            TV.setPadding(0, 0, 20, 0);
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            TV.setCompoundDrawables(null, null, drawable, null);
            // setting.sortType must be a numeric string, since Integer.valueOf parses it.
            sortTypes[j - 2] = Integer.valueOf(setting.sortType);
            titleFlag[j - 2] = SORT_NONE;
            titlesText[j - 2] = TV;
        }

        //标题监听
        for (TextView head : titlesText) {
            // Each title gets its own listener instance, which works out the column from the
            // clicked view's id.
            head.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // Same refill as the no-sort branch of sortFieldById: the current sub-group, or all
        // sub-groups merged for groups other than 0.
        loadItemsForPosition(mCurrentPosition);
        if (!Objects.equals(mCurrentItem, "全部")) {
            ArrayList<PbNameTableItem> items = mChildDataMap.get(mCurrentItem);
            if (items == null) {
                return;
            }
            nameItems.clear();
            nameItems.addAll(items);
        } else if (mCurrentPosition != 0) {
            nameItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                nameItems.addAll(entry.getValue());
            }
        }
    }

    /**
     * Builds a new adapter over the shared nameItems list and attaches it to the list view.
     */
    private void createRightAdapter() {
        rightListAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(),
                this, nameItems, false, 17, 11, mActivity);
        rightListView.setAdapter(rightListAdapter);
    }

    private void updateRightAdapterTitle() {
        rightListAdapter.updateNewTitle();
    }


    /**
     * Subscribes quotes for the visible window of nameItems. Nothing is sent when there are no
     * rows or when the quote module cannot be found.
     */
    private void requestHQPush(String jsonParam) {
        if(nameItems == null || nameItems.size() <= 0)
            return;
        if (pbModuleObject == null)
            pbModuleObject = new PbModuleObject();
        if (null == pbModuleObject.mModuleObj)
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, pbModuleObject);
        if (null == pbModuleObject.mModuleObj)
            return;
        ArrayList<PbNameTableItem> stockName = new ArrayList();
        // The window is widened to at least PAGE_SIZE rows. Example: firstEntry 30 and endEntry 38
        // become rows 30 to 44.
        if(endEntry < (firstEntry + PAGE_SIZE)){
            endEntry = firstEntry + PAGE_SIZE;
        }
        dataNum = nameItems.size();
        for (int i = firstEntry; i < nameItems.size() && i < endEntry; i++) {
            stockName.add(nameItems.get(i));
        }

        PbJSONArray Code = new PbJSONArray();
        for (int index = 0; index < stockName.size(); index++) {
            PbNameTableItem item = stockName.get(index);
            PbJSONObject obj = new PbJSONObject();
            obj.put("2", PbSTD.IntToString(item.MarketID), false);
            obj.put("3", item.ContractID, false);
            Code.add(obj.getString());
        }
        PbJSONObject reqData = new PbJSONObject();
        reqData.put("1", Code.getString(), true);
        String jsonString;
        // A non-null jsonParam is sent unchanged in place of the request built from the window.
        if (jsonParam == null)
            jsonString = reqData.toJSONString();
        else
            jsonString = jsonParam;
        PbLog.d("HQPush request");

        // The request number is kept in slot 0. The handler does not compare slot 0 against
        // replies.
        if (null != pbModuleObject.mModuleObj)
            mRequestCode[0] = ((PbHQService) pbModuleObject.mModuleObj).HQSubscribe(801300, 801300, 0, jsonString);
        PbLog.i(TAG, jsonString);
    }
    /*菜单监听*/
    @Override
    public void onMenuItemClick(int action) {
        // The menu is closed first. Every action then works on menuCodeInfo, the contract captured
        // at the long press.
        if (mQuickTradeMenuWindow != null && mQuickTradeMenuWindow.isShowing()) {
            mQuickTradeMenuWindow.dismiss();
        }
        switch (action) {
            // Guests without a token are sent to registration instead of trading, when the check
            // for page 802000 requires it.
            case 101:
                // 快买
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
                PbStockRecord stockRecord = new PbStockRecord();

                PbHQDataManager.getInstance().getHQData(stockRecord, menuCodeInfo.MarketID, menuCodeInfo.ContractID, false);
                // The dismiss listener puts this page's handler back on top once the trade dialog
                // closes.
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().quickTrade(true, stockRecord, mPagerId);

                /**重新启动即时行情推送*/
                requestHQPush(null);
                break;
            case 102:
                // 快卖
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }

                PbStockRecord sellRecord = new PbStockRecord();

                PbHQDataManager.getInstance().getHQData(sellRecord, menuCodeInfo.MarketID, menuCodeInfo.ContractID, false);

                PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().quickTrade(false, sellRecord, mPagerId);

                /**重新启动即时行情推送*/
                requestHQPush(null);
                break;
            // Adds or deletes depending on isSelfStock from the long press. The delete path first
            // searches the self-selected list for a matching code and market.
            case 100:
                // 自选

                if (isSelfStock) {
                    // 删除自选
                    int selfStockIndex = -1;
                    int nNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    PbCodeInfo codeInfo;
                    for (int i = 0; i < nNum; i++) {
                        codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (codeInfo == null) {
                            continue;
                        }

                        if (menuCodeInfo.ContractID.equalsIgnoreCase(codeInfo.ContractID) && menuCodeInfo.MarketID == codeInfo.MarketID) {
                            selfStockIndex = i;
                            break;
                        }
                    }
                    codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(selfStockIndex);

                    int selfSrcode = PbSelfStockManager.getInstance().delSelfStock(mOwner, mReceiver, "3", codeInfo);
                    // A result of 0 or more means success, and the flag is flipped so the next
                    // menu opening matches.
                    if (selfSrcode >= 0) {
                        isSelfStock = false;

                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<PbCodeInfo> array = new ArrayList<PbCodeInfo>(1);
                    array.add(menuCodeInfo);
                    int addSelfSrcode = PbSelfStockManager.getInstance().addSelfStock(mOwner, mReceiver, "3", array);

                    if (addSelfSrcode >= 0) {
                        isSelfStock = true;

                        Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (addSelfSrcode == -1) {
                        Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (addSelfSrcode == -2) {
                        Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 103:
                PbYTZUtils.startAlertSettingActivity(getContext(), menuCodeInfo.MarketID, menuCodeInfo.ContractID);
                break;
            case 104:
                PbStockRecord record = new PbStockRecord();
                // The conditional-order page opens only when cached quote data exists for the
                // contract.
                if (PbHQDataManager.getInstance().getHQData(record, menuCodeInfo.MarketID, menuCodeInfo.ContractID, false)) {
                    PbQuickTradeManager.getInstance().checkLoginAndTurnToConditionPage(getContext(), record, true, record.MarketID, record.ContractID, "web0/modules/condition/index.html#/setCon/3?", -1);
                }
                break;
        }

    }

    /**
     * Sets the page id and handler again and registers page 801300 as the top page, so replies and
     * updates reach mHandler again after the trade dialog.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = 801300;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null) {
                uiListener.regHandler(mBaseHandler);
            }
        }
    }

    /**
     * Returns the live sub-group map itself, so callers see later reloads and any changes they
     * make show up here.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    /**
     * List position 0 is the header row, so the pressed position minus 1 is the data index.
     * Example: position 3 selects nameItems[2].
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        if (nameItems == null || nameItems.isEmpty()) {
            return false;
        }
        int nPosition = position;
        if (nameItems.size() >= 1) {
            nPosition = nPosition - 1;
        }
        menuCodeInfo.ContractID = nameItems.get(nPosition).ContractID;
        menuCodeInfo.ContractName = nameItems.get(nPosition).ContractName;
        menuCodeInfo.MarketID = nameItems.get(nPosition).MarketID;
        menuCodeInfo.GroupFlag = nameItems.get(nPosition).GroupFlag;
        menuCodeInfo.GroupOffset = nameItems.get(nPosition).GroupOffset;

        if (mQuickTradeMenuWindow == null) {
            mQuickTradeMenuWindow = new PbQuickTradeMenuWindow(mActivity, arrMenuMsgs);
            mQuickTradeMenuWindow.setMenuClickCallback(this);
        }
        mQuickTradeMenuWindow.setOutsideTouchable(true);
        // Menu item 0 becomes delete or add depending on whether the contract is already
        // self-selected.
        if (PbSelfStockManager.getInstance().isStockExist(menuCodeInfo.ContractID, menuCodeInfo.MarketID)) {
            isSelfStock = true;
            mQuickTradeMenuWindow.setMenuItemText(0, "删自选");
        } else {
            isSelfStock = false;
            mQuickTradeMenuWindow.setMenuItemText(0, "加自选");
        }

        // Alert and conditional-order buttons are visible only with cloud trade. They are enabled
        // only for self-selected contracts whose feature checks pass.
        boolean isCloudTradeEnable = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
        mQuickTradeMenuWindow.setButtonVisible(103, isCloudTradeEnable);
        mQuickTradeMenuWindow.setButtonVisible(104, isCloudTradeEnable);

        mQuickTradeMenuWindow.setButtonEnable(103, isCloudTradeEnable && isSelfStock && PbYTZUtils.isAlertEnable());
        mQuickTradeMenuWindow.setButtonEnable(104, isCloudTradeEnable && isSelfStock && PbYTZUtils.isConditionEnable(menuCodeInfo.MarketID, menuCodeInfo.GroupFlag));

        int Offsetheight = 5;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int y = loc[1];
        // Gravity 51 is TOP | LEFT, so the menu sits at the screen's left edge, one row height
        // above the pressed row's top and 5 px lower.
        mQuickTradeMenuWindow.showAtLocation(view, 51, 0, y - view.getHeight() + Offsetheight);

        return true;
    }


    /**
     * Updates are unregistered while the finger drags the list, and registered again with a fresh
     * subscription once it stops. The fling state changes neither.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            super.regHandler();

            requestHQPush(null);

        } else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {// 拖动
            super.unRegHandler();
        }
    }

    /**
     * Remembers the visible range, as data indexes, for requestHQPush and for redraws: list
     * position p shows data row p - 1 (the header row is at 0). endEntry is capped at dataNum - 1.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        firstEntry = Math.max(0, firstVisibleItem - 1);
        // Example: first visible 1, 10 visible and dataNum 30 give firstEntry 0 and endEntry 11.
        endEntry = firstVisibleItem + visibleItemCount;
        if(endEntry >= dataNum){
            endEntry = dataNum-1;
        }
    }

    /**
     * Resets every sort marker, then, only when the chosen sub-group differs from the stored one,
     * refills the rows from that sub-group, or from all of them for "全部", and resubscribes.
     */
    @Override
    public void slidingMenuItemChange(String mChosedGroup) {
        super.slidingMenuItemChange(mChosedGroup);

        for (int i = 0; i < titlesText.length; i++) {
            titleFlag[i] = SORT_NONE;
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titlesText[i].setCompoundDrawables(null, null, drawable, null);
        }

        if (!Objects.equals(mChosedGroup, this.mChosedGroup)) {
            this.mChosedGroup = mChosedGroup;
            mCurrentItem = mChosedGroup;
            if (mChosedGroup.equals("全部")) {
                nameItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    nameItems.addAll(entry.getValue());
                }
            } else {
                ArrayList<PbNameTableItem> items = mChildDataMap.get(mChosedGroup);
                // An unknown sub-group name leaves the rows, label and subscription as they were.
                if (items == null) {
                    return;
                }
                nameItems.clear();
                nameItems.addAll(items);
            }
            tv_public_head_left.setText(mChosedGroup);
            requestHQPush(null);
            //加载列表
            notifyListChanged();
        }
    }



    /**
     * Jumps to the group named by the intent's "pageId" extra. Positive ids clear the intent so
     * the next resume does not jump again.
     */
    public void getGotoPageInfo() {
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            int gotopageid = bundle.getInt("pageId");
            changePageByPageId(gotopageid);
            if (gotopageid > 0) {
                mActivity.setIntent(new Intent());
            }
        }
    }

    /**
     * Embedded variant: the intent is kept, and lastPageIndex stops repeated switches to the same
     * group.
     */
    public void getWhGotoPageInfo() {
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            int gotopageid = bundle.getInt("pageId");
            changePageByPageId(gotopageid);
        }
    }

    /**
     * Maps each known page id to a group id in the settings. Unknown ids give -1 and leave the
     * current group unchanged.
     */
    public void changePageByPageId(int pageid) {
        int nId = -1;
        switch (pageid) {
            case 801301:
                nId = findGroupIndex(602);
                break;
            case 801302:
                nId = findGroupIndex(805);
                break;
            case 801303:
                nId = findGroupIndex(806);
                break;
            case 801304:
                nId = findGroupIndex(808);
                break;
            case 801305:
                nId = findGroupIndex(807);
                break;
            case 801308:
                nId = findGroupIndex(820);
                break;
            default:
                break;
        }
        // Only a jump to a new index switches groups, and only when that group is not already
        // shown.
        if (nId >= 0) {
            if (lastPageIndex != nId) {
                lastPageIndex = nId;
                if (mCurrentPosition != nId) {
                    procTitleClick(nId);
                }
            }
        }

    }

    /**
     * Returns the first settings index whose mIds parses to the id, or -1 if none does. Example:
     * "805" parses to 805.0, then casts to 805.
     */
    private int findGroupIndex(int id) {
        if (null == aryDataArray) {
            aryDataArray = PbGlobalData.getInstance().getQHsettingList();
        }

        int nIndex = -1;
        for (int index = 0; index < aryDataArray.size(); index++) {
            PbCUserMarket sHQItem = aryDataArray.get(index);
            String str = sHQItem.mIds;
            if (id == (int) PbSTD.StringToDouble(str)) {
                nIndex = index;
                break;
            }
        }
        return nIndex;
    }

    /**
     * Switches group for host clicks and page jumps, and scrolls the group bar to show it. Before
     * rebuildTitleViews has run, it stores the position and stops, leaving rows to the next
     * refresh.
     */
    public void procTitleClick(int position) {
        if (null != groupAdapter) {
            groupAdapter.setSeclection(position);
        }
        groupListView.scrollToIndex(position);

        if(fromMyHQ && mListener != null)
            mListener.resetToPos();

        mCurrentPosition = position;
        mChosedGroup = "全部";
        mCurrentItem = "全部";

        if (null == titlesText)
            return;


        for (int i = 0; i < titlesText.length; i++) {
            titleFlag[i] = SORT_NONE;
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titlesText[i].setCompoundDrawables(null, null, drawable, null);
        }

        loadItemsForPosition(mCurrentPosition);
        firstEntry = 0;
        needScrollToTop = true;
        if(mChildDataMap.size() <= 1){
            tv_public_head_left.setVisibility(View.INVISIBLE);
        }else{
            tv_public_head_left.setVisibility(View.VISIBLE);
            tv_public_head_left.setText("全部");
        }
        if (mCurrentPosition != 0 && mChildDataMap.size() > 0) {
            nameItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                nameItems.addAll(entry.getValue());
            }
        }

        notifyListChanged();
        requestHQPush(null);
    }


    /**
     * Registers a theme receiver on the application context, so it outlives this activity's views
     * until onDetach removes it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        getActivity().getApplicationContext().registerReceiver(themeChangeReceiver, filter);
    }


    private PbThemeChangeReceiver themeChangeReceiver;
    /**
     * Unregisters the receiver created in onAttach. Each attach and detach must stay paired, since
     * unregistering a receiver that is not registered throws.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getApplicationContext().unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }
    /**
     * Re-applies colours and rebuilds the adapter, pull view and quick-trade menu, so views
     * already built pick up the new theme.
     */
    @Override
    public void onThemeChanged() {
        initBaseViewColors();
        applyThemeColors();
        createRightAdapter();
        if(rightListView != null) {
            rightListView.initPullViewColors();
        }
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        buildQuickTradeMenu();
    }

    /**
     * The arrows show the directions in which more columns remain to scroll.
     */
    @Override
    public void onScrollToRightEdge() {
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

    /**
     * Horizontal column scrolling pauses updates in the same way as vertical list dragging.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    @Override
    public void onScrollStoped() {

    }

    /**
     * Turns a sort reply into rows in server order. Each rank entry gives a market (key "11") and
     * a code (key "10"), and the rest is filled from that market's name table when one exists.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jData) {
        PbLog.i(TAG, "Start parseSortStockData");
        if (jData == null) {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return null;
        }

        ArrayList<PbNameTableItem> recordServ = null;
        JSONArray Data = (JSONArray) jData.get("Data");
        if (Data != null) {
            // Only the first record that has a Rank array is used. If no record has one, the
            // method returns null.
            int rec = 0, count = Data.size();
            for (int item = rec; item < count; item++) {
                JSONObject record = (JSONObject) Data.get(item);
                JSONArray RankData = (JSONArray) record.get("Rank");
                if (RankData != null) {
                    int recCount = RankData.size();
                    recordServ = new ArrayList<>(recCount);
                    for (int recNum = 0; recNum < recCount; recNum++) {
                        JSONObject item_n = (JSONObject) RankData.get(recNum);
                        short nMarket = (short) PbSTD.StringToInt(item_n.getAsString("11"));
                        String szCode = item_n.getAsString("10");
                        PbNameTable mNameTable = PbHQDataManager.getInstance().getNameTable(nMarket);
                        PbNameTableItem nameItem = new PbNameTableItem();
                        nameItem.MarketID = nMarket;
                        nameItem.ContractID = szCode;
                        // Contracts whose market has no name table keep only their market and
                        // code.
                        if (null != mNameTable) {
                            mNameTable.getItemData(nameItem, nMarket, szCode);
                        }
                        recordServ.add(nameItem);
                    }
                    break;
                }
            }
        } else {
            PbLog.e(TAG, "end parseSortStockData no data recieved");
            return null;
        }
        PbLog.i(TAG, "end parseSortStockData");
        return recordServ;
    }

}
