/*
 * Builds the intro pager's pages on demand. Each page is a FrameLayout filled with the drawable at
 * pageIds[position] and, where a text exists at the same index, that text centred on it. Only the
 * last page gets two buttons in the bottom corners, which report fun id 1 or 2 to the listener
 * given to setOnBtnClickedListener.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The intro pages of a new version: one picture per id with its text. The last page has the two
 * buttons: 1 = log in (the register page), 2 = go to the main page.
 */
public class PbIntroAdapter extends PagerAdapter {

    public interface OnIntroBtnClickedListener {
        void onClick(int introBtnFunId);
    }

    private final Context context;
    private final int[] pageIds;
    private final String[] texts;
    private OnIntroBtnClickedListener listener;

    public PbIntroAdapter(Context context, int[] pageIds, String[] texts) {
        this.context = context;
        // Null arrays become empty ones, so getCount gives 0 and the pager shows no page.
        this.pageIds = pageIds != null ? pageIds : new int[0];
        this.texts = texts != null ? texts : new String[0];
    }

    public void setOnBtnClickedListener(OnIntroBtnClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count comes from pageIds alone; texts beyond that count are never shown.
        return pageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identities is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setImageResource(pageIds[position]);
        page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Three pictures with two texts leave the third page without a text.
        if (position < texts.length) {
            TextView text = new TextView(context);
            text.setText(texts[position]);
            page.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // With a single picture, that page is also the last one and gets the buttons.
        if (position == pageIds.length - 1) {
            page.addView(makeButton("登录", 1), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
            page.addView(makeButton("进入首页", 2), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        }
        container.addView(page);
        return page;
    }

    private TextView makeButton(String text, final int funId) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after the page was built still gets the tap;
                // without a listener the tap does nothing.
                if (listener != null) {
                    listener.onClick(funId);
                }
            }
        });
        return button;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
