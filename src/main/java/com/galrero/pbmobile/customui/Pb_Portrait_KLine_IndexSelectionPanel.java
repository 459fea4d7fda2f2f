/*
 * Builds a narrow, themed side panel listing a K-line's chosen sub-chart indicators. Up and down
 * arrows show when more rows lie above or below, and a button opens the indicator settings screen.
 * Only the three-argument constructor builds the views and adapter; the other constructors leave
 * them null, so getTotalHeight and setSelection need that constructor. Clicking a row moves the
 * selection in both the adapter and the K-line and redraws the chart. The arrows are recomputed
 * after construction, when scrolling stops, and after updateData reloads the list.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 竖屏 右侧副图指标项选择框面板（由窗体和 1个列表组成）
 */
public class Pb_Portrait_KLine_IndexSelectionPanel extends LinearLayout {

    View panelView;

    ImageView downArrow;
    ImageView upArrow;
    ListView listView;

    /**
     * Built in initView from the K-line's selected sub-indicators; it also supplies the selection,
     * row height, row count and the isIndexsNotFull flag that the height and arrow logic read.
     */
    FixHeightSubIndexSelectionAdapter adapter;

    //指标设置按钮
    View settingLayout ;

    /**
     * Optional outside listener, told after a row is picked or the settings button is pressed; it
     * may stay null.
     */
    View.OnClickListener clickListener ;

    //面板宽度
    int panelWidthDp = 60 ;
    //除了指标数量列表之外的高度
    int baseHeightDp = 40 ;
    //最上边和最下边Padding 10dp
    int topPaddingDp = 10;
    int bottomPaddingDp = 10;

    protected Context mContext;

    /**
     * Chart whose selected sub-indicators fill the list and whose selected position follows row
     * clicks; it is null unless the three-argument constructor ran.
     */
    private PbKLineView.KLine kLine;

    /**
     * Passed straight to the adapter; it stays true for the constructors that build no views.
     */
    private boolean multiSelect = true;

    /**
     * As the (Context) constructor: no K-line is known yet, so no child views or adapter are built.
     */
    public Pb_Portrait_KLine_IndexSelectionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public Pb_Portrait_KLine_IndexSelectionPanel(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The only constructor that builds the panel, so kLine must be non-null here: initView reads
     * its selected sub-indicators at once.
     */
    public Pb_Portrait_KLine_IndexSelectionPanel(Context context, PbKLineView.KLine kLine, boolean multiSelect) {
        super(context);
        this.mContext = context;
        this.kLine = kLine;
        this.multiSelect = multiSelect;
        initView();
    }

    public int getTotalHeight() {
        // Sum of the fixed 40dp base, plus 20dp of top and bottom padding only when
        // isIndexsNotFull is false, plus the rows. For example, at density 2 with 4 rows of 60 px
        // and the flag false: 80 + 40 + 240 = 360 px.
        int height = 0 ;
        height += PbDisplayUtils.dp2px(mContext,baseHeightDp) ;

        if(!adapter.isIndexsNotFull()){
            height += PbDisplayUtils.dp2px(mContext,topPaddingDp + bottomPaddingDp) ;
        }
        // Row height is added as is, with no dp conversion.
        height += adapter.getLayoutCount() * adapter.getItemHeight() ;
        return height ;
    }

    public int getTotalWidth(){
        int width = 0 ;
        // Always the fixed 60dp width converted to pixels; the list content does not affect it.
        width += PbDisplayUtils.dp2px(mContext,panelWidthDp) ;
        return width ;
    }

    /**
     * Stores a single listener; a later call replaces it, and null turns the callbacks off.
     */
    public void setViewOnClickListener(View.OnClickListener l){
        clickListener = l ;
    }
    public void initView() {

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        // Inflated without a parent, so layout params from the XML root are not applied here.
        // setupThemeColors must follow the inflation because it looks its views up in panelView.
        panelView = LayoutInflater.from(mContext).inflate(R.layout.pb_kline_radiobutton_right_panel, null);
        setupThemeColors();
        this.addView(panelView);

        // addView above has given panelView default params, so this is non-null; width becomes
        // 60dp and height follows this layout.
        ViewGroup.LayoutParams lp = panelView.getLayoutParams() ;
        lp.width = PbDisplayUtils.dp2px(mContext,panelWidthDp) ;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT ;

        panelView.setLayoutParams(lp);

        settingLayout = panelView.findViewById(R.id.indicator_setting_layout) ;
        if( null != settingLayout ){
            // Notifies the outside listener first, then opens the settings screen for a result,
            // which needs getContext() to be an Activity.
            settingLayout.setOnClickListener(v -> {
                    if(null != clickListener){
                        clickListener.onClick(v);
                    }
                    ((Activity)getContext()).startActivityForResult(new Intent(getContext(), PbIndicatorSettingActivity.class), 100);
            });
        }

        upArrow = (ImageView) panelView.findViewById(R.id.pb_detail_kline_uparrow);
        downArrow = (ImageView) panelView.findViewById(R.id.pb_detail_kline_downarrow);

        listView = (ListView) panelView.findViewById(R.id.pb_qihuo_landscape_right_subIndexList);

        // The list shows exactly the K-line's selected sub-indicators; the same call refills it in
        // refreshAdapterData.
        ArrayList<PbIndexBean> subIndexList = kLine.getSelectedSubIndexs();

        adapter = new FixHeightSubIndexSelectionAdapter(getContext(), subIndexList, multiSelect);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Order matters: the adapter and K-line take the new position, the chart redraws, and
            // the list rebinds its rows to show the highlight; only then is the outside listener
            // told.
            adapter.setSelection(position);
            kLine.setSelectedSubIndexPosition(position);
            kLine.invalidate();
            adapter.notifyDataSetInvalidated();
            if (null != clickListener) {
                clickListener.onClick(view);
            }
        });

