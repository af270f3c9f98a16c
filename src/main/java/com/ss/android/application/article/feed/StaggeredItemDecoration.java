/*
 * Spaces the cells of a RecyclerView. Every item gets spacing below it. Under a
 * StaggeredGridLayoutManager, every column except the last also gets spacing on its right.
 */
package com.ss.android.application.article.feed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class StaggeredItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public StaggeredItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // With spanCount 3, span indices 0 and 1 get right spacing and index 2 gets none, so
            // there is no gap at the outer right edge.
            if (layoutParams.getSpanIndex() < spanCount -1){
                outRect.right = spacing;
            }
        }
        // Applied under any layout manager, including ones that are not staggered.
        outRect.bottom = spacing;
    }
}
