/*
 * Arranges children in equal-width columns, filling each row left to right before starting the
 * next, and spreads the leftover width as equal gaps around the columns. onMeasure works out the
 * column count and gap, measures each child, and stores its top-left corner in the child's
 * GridFlowLayoutParams. onLayout then places children at those stored corners with their measured
 * sizes, so it depends on a measure pass having run first.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.uilib.R;

import java.util.ArrayList;

public class GridFlowLayout extends ViewGroup {
    protected int columnWidth = 0;
    protected int verticalSpacing = 0;
    protected int minHorizontalSpacing = 0;

    final ArrayList<GridFlowLayoutParams> items = new ArrayList<>();

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return newLayoutParams(lp);
    }

    public GridFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes missing from XML default to 0. With a columnWidth of 0, onMeasure measures
        // every child as 0 by 0 at the same position.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridFlowLayout, defStyle,0);
        columnWidth = a.getDimensionPixelOffset(R.styleable.GridFlowLayout_gfColumnWidth, 0);
        verticalSpacing = a.getDimensionPixelOffset(R.styleable.GridFlowLayout_gfVSpacing, 0);
        minHorizontalSpacing = a.getDimensionPixelOffset(R.styleable.GridFlowLayout_gfMinHSpacing, 0);
        a.recycle();

        if (columnWidth < 0) columnWidth = 0;
        if (verticalSpacing < 0) verticalSpacing = 0;
        if (minHorizontalSpacing < 0) minHorizontalSpacing = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int contentTop = getPaddingTop();
        int contentLeft = getPaddingLeft();

        // An UNSPECIFIED width gives a measured width of 0, so availableWidth is zero or negative
        // after padding and every child takes the 0-by-0 branch below.
        int w = widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize;
        int availableWidth = w - getPaddingLeft() - getPaddingRight();
        final int count = getChildCount();
        int x1 = 0;
        int columnCount = 1;

        // 计算列数，剩余空间均分为列间距
        if (columnWidth > 0) {
            // Example: availableWidth 1000, columnWidth 300 and minHorizontalSpacing 20 give (1000
            // - 20) / 320 = 3 columns. When the width cannot hold one column plus two minimum
            // gaps, the default of one column is kept.
            if (availableWidth > columnWidth + minHorizontalSpacing * 2) {
                columnCount = (availableWidth - minHorizontalSpacing) / (columnWidth + minHorizontalSpacing);
            }
            if (columnCount < 1) columnCount = 1;
            if (availableWidth > columnWidth) {
                // The leftover width is split into columnCount + 1 gaps, so the outer edges get a
                // gap too. With the numbers above, (1000 - 900) / 4 = 25, which puts the columns
                // at 25, 350 and 675 past the left padding.
                x1 = (availableWidth - columnWidth * columnCount) / (columnCount + 1);
            }
        }

        int x = x1 + contentLeft;
        int maxY = contentTop;
        int remainingHeight = 0;
        items.clear();
        // Each child is offered at most columnWidth, so a narrower child keeps its own width but
        // still starts at its column's left edge.
        int widthSpec = columnWidthSpec();
        int index = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            final GridFlowLayoutParams lp = (GridFlowLayoutParams) child.getLayoutParams();
            if (availableWidth > 0 && columnWidth > 0) {
                int heightSpec;
                // WRAP_CONTENT lets the child choose its height, MATCH_PARENT measures it as
                // exactly 0, and a fixed height is passed through exactly.
                if (lp.height == LayoutParams.WRAP_CONTENT) {
                    heightSpec =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                } else if (lp.height == LayoutParams.MATCH_PARENT) {
                    heightSpec =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                } else {
                    heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                }
                child.measure(widthSpec, heightSpec);

                // remainingHeight holds the tallest child of the current row and becomes that
                // row's height.
                if (child.getMeasuredHeight() > remainingHeight) {
                    remainingHeight = child.getMeasuredHeight();
                }

                // Spacing is added only when a row after the first begins, so there is none above
                // the first row or below the last.
                if (i > 0 && index == 0) {
                    maxY += verticalSpacing;
                }
                lp.left = x;
                lp.top = maxY;
                index++;
                // After the last column the next child returns to the first column, and maxY moves
                // down by this row's tallest height.
                if (index >= columnCount) {
                    index = 0;
                    x = x1 + contentLeft;
                    maxY += remainingHeight;
                    remainingHeight = 0;
                } else {
                    x += x1 + columnWidth;
                }
            } else {
                widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                lp.left = x;
                lp.top = maxY;
            }
        }

        // A partly filled last row has not yet added its height inside the loop.
        if (remainingHeight > 0) {
            maxY += remainingHeight;
        }

        int h;
        // UNSPECIFIED reports the full content height, AT_MOST caps it at the offered size, and
        // EXACTLY uses the offered size regardless of content.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            h = maxY + getPaddingBottom();
        } else if (heightMode == MeasureSpec.AT_MOST){
            h = Math.min(heightSize, maxY + getPaddingBottom());
        } else {
            h = heightSize;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final GridFlowLayoutParams lp = (GridFlowLayoutParams) child.getLayoutParams();
            child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // For any other params type the framework converts through generateLayoutParams, which
        // keeps only width and height, so the casts in onMeasure and onLayout hold.
        return p instanceof GridFlowLayoutParams;
    }

    protected GridFlowLayoutParams createDefaultParams() {
        return new GridFlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public GridFlowLayoutParams newLayoutParams(AttributeSet attrs) {
        return new GridFlowLayoutParams(getContext(), attrs);
    }

    protected GridFlowLayoutParams newLayoutParams(ViewGroup.LayoutParams params) {
        return new GridFlowLayoutParams(params.width, params.height);
    }

    protected int columnWidthSpec(){
        return MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.AT_MOST);
    }

    /**
     * Carries the child's top-left corner, with padding included, written in onMeasure and read in
     * onLayout.
     */
    public static class GridFlowLayoutParams extends ViewGroup.LayoutParams {
        public int left;
        public int top;

        public GridFlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GridFlowLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
