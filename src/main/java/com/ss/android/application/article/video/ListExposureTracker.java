/*
 * Adapts ItemSlideTracker to a RecyclerView. Item views are the currently laid-out children by
 * index, the count comes from the adapter, and the bottom edge is the view's height. handleScroll
 * passes the first visible position, the child count and the total count, but only for a
 * LinearLayoutManager; other layout managers are ignored.
 */
package com.ss.android.application.article.video;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListExposureTracker extends ItemSlideTracker<RecyclerView> {

    public ListExposureTracker(ItemSlideTracker.SlideListener listener) {
        super(listener);
    }

    public ListExposureTracker(ItemSlideTracker.SlideListener listener, int demarcation) {
        super(listener, demarcation);
    }

    @Override
    protected View getItemView(RecyclerView list, int index) {
        // The index counts laid-out children, not adapter positions.
        return list.getChildAt(index);
    }

    @Override
    protected int getListItemCount(RecyclerView list) {
        // Requires an adapter to be set on the list.
        return list.getAdapter().getItemCount();
    }

    @Override
    protected int getListBottom(RecyclerView list) {
        return list.getHeight();
    }

    public void handleScroll(RecyclerView mRecyclerView) {
        RecyclerView.LayoutManager layout = mRecyclerView.getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layout;
            super.trackItems(mRecyclerView, lm.findFirstVisibleItemPosition(), lm.getChildCount(), lm.getItemCount());
        }
    }
}
