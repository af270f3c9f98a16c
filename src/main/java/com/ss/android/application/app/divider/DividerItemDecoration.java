/*
 * Draws a horizontal divider drawable just below each visible RecyclerView child. The divider
 * spans the parent's width minus its horizontal padding and the two insets.
 */
package com.ss.android.application.app.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int leftInset;
    private int rightInset;

    public DividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.line_divider);
        // Both insets are 0 dp, so the divider spans the full padded width; raising either value
        // pulls that edge inward.
        leftInset = (int) ViewUtils.dp2px(context, 0);
        rightInset = (int) ViewUtils.dp2px(context, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left;
        int right;
        left = parent.getPaddingLeft() + leftInset;
        right = parent.getWidth() - parent.getPaddingRight() - rightInset;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);


            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts below the child's bottom margin. For example, a child bottom of
            // 200 with a margin of 8 and an intrinsic height of 2 gives bounds from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            // One drawable is shared by all rows, so its bounds must be reset before each draw.
            divider.setBounds(left, top, right, bottom);

            {
                divider.draw(c);
            }

        }
    }
}
