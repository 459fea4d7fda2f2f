/*
 * Builds one row of the option/stock list from the shared row layout: a strip of text cells, a
 * cancel button and a grid for extra info. getViewResId and assignViews supply the layout and look
 * up its views. The caller then calls setCellCount with the number of configured columns and fills
 * the cells by index through getCell. The holder stores itself as the root view's tag, so a reused
 * row view can hand back its holder.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 期权/股票列表的一行：一排按列配置生成的单元格，一个撤单按钮（默认隐藏），以及展开后显示的附加信息表格。
 */
public class BaseListItemViewHolder<C extends Context> extends BaseViewHolder<C> {
    protected LinearLayout llCells;
    protected TextView tvCancel;
    protected GridView gvExtras;
    /**
     * Cells in display order. They are kept next to llCells so a cell can be reached by index and
     * removed from the end without walking the layout's children.
     */
    private final ArrayList<TextView> cells = new ArrayList<TextView>();

    public BaseListItemViewHolder(C context) {
        super(context);
        rootView.setTag(this);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_list_item;
    }

    @Override
    protected void assignViews(View view) {
        llCells = (LinearLayout) findViewById(R.id.ll_option_stock_cells);
        tvCancel = (TextView) findViewById(R.id.tv_option_stock_cancel);
        gvExtras = (GridView) findViewById(R.id.gv_option_stock_extras);
        tvCancel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        tvCancel.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_3"));
    }

    /**
     * 单元格数量跟列配置一致，多的删掉，少的补上。
     */
    public void setCellCount(int count) {
        // Cells are trimmed from the end, so existing cells keep their indices. Going from 5 to 3
        // removes the cells at 4 and then 3. Going from 3 to 5 appends two new cells. The same
        // count twice changes nothing.
        while (cells.size() > count) {
            llCells.removeView(cells.remove(cells.size() - 1));
        }
        while (cells.size() < count) {
            TextView cell = new TextView(mActivity);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            // Width 0 with weight 1 gives every cell an equal share of the row, the same way
            // BaseOptionStockViewHolder builds its header cells, so each column lines up under its
            // header.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            llCells.addView(cell, params);
            cells.add(cell);
        }
    }

    public TextView getCell(int index) {
        // Throws IndexOutOfBoundsException when index is negative or not below the count last
        // given to setCellCount.
        return cells.get(index);
    }

    public int getCellCount() {
        return cells.size();
    }

    public TextView getCancelBtn() {
        return tvCancel;
    }

    public GridView getGvExtras() {
        return gvExtras;
    }
}
