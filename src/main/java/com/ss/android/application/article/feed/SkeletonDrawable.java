/*
 * Draws a loading placeholder: a white background, a large block, then repeated rows of title,
 * subtitle, line and image bars filled with a gray gradient, laid out in a 360-unit-wide design
 * space scaled to the bounds. setBounds derives the scale and the height in design units, and draw
 * uses that height to decide how many rows fit.
 */
package com.ss.android.application.article.feed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SkeletonDrawable extends Drawable {
    /**
     * Coordinates are in design units, where the full width is 360.
     */
    private final static Rect contentRect = new Rect(14, 12, 344, 203);
    private final static Rect titleRect = new Rect(14, 12, 180, 20);
    private final static Rect subtitleRect = new Rect(14, 32, 212, 40);
    private final static Rect lineRect = new Rect(14, 52, 109, 60);
    private final static Rect imageRect = new Rect(238, 12, 346, 86);

    private float scale;
    private int contentHeight;
    private int alpha;

    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearGradient shimmerGradient = new LinearGradient(
            24, 24,
            700, 24,
            0xFFF0F0F0, 0xFFD8D8D8,
            Shader.TileMode.CLAMP);

    public SkeletonDrawable() {
        super();
        backgroundPaint.setColor(Color.WHITE);
        shimmerPaint.setShader(shimmerGradient);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;

        // For bounds of 1080 by 1920, scale is 3 and contentHeight is 640 design units.
        scale = width / 360f;
        contentHeight = (int) (height / scale);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // This also keeps a zero scale from reaching canvas.scale when the width is 0.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        canvas.save();

        canvas.drawRect(bounds, backgroundPaint);

        canvas.translate(bounds.left, bounds.top);
        canvas.scale(scale, scale);

        canvas.drawRect(contentRect, shimmerPaint);
        // Rows start 10 units below the block, while y counts from the block's bottom; with a
        // contentHeight of 640, rows are drawn at y 203, 301, 399, 497 and 595, five in all.
        canvas.translate(0, contentRect.bottom + 10);
        int y = contentRect.bottom;
        while (y < contentHeight) {
            canvas.drawRect(titleRect, shimmerPaint);

            canvas.drawRect(subtitleRect, shimmerPaint);

            canvas.drawRect(lineRect, shimmerPaint);

            canvas.drawRect(imageRect, shimmerPaint);

            y += 98f;
            canvas.translate(0, 98f);
        }

        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        // The bars fade faster than the background: alpha 128 gives the shimmer 128*128/255 = 64.
        shimmerPaint.setAlpha(alpha * alpha / 255);
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return backgroundPaint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }
}
