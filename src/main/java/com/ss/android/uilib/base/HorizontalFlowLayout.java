/*
 * Places children one after another along a line and starts a new line when the next child would
 * pass the content width. It keeps a fixed spacing between children and between lines. onMeasure
 * measures each visible child, stores its position in the child's HorizontalFlowLayoutParams and
 * sums the content size; onLayout then places every child at its stored position, so it relies on
 * a preceding measure pass. A line limit, set from XML or setMaxLine, turns to GONE every child
 * that would start a line beyond it.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.uilib.R;

public class HorizontalFlowLayout extends ViewGroup {
    /**
     * orientation is private and only ever holds this value, so the main axis is horizontal: lines
     * run left to right and stack downward.
     */
    private static final int VERTICAL = 1;

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int orientation = VERTICAL;
    /**
     * Counts the wraps taken during one measure pass and is compared against maxLine.
     */
    private int lineCount = 0;

    //will set maxline
    private int maxLine = 0;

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

    public HorizontalFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public HorizontalFlowLayout(Context context) {
        this(context, null);
    }

    public HorizontalFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.HorizontalFlowLayout);

        try {
            // Without the attribute there is no line limit. Spacing defaults to 20 and 15 pixels.
            maxLine = typedArray.getInteger(R.styleable.HorizontalFlowLayout_maxLine, Integer.MAX_VALUE);
            horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.HorizontalFlowLayout_horizontalSpacing, 20);
            verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.HorizontalFlowLayout_verticalSpacing, 15);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Values of 0 or less turn the limit off. The new value only takes effect at the next measure
     * pass, which this method does not request. Children hidden under an earlier limit stay GONE.
     */
    public void setMaxLine(final int maxLine) {
        this.maxLine = maxLine;
    }

    /**
     * 侧方向最大长度取决于测量模式：
     * AT_MOST：父控件给出的可用大小；
     * EXACTLY：父控件给出的确定大小；
     * UNSPECIFIED：没有约束，主要流动排列方向不会换行，该方向长度根据内容取值。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Padding is removed first, so maxWidth is compared against the content width only.
        widthSize = widthSize - getPaddingRight() - getPaddingLeft();

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        heightSize = heightSize - getPaddingTop() - getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int maxWidth = widthSize;
        int modeHelper = widthMode;
        if (orientation == VERTICAL) {
            maxWidth = widthSize;
            modeHelper = widthMode;
        } else {
            // orientation == HORIZONTAL
            maxWidth = heightSize;
            modeHelper = heightMode;
        }

        // 当前行侧方向长度（含侧方向间距）
        int currentLineCrossSpan = 0;
        // 当前行侧方向长度
        int currentLineCrossLength = 0;
        // 当前行长度
        int currentLineMainLength = 0;
        // 侧方向各行长度和
        int accumulatedCrossLength = 0;
        // 主方向长度
        int mainLength = 0;
        // 侧方向长度
        int crossLength = 0;

        lineCount = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            HorizontalFlowLayoutParams layoutParams = (HorizontalFlowLayoutParams) child.getLayoutParams();
            // Each child is measured against the parent's specs minus padding, so a child may be
            // as wide as the whole content area.
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), layoutParams.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), layoutParams.height));

            int horizontalSpacingTemp = horizontalSpacing;
            int verticalSpacingTemp = verticalSpacing;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int childMainLength = VERTICAL == orientation ? childWidth : childHeight;
            int childCrossLength = VERTICAL == orientation ? childHeight : childWidth;
            int childMainSpace = VERTICAL == orientation ? horizontalSpacingTemp : verticalSpacingTemp;
            int childCrossSpace = VERTICAL == orientation ? verticalSpacingTemp : horizontalSpacingTemp;

            //当前行主要方向的宽度
            int childMainEnd = currentLineMainLength + childMainLength;
            // currentLineMainLength includes the spacing after this child, which is where the next
            // child starts. childMainEnd, without that trailing spacing, is what must fit within
            // maxWidth.
            currentLineMainLength = childMainEnd + childMainSpace;

            //切换到下一行
            if (modeHelper != MeasureSpec.UNSPECIFIED
                    && childMainEnd > maxWidth) {
                // lineCount is reset at the start of each measure pass. The child
                // that would open the next line and all later ones are hidden and the loop stops,
                // so a later pass cannot fit a later child into the last line.
                if (lineCount + 1 >= maxLine && maxLine > 0) {
                    // Example with maxLine 2: the first wrap sees lineCount 0 and 1 >= 2 fails, so
                    // the child moves to a new line. The second wrap sees lineCount 1 and 2 >= 2
                    // holds, so at most two lines remain. Under an UNSPECIFIED width nothing
                    // wraps, so the limit never applies.
                    for (int j = i; j < childCount; j++) {
                        getChildAt(j).setVisibility(GONE);
                    }
                    break;
                }
                //累加上一行侧方向的高度
                accumulatedCrossLength += currentLineCrossSpan;
                // The new line starts from this child, placed at the left edge. A child wider than
                // maxWidth also takes this branch as the first item of a line, which counts a wrap
                // with nothing above it.
                currentLineCrossSpan = childCrossLength + childCrossSpace;
                currentLineMainLength = (childMainLength + childMainSpace);
                lineCount++;
                currentLineCrossLength = childCrossLength;
                childMainEnd = childMainLength;
            }
            currentLineCrossSpan = Math.max(currentLineCrossSpan, childCrossLength + childCrossSpace);
            currentLineCrossLength = Math.max(currentLineCrossLength, childCrossLength);

            int posX;
            int posY;
            if (orientation == VERTICAL) {
                // childMainEnd - childMainLength is where this child begins on its line.
                posX = getPaddingLeft() + childMainEnd - childMainLength;
                posY = getPaddingTop() + accumulatedCrossLength;
            } else {
                posX = getPaddingLeft() + accumulatedCrossLength;
                posY = getPaddingTop() + childMainEnd - childHeight;
            }

            //设置子view坐标
            layoutParams.setPosition(posX, posY);

            //最大主要方向的宽度
            mainLength = Math.max(mainLength, childMainEnd);
            //侧方向总长度
            crossLength = accumulatedCrossLength + currentLineCrossLength;
        }

        // Width is the end of the longest line and height is the stacked lines, each plus padding.
        int desiredWidth = getPaddingLeft() + getPaddingRight();
        int desiredHeight = getPaddingTop() + getPaddingBottom();

        if (orientation == VERTICAL) {
            desiredWidth += mainLength;
            desiredHeight += crossLength;
        } else {
            desiredWidth += crossLength;
            desiredHeight += mainLength;
        }

        /**
         * 如果widthMode不为EXACTLY，desiredWidth为控件定义的测量宽度wrap_content
         */
        if (orientation == VERTICAL) {
            // resolveSize keeps the content size under UNSPECIFIED, caps it at the offered size
            // under AT_MOST, and uses the offered size under EXACTLY.
            setMeasuredDimension(
                    resolveSize(desiredWidth, widthMeasureSpec),
                    resolveSize(desiredHeight, heightMeasureSpec));
        } else {
            setMeasuredDimension(
                    resolveSize(desiredWidth, widthMeasureSpec),
                    resolveSize(desiredHeight, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final HorizontalFlowLayoutParams lp = (HorizontalFlowLayoutParams) child.getLayoutParams();
            // Uses the positions stored by the latest onMeasure, which already include padding.
            child.layout(lp.x,
                    lp.y,
                    lp.x + child.getMeasuredWidth(),
                    lp.y +child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params types are converted through generateLayoutParams, which copies only width
        // and height, so the casts in onMeasure and onLayout hold.
        return p instanceof HorizontalFlowLayoutParams;
    }

    protected HorizontalFlowLayoutParams createDefaultParams() {
        return new HorizontalFlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public HorizontalFlowLayoutParams newLayoutParams(AttributeSet attrs) {
        return new HorizontalFlowLayoutParams(getContext(), attrs);
    }

    protected HorizontalFlowLayoutParams newLayoutParams(ViewGroup.LayoutParams lp) {
        return new HorizontalFlowLayoutParams(lp);
    }

    /**
     * Holds the child's top-left position, written by onMeasure through setPosition and read by
     * onLayout.
     */
    public static class HorizontalFlowLayoutParams extends ViewGroup.LayoutParams {
        private int horizontalSpacing = 20;
        private int verticalSpacing = 15;
        private int x;
        private int y;

        public HorizontalFlowLayoutParams(int w, int h) {
            super(w, h);
        }

        public HorizontalFlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Reads the layout's spacing attributes from the child's own XML, with the same
            // defaults.
            readAttributes(context, attrs);
        }

        public HorizontalFlowLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        private void readAttributes(Context context, AttributeSet attributeSet) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.HorizontalFlowLayout);

            try {
                horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.HorizontalFlowLayout_horizontalSpacing, 20);
                verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.HorizontalFlowLayout_verticalSpacing, 15);
            } finally {
                typedArray.recycle();
            }
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
