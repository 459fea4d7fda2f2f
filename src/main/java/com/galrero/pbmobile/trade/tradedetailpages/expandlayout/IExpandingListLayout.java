/*
 * Lets list code ask whether the parent is animating, and register a listener for the start and
 * end of expanding and collapsing.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

/**
 * 可展开/收起底部列表的父布局：展开或收起动画进行时列表数据先不刷新，动画结束后由监听者补上。
 */
public interface IExpandingListLayout {

    interface OnExpandingListener {
        void onCollapseStart();

        void onExpandingStart();

        void onExpandingEnd();

        void onCollapseEnd();
    }

    boolean isExpanding();

    void setOnExpandingFinishedListener(OnExpandingListener listener);
}
