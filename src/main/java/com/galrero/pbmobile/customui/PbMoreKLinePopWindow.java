/*
 * Popup list anchored to a view. setContent builds a new ListView from the adapter, sizes the
 * popup to the anchor's width and shows it right away. The callback is read at tap time, so it may
 * be set after setContent.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A drop-down list under (or, with showAbove, over) a button. setContent fills and shows it; a tap
 * on row n dismisses it and calls the callback with n.
 */
public class PbMoreKLinePopWindow extends PopupWindow {
    public interface PopWindowCallBack {
        void popwindowdo(int number);
    }

    private Activity mActivity;
    private View mAnchor;
    private boolean mShowAbove;
    private PopWindowCallBack mCallback;

    public PbMoreKLinePopWindow(Activity activity, View anchor, boolean showAbove) {
        super(activity);
        mActivity = activity;
        mAnchor = anchor;
        mShowAbove = showAbove;
        // Focusable and outside-touchable, together with the background drawable, lets an outside
        // tap or the back key close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_1")));
    }

    public void setContent(BaseAdapter adapter) {
        ListView listView = new ListView(mActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the callback runs.
                dismiss();
                if (mCallback != null) {
                    mCallback.popwindowdo(position);
                }
            }
        });
        setContentView(listView);
        // At least 1 px wide, even when the anchor has not been laid out yet and has a width of 0.
        setWidth(Math.max(mAnchor.getWidth(), 1));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mShowAbove) {
            // Moves up by the anchor height times (rows + 1), taking rows to be as tall as the
            // anchor. For example, a 40 px anchor with 3 rows shifts the popup 160 px above the
            // anchor's bottom, so its 120 px of rows end at the anchor's top.
            showAsDropDown(mAnchor, 0, -mAnchor.getHeight() * (adapter.getCount() + 1));
        } else {
            showAsDropDown(mAnchor);
        }
    }

    public void setPopWindowCallback(PopWindowCallBack callback) {
        mCallback = callback;
    }
}
