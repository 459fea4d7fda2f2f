/*
 * Sets up the multi-column watchlist screen: it finds the views, themes them, sets the title and
 * the refresh spinner colour. Once the root view is first laid out, it gives the recycler's height
 * to the adapter and installs a two-column vertical staggered grid with a snapper for flings. init
 * needs the views found by assignViews, because it uses backButton and reads rvMultiColumn inside
 * the layout listener.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnAdapter;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnSnapper;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class MultiColumnActivityViewHolder extends BaseViewHolder<Context> {
    public RecyclerView rvMultiColumn;
    private ImageView backButton;
    private TextView titleView;
    public MultiColumnAdapter multiColumnAdapter;
    private TextView noSelfStockView; //无自选股文本展示
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Recycler height taken on the first layout; it stays 0 until then.
     */
    private int totalHeight = 0;

    public MultiColumnActivityViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_selfstock_multicolumn_view;
    }


    public void init(Context context) {
        if (context instanceof Activity) {
            // Back closes the screen only when the context is an Activity; otherwise no click
            // listener is set here.
            backButton.setOnClickListener(view -> ((Activity) context).finish());
        }
        PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(
                context);
        pbSystemBarEngine.setStatusBarTranslucentOrNot(true, null, false);
        //初始化Adapter
        multiColumnAdapter = new MultiColumnAdapter();
        //获取rv的高度，给item提供高度
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The height is read after layout because it is not known before; the adapter
                // receives it before being attached so its items can be sized from it.
                totalHeight = rvMultiColumn.getHeight();
                multiColumnAdapter.setTotalHeight(totalHeight);
                rvMultiColumn.setAdapter(multiColumnAdapter);
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                rvMultiColumn.setLayoutManager(staggeredGridLayoutManager);
                MultiColumnSnapper multiColumnSnapper = new MultiColumnSnapper();
                multiColumnSnapper.attachToRecyclerView(rvMultiColumn);
                rvMultiColumn.setOnFlingListener(multiColumnSnapper);
                // Removing the listener makes this setup run only once; later layout changes keep
                // the first height and do not recreate the layout manager or snapper.
                rootView.removeOnLayoutChangeListener(this);
            }
        });


    }


    public void setRefreshing(boolean refreshing) {
        // swipeRefreshLayout is set only in assignViews, so this must not be called before that.
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    protected void assignViews(View rootView) {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        rvMultiColumn = (RecyclerView) findViewById(R.id.rv_multicolumn);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshing_container);
        noSelfStockView = (TextView) findViewById(R.id.tv_no_selfstock);
        // Theme colours are applied only after the lookups because applyThemeColors uses
        // titleView.
        applyThemeColors();
    }


    private void applyThemeColors() {
        findViewById(R.id.ll_background_self_multi).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
        findViewById(R.id.incl_self_multi).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));

    }

    /**
     * Shows the "no watchlist" text view, or hides it.
     */
    public void setNoSelfStockViewVisible(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        noSelfStockView.setVisibility(visibility);
    }


    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("多股同列");
        titleView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setColorSchemeColors(PbThemeManager.getInstance().getColorById("c_1_1"));
    }


}
