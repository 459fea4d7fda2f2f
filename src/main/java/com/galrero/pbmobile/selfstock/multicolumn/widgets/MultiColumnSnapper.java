/*
 * LinearSnapHelper variant for vertical lists. When scrolling settles, it aligns the top edge of
 * the nearest child with the list's top edge, measured after top padding when the layout manager
 * clips to padding. findSnapView chooses that child and calculateDistanceToFinalSnap returns how
 * far to scroll it. Both use one OrientationHelper that is created on first use and then reused.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MultiColumnSnapper extends LinearSnapHelper {
    private OrientationHelper orientationHelper;

    /**
     * The helper is cached on first use and stays bound to the layout manager it was created with.
     */
    private OrientationHelper getOrientationHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return orientationHelper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // The x distance is always 0, because this helper snaps only along the vertical axis.
        int[] out = new int[2];
        out[0] = 0;

        orientationHelper = getOrientationHelper(layoutManager);
        int targetStart = layoutManager.getClipToPadding()
                ? orientationHelper.getStartAfterPadding()
                : 0;
        // Example: a child whose decorated top is at 120 in a list with 20 pixels of top padding
        // and clipToPadding on gives 100, a scroll of 100 pixels that moves it up to the padding
        // line.
        out[1] = orientationHelper.getDecoratedStart(targetView) - targetStart;

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        int childCount = layoutManager.getChildCount();
        // With no children there is nothing to snap to, so no snap happens.
        if (childCount == 0)
            return null;

        orientationHelper = getOrientationHelper(layoutManager);
        final int layoutStart = layoutManager.getClipToPadding()
                ? orientationHelper.getStartAfterPadding()
                : 0;

        View closestChild = null;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = orientationHelper.getDecoratedStart(child);
            final int absDistanceToStart = Math.abs(childStart - layoutStart);
            // The comparison is strict, so when two children are equally far away the earlier one
            // in layout order wins.
            if (absDistanceToStart < minDistance) {
                minDistance = absDistanceToStart;
                closestChild = child;
            }
        }

        return closestChild;
    }

}
