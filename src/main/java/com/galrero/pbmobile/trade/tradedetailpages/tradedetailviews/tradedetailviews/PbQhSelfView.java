/*
 * Lists the contracts from the user's self-stock list that pass PbDataTools.isStockQH or
 * isStockQHQiQuan. updateData re-reads the list from PbSelfStockManager and looks up each code in
 * its market's name table from PbHQDataManager. The matching items are collected into
 * nameTableItems. The adapter is handed that list through ExpandingUtils, and again at the end of
 * each expand or collapse once setupLayoutListener has been called. The Handler given to the
 * constructor goes only to the adapter.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PbQhSelfView extends LinearLayout implements AdapterView.OnItemClickListener
{
    protected Context mContext;
    private View rootView;
    private ListView listView;
    
    private PbQhSelfListViewAdapter adapter;
    
    private ArrayList<PbNameTableItem> nameTableItems;
    private ArrayList<PbCodeInfo> selfStockInfos;   // 自选股代码列表
    
    private int stockCount = 0;
    private Handler handler;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private IExpandingListLayout expandingLayout;


    /**
     * The handler must be stored before initView, because initView passes it to the adapter's
     * constructor.
     */
    public PbQhSelfView(Context context, Handler handler) {
        super(context);
        mContext = context;
        this.handler = handler;
        initScreenSize();
        initView(context);
    }
    
    /**
     * 注册动画结束监听接口
     */
    public void setupLayoutListener(){
        // The parent layout is kept in a field. A null result leaves no listener, so rows then
        // change only through updateData.
        expandingLayout = ExpandingUtils.getParentDelegate(getContext());
        if (expandingLayout == null){
            return;
        }
        expandingLayout.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener(){


            @Override
            public void onCollapseStart() {

            }

            @Override
            public void onExpandingStart() {

            }

            @Override
            public void onExpandingEnd() {
                // Reloading after the animation shows items that loadSelfStocks rebuilt while it
                // was running.
                adapter.setDatas(nameTableItems);
            }

            @Override
            public void onCollapseEnd() {
                adapter.setDatas(nameTableItems);
            }
        }
        );
    }

    private DisplayMetrics screenMetrics;
    /**
     * 初始化屏幕尺寸
     */
    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }
    
    private void initView(Context context) {
        // The layout is inflated with a null parent, so its XML params are dropped and explicit
        // MATCH_PARENT params are set right after.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.pb_jy_qh_self_view, null);
        
        
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        if (listView == null){
        listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
        listView.setOnItemClickListener(this);
        nameTableItems = new ArrayList<PbNameTableItem>();
        // The adapter is created with no items. Its rows come only from setDatas calls that pass
        // nameTableItems.
        adapter = new PbQhSelfListViewAdapter(mContext, handler);
        
        listView.setAdapter(adapter);
        }
        initViewColors();

        addView(rootView);

        // Gives this container its own fill-both params, separate from those set on the inflated
        // root.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    /**
     * Applies theme colors by color id, including c_4_12 for the divider under the header.
     */
    public void initViewColors(){
        PbThemeManager mPbThemeManager = PbThemeManager.getInstance();
        mPbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qh_self_tab,"c_4_2");
        mPbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView,R.id.lLayout_order_list_header,"c_4_4");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_contract,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_nowprice,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_zd,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_ccl,"c_1_7");
        mPbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView,R.id.divider,"c_4_12");
    }
    /**
     * The list is rebuilt first, so the callback always hands the adapter the finished
     * nameTableItems.
     */
    private void refreshData() {
        loadSelfStocks();

        ExpandingUtils.notifyDataChangedIfNotExpanding(getContext(), () -> adapter.setDatas(nameTableItems));
    }
    
    private void loadSelfStocks() {
        // Cleared up front, so an empty or missing self-stock list leaves nameTableItems empty and
        // the display blank.
        nameTableItems.clear();
        
        // selfStockInfos is created once and then refilled on each call, so the loop indexes this
        // copy rather than the manager's own list.
        if (selfStockInfos == null) {
            selfStockInfos = new ArrayList<PbCodeInfo>();
        }
        selfStockInfos.clear();
        
        ArrayList<PbCodeInfo> stockList = PbSelfStockManager.getInstance().getSelfStockList();
        
        // A null or empty list from the manager leaves stockCount at 0, and the loop below is
        // skipped.
        if (stockList != null && stockList.size() > 0) {
            selfStockInfos.addAll(stockList);
        }
        
        stockCount = selfStockInfos.size();
        PbNameTable nameTable;
        
        
        for (int i = 0; i < stockCount; i++) {
            PbCodeInfo codeInfo = selfStockInfos.get(i);
            
            // Contracts whose market has no name table are skipped without notice.
            nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if (nameTable == null) {
                continue;
            }
            // A new item is made on each pass and filled by getItemData. For example, with three
            // stocks where one market lacks a name table and one item fails both checks,
            // nameTableItems ends with one item.
            PbNameTableItem item = new PbNameTableItem();
            nameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);
            
            if (item != null && (PbDataTools.isStockQH(item.MarketID, item.GroupFlag) || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag))) {
                nameTableItems.add(item);
            }
        }
    }
    
    /**
     * Public entry point that re-reads the self-stock list and refreshes the rows.
     */
    public void updateData() {
        refreshData();
    }
    
    /**
     * Receives row clicks registered in initView; the body is empty, so a click causes no action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
