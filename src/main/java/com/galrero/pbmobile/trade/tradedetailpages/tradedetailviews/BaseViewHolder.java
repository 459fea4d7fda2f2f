/*
 * Base for holders that inflate one layout and keep it as rootView. Setup runs inside the
 * constructor in a fixed order: inflate, then assignViews, then onFinishInstantiate.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holds one screen's view tree: inflates getViewResId(), then lets the subclass look up its views
 * in assignViews and finish its setup in onFinishInstantiate.
 */
public abstract class BaseViewHolder<A extends Context> {
    protected A mActivity;
    public View rootView;

    public BaseViewHolder(A context) {
        mActivity = context;
        rootView = LayoutInflater.from(context).inflate(getViewResId(), null);
        // These calls run inside the base constructor, before the subclass's own field
        // initializers. A subclass field with an initializer would overwrite whatever assignViews
        // stored in it.
        assignViews(rootView);
        onFinishInstantiate();
    }

    protected abstract int getViewResId();

    protected abstract void assignViews(View rootView);

    protected void onFinishInstantiate() {
    }

    public View findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }
}