        // Arrows are recomputed only when scrolling comes to rest, not on each scroll frame, since
        // onScroll does nothing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        updateArrowVisibility();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
            }
        });
        // Before the list is laid out it has no children, so on this first call the up arrow is
        // hidden and, when the list is full, the down arrow is shown.
        updateArrowVisibility();

        ViewTreeObserver vto2 = this.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(() -> {
        });
    }

    /**
     * Colors are read once, at inflation; nothing in this class reapplies them after a theme
     * change.
     */
    private void setupThemeColors() {
        panelView.findViewById(R.id.ll_kline_radiobutton_right_panel)
                .setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3, "c_4_1", "c_5_18"));
        panelView.findViewById(R.id.line_bottom)
                .setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        panelView.findViewById(R.id.indicator_setting_layout).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));
    }


    private void updateArrowVisibility() {

        // With no adapter, or when isIndexsNotFull holds, both arrows are GONE and take no space.
        // Otherwise they switch between VISIBLE and INVISIBLE, which keeps their space so the list
        // does not shift.
        if(null == adapter || adapter.isIndexsNotFull() ){
            downArrow.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            return;
        }

        /**
         * 顶部
         */
        int position = listView.getFirstVisiblePosition();
        if (position == 0) {
            /**
             * 第一个item
             */
            View firstVisibleItem = listView.getChildAt(0);
            if (firstVisibleItem == null) {
                /**
                 * 数目没铺满
                 */
                upArrow.setVisibility(View.INVISIBLE);
            } else {
                // Top is measured relative to the list, so a negative value means the first row is
                // partly scrolled off the top.
                int top = firstVisibleItem.getTop();
                if (top >= 0) {
                    /**
                     * 顶部已经滚动到可视区域内
                     */
                    upArrow.setVisibility(View.INVISIBLE);
                } else {
                    upArrow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            /**
             * 其他
             */
            upArrow.setVisibility(View.VISIBLE);
        }

        /**
         * 底部
         */
        if (isLastItemVisible(listView)) {
            /**
             * 底部item已滚动到可视区域内
             */
            downArrow.setVisibility(View.INVISIBLE);
        } else {
            /**
             * 其他
             */
            downArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports whether the last laid-out row's bottom edge lies within the list's visible height.
     * An empty or missing adapter counts as not visible, which leaves the down arrow shown.
     */
    protected boolean isLastItemVisible(ListView listView) {
        final Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return false;
        }
        int lastItemIndex = adapter.getCount() - 1;
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // Positions one short of the last item also reach the bottom check. Example: with 8 items,
        // first visible 3 and last visible 7, childIndex is 4, and with 5 children the index stays
        // 4. Clamping to childCount - 1 keeps the lookup inside the laid-out children.
        if (lastVisiblePosition >= lastItemIndex - 1) {
            final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
            final int childCount = listView.getChildCount();
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = listView.getChildAt(index);
            if (lastVisibleChild != null) {
                PbLog.d("onflingscroll", " last child bottom:" + lastVisibleChild.getBottom()
                        + " top:" + lastVisibleChild.getTop());
                PbLog.d("onflingscroll", " list view bottom:" + listView.getBottom() + " top:" +
                        listView.getTop());
                // Child bottoms are relative to the list, while getBottom and getTop are relative
                // to its parent, so their difference is the list's own height to compare against.
                return lastVisibleChild.getBottom() <= listView.getBottom() - listView.getTop();
            }
        }
        return false;
    }

    ///设置选中第几项
    public void setSelection(int position) {
        // The rows rebind now, but the scroll is posted so it runs after the list has handled that
        // change; unlike a row click, this does not tell the K-line.
        adapter.setSelection(position);
        adapter.notifyDataSetInvalidated();
        listView.post(() -> {
            listView.smoothScrollToPosition(position);
        });
    }

    public void setListViewHeight(int listViewHeight){
        // Ignored until the adapter exists.
        if(adapter!=null){
            adapter.setListViewHeight(listViewHeight);
        }
    }

    /**
     * 更新数据
     *
     */
    public void updateData() {
        refreshAdapterData();
    }

    private void refreshAdapterData() {
        if (adapter == null || kLine == null)
            return;
        // Takes a fresh list from the K-line each time, then recomputes the arrows for the new row
        // count; it does nothing before initView or without a K-line.
        adapter.setDatas(kLine.getSelectedSubIndexs());
        adapter.notifyDataSetChanged();

        //处理上下按钮显示
        updateArrowVisibility();
    }

}
