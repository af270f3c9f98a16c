package com.ss.android.application.article.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The level shown while the user swipes up or down on the video, e.g. the volume: a bar filled to
 * the given percent.
 */
public class VideoTouchMoveIndicatorView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int process;

    public VideoTouchMoveIndicatorView(Context context) {
        this(context, null);
    }

    public VideoTouchMoveIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0x66000000);
        levelPaint.setColor(0xFFFFFFFF);
    }

    /**
     * The level in percent, 0 to 100.
     */
    public void setProcess(int process) {
        this.process = Math.max(0, Math.min(100, process));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        rect.set(0, 0, getWidth() * process / 100f, getHeight());
        canvas.drawRoundRect(rect, radius, radius, levelPaint);
    }
}
