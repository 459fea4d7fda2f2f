/*
 * Does all its work in the constructor and keeps no state afterwards. It reads the start image
 * asset paths from PbGlobalData's app info and, when there are some and a container is given, adds
 * a full-size ViewPager of those images to the container and makes it visible. Otherwise it calls
 * onEnter at once with a null view. Every page's button carries onSkip, except the last page's,
 * which carries onEnter.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbAppInfo;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.InputStream;

/**
 * The first-install overlay on the startup screen: the configured start images as pages in the
 * container, with a "跳过" button on every page and an "立即体验" button on the last one; both
 * leave through their listener (the startup screen then opens the main page).
 */
public class NewFutresManager {

    public NewFutresManager(final Activity activity, final ViewGroup container,
                            final View.OnClickListener onSkip, final View.OnClickListener onEnter) {
        PbAppInfo appInfo = PbGlobalData.getInstance().getPbAppInfo();
        final String[] images = appInfo != null && appInfo.appLoadArr != null ? appInfo.appLoadArr : new String[0];
        // A missing container takes this path too, so onEnter is called with a null view and must
        // not rely on receiving a button.
        if (container == null || images.length == 0) {
            if (onEnter != null) {
                onEnter.onClick(null);
            }
            return;
        }
        final ViewPager pager = new ViewPager(activity);
        // A view built in code has no id; setting one lets the pager's state be saved with the
        // activity's.
        pager.setId(R.id.vp_new_futures);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                FrameLayout page = new FrameLayout(activity);
                ImageView image = new ImageView(activity);
                // CENTER_CROP fills the page and crops the overflow instead of leaving borders.
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                InputStream in = null;
                try {
                    in = activity.getAssets().open(images[position]);
                    image.setImageBitmap(android.graphics.BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    image.setImageResource(R.drawable.pb_startup_default);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
                page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                TextView button = new TextView(activity);
                // With one image, page 0 is the last page, so it shows only 立即体验 and no skip
                // button.
                boolean last = position == images.length - 1;
                button.setText(last ? "立即体验" : "跳过");
                // All pages share the same two listener objects, each receiving the tapped button
                // as its argument.
                button.setOnClickListener(last ? onEnter : onSkip);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        last ? android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL
                                : android.view.Gravity.TOP | android.view.Gravity.RIGHT);
                page.addView(button, lp);
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        container.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
    }
}
