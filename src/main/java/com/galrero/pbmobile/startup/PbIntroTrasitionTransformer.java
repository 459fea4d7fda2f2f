/*
 * ViewPager calls this for each page while scrolling: pages more than one page width away are
 * hidden, and the others shrink and fade with their offset.
 */
package com.galrero.pbmobile.startup;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Intro pages fade and shrink a little as they slide out. */
public class PbIntroTrasitionTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else {
            // At offset 0.1 the scale is 0.9 and the alpha 0.95; at 0.5 the scale is held at 0.85
            // and the alpha is 0.75.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1 - Math.abs(position) * 0.5f);
        }
    }
}
