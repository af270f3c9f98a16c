/*
 * Reserves space for the divider in getItemOffsets and paints into that space in onDraw, and both
 * follow the same rule. There is a gap below every row except the last, unless drawBottom is set,
 * and a gap above the first row only when drawTop is set. Without a divider, no space is reserved
 * and nothing is drawn.
 */
package com.ss.android.wenda.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable between the rows of a vertical list, and optionally above the first
 * row and below the last one.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private boolean drawTop;
    private boolean drawBottom;

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void setDrawTop(boolean drawTop) {
        this.drawTop = drawTop;
    }

    public void setDrawBottom(boolean drawBottom) {
        this.drawBottom = drawBottom;
    }

    private int dividerHeight() {
        // At least 1 pixel, so a drawable with no intrinsic height (-1 or 0) still shows as a
        // line.
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int height = dividerHeight();
        // With 5 items, a 2 px divider and drawTop off, position 0 gets top 0 and bottom 2.
        // Position 4 gets bottom 2 only if drawBottom is set.
        outRect.set(0, position == 0 && drawTop ? height : 0, 0,
                position < count - 1 || drawBottom ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && drawTop) {
                // Drawn above the child, inside the top offset that getItemOffsets reserved.
                divider.setBounds(left, child.getTop() - height, right, child.getTop());
                divider.draw(c);
            }
            if (position < count - 1 || drawBottom) {
                divider.setBounds(left, child.getBottom(), right, child.getBottom() + height);
                divider.draw(c);
            }
        }
    }
}
