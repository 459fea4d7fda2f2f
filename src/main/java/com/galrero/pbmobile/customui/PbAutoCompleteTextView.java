/*
 * Code input whose suggestion drop-down sits directly against the field, with its height capped.
 * showDropDown sets the list height from the adapter count, the row cap and the row height, then
 * the base class shows the list. The cap only takes effect once setMaxShowCount and setItemHeight
 * have both received positive values.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

/**
 * 合约代码输入框：下拉列表贴着锚点显示（偏移为 0），最多显示 maxShowCount 行，每行 itemHeight 高。
 */
public class PbAutoCompleteTextView extends AutoCompleteTextView {
    private int maxShowCount = 0;
    private int itemHeight = 0;

    public PbAutoCompleteTextView(Context context) {
        super(context);
    }

    public PbAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPopOffsetTo0() {
        setDropDownHorizontalOffset(0);
        setDropDownVerticalOffset(0);
    }

    /**
     * 当前有可选的合约（下拉列表不为空）。
     */
    public boolean getCompleteBooleanFlag() {
        ListAdapter adapter = getAdapter();
        return adapter != null && adapter.getCount() > 0;
    }

    public void setMaxShowCount(int count) {
        maxShowCount = count;
    }

    public void setItemHeight(int height) {
        itemHeight = height;
    }

    @Override
    public void showDropDown() {
        ListAdapter adapter = getAdapter();
        if (adapter != null && maxShowCount > 0 && itemHeight > 0) {
            // For example, 12 matches with a cap of 5 and 60 px rows give 300 px; 3 matches give
            // 180 px.
            int rows = Math.min(adapter.getCount(), maxShowCount);
            // With no matches the height falls back to wrap content instead of zero.
            setDropDownHeight(rows > 0 ? rows * itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.showDropDown();
    }
}
