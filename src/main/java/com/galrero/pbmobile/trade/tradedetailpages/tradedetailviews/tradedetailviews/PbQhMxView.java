/*
 * Shows a list of PbCJListData trade records in a ListView, built from one of two layouts and
 * color sets chosen by the mode flag passed to the constructor. Callers push new records through
 * updateData, which copies them into the view's own tradeItems list and then hands the adapter a
 * reload of that list through ExpandingUtils. Separately, setupLayoutListener registers with the
 * parent expanding layout so that the adapter is also reloaded from tradeItems whenever an expand
 * or collapse animation ends. Because both paths read the same list, a reload that runs later
 * still shows the latest records.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQHTradeCJListViewAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQhMxView extends LinearLayout
{
    protected Context mContext;
    private View rootView;
    private ListView listView;
    private ArrayList<PbCJListData> tradeItems;
    private Handler handler;
    private PbQHTradeCJListViewAdapter adapter;
    private boolean hqMode = false;
    private DisplayMetrics screenMetrics;
    /**
     * hqMode is assigned before initView runs, because initView reads it to pick both the layout
     * and the color set.
     */
    public PbQhMxView(Context context, boolean bHQMode) {
        super(context);
        mContext = context;
        hqMode = bHQMode;
        initScreenSize();
        initView(context);
    }
    
    /**
     * 初始化屏幕尺寸
     */
    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);   
    }
    
    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Mode true inflates pb_jy_qh_mx_view and false inflates pb_jy_qh_xd_mx_view. Either
        // layout must contain pb_qh_trade_cj_listview, or setAdapter below throws a
        // NullPointerException.
        if (hqMode) {
            // The layout is inflated with no parent, so the root's XML layout params are not
            // applied, which is why params are set explicitly just below.
            rootView = layoutInflater.inflate(R.layout.pb_jy_qh_mx_view, null);
        }else{
            rootView = layoutInflater.inflate(R.layout.pb_jy_qh_xd_mx_view, null);
        }
        
        
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        // initView is called only from the constructor, so listView is null here and the adapter
        // is created exactly once.
        if (listView == null){
            listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
            tradeItems = new ArrayList<PbCJListData>();
            // The adapter is given the tradeItems list object itself, the same list that
            // replaceItems later refills in place.
            adapter = new PbQHTradeCJListViewAdapter(mContext, tradeItems);
            listView.setAdapter(adapter);
        }
        
        if (hqMode) {
            initHqMxViewColors();
        }else{
            initJyMxViewColors();
        }
        
        addView(rootView);
    }
    /**
     * Differs from the trading color set only in the backgrounds: here both the tab and the list
     * header use c_4_1, while initJyMxViewColors uses c_4_2 and c_4_4.
     */
    public void  initHqMxViewColors(){
        PbThemeManager mPbThemeManager = PbThemeManager.getInstance();
        mPbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qh_jy_mx_tab,"c_4_1");
        mPbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView,R.id.lLayout_order_list_header,"c_4_1");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_time,"c_1_7");

        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_price,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_xs,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_zc,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_kp,"c_1_7");
    }
    public void initJyMxViewColors(){
        PbThemeManager mPbThemeManager = PbThemeManager.getInstance();
        mPbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qh_jy_mx_tab,"c_4_2");
        mPbThemeManager.setBackgroundColorByResIdWithPbColorId(rootView,R.id.lLayout_order_list_header,"c_4_4");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_time,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_price,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_xs,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_zc,"c_1_7");
        mPbThemeManager.setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_kp,"c_1_7");
    }
    /**
     * 监听动画结束事件
     */
    public void setupLayoutListener(){
        // When no expanding parent is found, no listener is registered, and the only refreshes
        // come from updateData and notifyDataChanged.
        IExpandingListLayout listLayout = ExpandingUtils.getParentDelegate(getContext());
        if (listLayout != null){
            listLayout.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener(){


                @Override
                public void onCollapseStart() {

                }

                @Override
                public void onExpandingStart() {

                }

                @Override
                public void onExpandingEnd() {
                    // Reloading on both end events shows any records that replaceItems stored
                    // while an animation was running.
                    adapter.setDatas(tradeItems);
                }

                @Override
                public void onCollapseEnd() {
                    adapter.setDatas(tradeItems);
                }
            }
            );
        }
    }
    
    /**
     * The list is replaced before the callback is built, so the reload always reads the new
     * contents, whether it runs now or later.
     */
    private void setDataAndNotify(ArrayList<PbCJListData> listData) {
        replaceItems(listData);

        ExpandingUtils.notifyDataChangedIfNotExpanding(getContext(), () -> adapter.setDatas(tradeItems));
    }

    private void replaceItems(ArrayList<PbCJListData> listData){
        // Clearing and refilling in place keeps the list instance the adapter holds. A later
        // change to the caller's list does not reach the view. An empty argument empties the
        // display, and a null argument makes addAll throw.
        tradeItems.clear();
        tradeItems.addAll(listData);
    }

    public void updateData(ArrayList<PbCJListData> listData) {
        setDataAndNotify(listData);
    }
    
    /**
     * Redraws the rows from the adapter's current data without touching tradeItems. The null check
     * returns quietly if the adapter does not exist.
     */
    public void notifyDataChanged() {
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
