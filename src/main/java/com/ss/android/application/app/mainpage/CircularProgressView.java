package com.ss.android.application.app.mainpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring. With no progress set it spins; once setProgress gives a value from 0
 * to 1 it shows that share of the ring.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = -1f;
    private float startAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFE8382C);
    }

    /** Sets the share of the ring to draw, from 0 to 1; a negative value makes it spin again. */
    public void setProgress(float progress) {
        this.progress = progress < 0 ? -1f : Math.min(1f, progress);
        invalidate();
    }

    /** The same in percent, from 0 to 100. */
    public void setProgress(int percent) {
        setProgress(percent / 100f);
    }

    public float getProgress() {
        return progress;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (progress >= 0) {
            canvas.drawArc(bounds, -90, 360 * progress, false, paint);
        } else {
            canvas.drawArc(bounds, startAngle, 270, false, paint);
            startAngle = (startAngle + 8) % 360;
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        }
    }
}
