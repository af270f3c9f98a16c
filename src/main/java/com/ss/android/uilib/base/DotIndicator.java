/*
 * Draws dotCount filled circles in one row, left to right, inside the padding, using one paint for
 * the dot at currentIndex and another for the rest. The dot radius and gap are fixed at 3dp and
 * 6dp when the view is constructed. Each change to the count updates the minimum size and requests
 * a new layout; onMeasure then adds padding to that minimum and lets resolveSize apply the
 * parent's limit. init runs from the constructor, so it must run again if the colours change
 * later.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page, the current one in the selected colour. Subclasses set the
 * colours in init() before calling super.init(), and may draw other shapes.
 */
public class DotIndicator extends View {
    protected Context context;
    protected int selectedColor = Color.WHITE;
    protected int normalColor = Color.GRAY;
    protected int dotCount;
    protected int currentIndex;
    protected Paint selectedDotPaint;
    protected Paint normalDotPaint;
    protected int dotRadius;
    protected int dotSpacing;

    public DotIndicator(Context context) {
        this(context, null, 0);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels; at density 2 the radius is 6 px and the gap is 12 px.
        dotRadius = Math.round(3 * density);
        dotSpacing = Math.round(6 * density);
        // When this is called from here, an override in a subclass runs before that subclass's own
        // field initializers have run.
        init();
    }

    /** Builds the paints from the colours. */
    protected void init() {
        selectedDotPaint = new Paint();
        selectedDotPaint.setAntiAlias(true);
        selectedDotPaint.setColor(selectedColor);
        normalDotPaint = new Paint();
        normalDotPaint.setAntiAlias(true);
        normalDotPaint.setColor(normalColor);
        updateMinimumSize();
    }

    public void setDotCount(int dotCount) {
        if (this.dotCount != dotCount) {
            // Negative counts become 0, and the index is pulled back into range; for example,
            // going from 5 dots at index 4 to 3 dots leaves index 2.
            this.dotCount = Math.max(0, dotCount);
            if (currentIndex >= this.dotCount) {
                currentIndex = Math.max(0, this.dotCount - 1);
            }
            updateMinimumSize();
            requestLayout();
            invalidate();
        }
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setCurrentIndex(int currentIndex) {
        if (this.currentIndex != currentIndex) {
            // The index is not checked; a value outside 0..dotCount-1 leaves every dot in the
            // normal colour.
            this.currentIndex = currentIndex;
            invalidate();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    protected void updateMinimumSize() {
        setMinimumHeight(dotRadius * 2);
        // With 3 dots, a radius of 6 and a gap of 12, the width is 3*12 + 2*12 = 60 px and the
        // height is 12 px.
        setMinimumWidth(dotCount <= 0 ? 0 : dotCount * dotRadius * 2 + (dotCount - 1) * dotSpacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the requested size under a wrap-content limit when it fits, and gives
        // way to an exact size from the parent.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The translation moves the origin to the padding corner, so drawIndicators can work in
        // content coordinates.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        drawIndicators(canvas);
        canvas.restore();
    }

    protected void drawIndicators(Canvas canvas) {
        for (int i = 0; i < dotCount; i++) {
            // Each centre is one radius in from the left, plus one step (diameter plus gap) per
            // dot; with a radius of 6 and a gap of 12, the centres are at 6, 30 and 54.
            float cx = dotRadius + i * (dotRadius * 2 + dotSpacing);
            // Dots sit at y = radius, at the top of the content area, so a taller view leaves its
            // extra space below them.
            canvas.drawCircle(cx, dotRadius, dotRadius, i == currentIndex ? selectedDotPaint : normalDotPaint);
        }
    }
}
