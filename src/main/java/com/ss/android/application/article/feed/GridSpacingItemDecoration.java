/*
 * Adds a fixed gap to the right and bottom of single-span cells in a RecyclerView laid out by a
 * GridLayoutManager, and leaves the last column without a right gap.
 */
package com.ss.android.application.article.feed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Other layout managers keep the offsets set by super.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams)
                    view.getLayoutParams();
            int spanIndex = lp.getSpanIndex();
            int spanSize = lp.getSpanSize();

            //only handle normal items
            if (spanSize != 1) {
                // Items spanning several columns keep the offsets from super, with no gap added.
                return;
            }

            // With spanCount 3, span indices 0 and 1 get a right gap and index 2, the last column,
            // does not.
            if (spanIndex < spanCount - 1) {
                outRect.right = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
