package com.ss.android.uilib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A translucent circle that grows from the middle of the view's right edge as a list is dragged
 * past its end; its radius is the drag offset in pixels.
 */
public class CircleShadowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shadowOffset;

    public CircleShadowView(Context context) {
        this(context, null);
    }

    public CircleShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0x1a000000);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setShadowOffset(int offset) {
        int value = Math.max(0, offset);
        if (value != shadowOffset) {
            shadowOffset = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowOffset <= 0) {
            return;
        }
        canvas.drawCircle(getWidth(), getHeight() / 2f, shadowOffset, paint);
    }
}
