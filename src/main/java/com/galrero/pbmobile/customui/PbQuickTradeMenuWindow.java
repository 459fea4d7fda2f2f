/*
 * Builds the whole menu once in the constructor: each item becomes a TextView in a horizontal
 * LinearLayout, is tagged with its menuId and is kept in mButtons in item order. The show, hide
 * and enable helpers find buttons by that tag, while setMenuItemText finds them by list position.
 * The callback is read at tap time, so it can be set after construction.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a quote row: one button per PbQuickTradeMenuItem in a row. A tap hands
 * the item's menuId to the MenuClickCallback.
 */
public class PbQuickTradeMenuWindow extends PopupWindow {

    public interface MenuClickCallback {
        void onMenuItemClick(int action);
    }

    private final ArrayList<PbQuickTradeMenuItem> mItems;
    private final ArrayList<TextView> mButtons = new ArrayList<TextView>();
    private MenuClickCallback mCallback;

    public PbQuickTradeMenuWindow(Context context, ArrayList<PbQuickTradeMenuItem> items) {
        super(context);
        // A null list gives an empty popup instead of failing in the loop.
        mItems = items == null ? new ArrayList<PbQuickTradeMenuItem>() : items;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (final PbQuickTradeMenuItem item : mItems) {
            TextView button = new TextView(context);
            button.setText(item.menuText);
            // The tag is the only link from a view back to its item; findButton and setItemGone
            // unbox it to compare ids.
            button.setTag(item.menuId);
            button.setGravity(Gravity.CENTER);
            button.setPadding(30, 20, 30, 20);
            // A zero colour, a zero background id and a non-positive size all keep the TextView's
            // own defaults.
            if (item.menuTextColor != 0) {
                button.setTextColor(item.menuTextColor);
            }
            if (item.menuTextSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.menuTextSize);
            }
            if (item.menuBGId != 0) {
                button.setBackgroundResource(item.menuBGId);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onMenuItemClick(item.menuId);
                    }
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mButtons.add(button);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with a transparent background set, the popup takes key events and closes on
        // an outside tap.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setMenuClickCallback(MenuClickCallback callback) {
        mCallback = callback;
    }

    /**
     * The index counts every button in the order the items were given, hidden ones included; an
     * out-of-range index is ignored.
     */
    public void setMenuItemText(int index, String text) {
        if (index >= 0 && index < mButtons.size()) {
            mButtons.get(index).setText(text);
        }
    }

    private TextView findButton(int menuId) {
        for (TextView button : mButtons) {
            // With duplicate menuIds, only the first matching button is ever reached.
            if (((Integer) button.getTag()) == menuId) {
                return button;
            }
        }
        return null;
    }

    public void setButtonVisible(int menuId, boolean visible) {
        TextView button = findButton(menuId);
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setButtonEnable(int menuId, boolean enable) {
        TextView button = findButton(menuId);
        if (button != null) {
            button.setEnabled(enable);
            // A disabled button is dimmed to 40 percent alpha as well as made unclickable.
            button.setAlpha(enable ? 1.0f : 0.4f);
        }
    }

    /**
     * Hides the listed buttons and shows all the others.
     */
    public void setItemGone(List<Integer> goneIds) {
        for (TextView button : mButtons) {
            // A null list shows every button; ids that are not in the menu never match.
            boolean gone = goneIds != null && goneIds.contains((Integer) button.getTag());
            button.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}
