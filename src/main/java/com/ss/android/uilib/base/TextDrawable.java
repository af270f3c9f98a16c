/*
 * Draws a single line of text in its own TextPaint and reports the measured text as its intrinsic
 * size. Each setter that can change the text's size measures it again before redrawing. draw then
 * centres the text inside the current bounds, so a layout may give it more or less room than the
 * intrinsic size.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A drawable that draws one line of text, sized to the text.
 */
public class TextDrawable extends Drawable {
    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private int intrinsicWidth;
    private int intrinsicHeight;

    public TextDrawable(Context context) {
        this.context = context;
        paint.setTextAlign(Paint.Align.LEFT);
        // Measuring here means the intrinsic size is valid before any text is set; empty text
        // gives width 0 and the height of the default font.
        measure();
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        measure();
        invalidateSelf();
    }

    public void setTextSize(int unit, float size) {
        float px = TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
        // The new size is compared in pixels after conversion, so a call that gives the same pixel
        // size as the current one does nothing.
        if (px != paint.getTextSize()) {
            paint.setTextSize(px);
            measure();
            invalidateSelf();
        }
    }

    public void setTextColor(int color) {
        // Colour does not affect the text's size, so no new measurement is needed.
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        // Typefaces are compared by reference, so an equal but separate instance still causes a
        // new measurement.
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            measure();
            invalidateSelf();
        }
    }

    private void measure() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rounded up so that the intrinsic width never cuts off part of a pixel of text.
        intrinsicWidth = (int) Math.ceil(paint.measureText(text, 0, text.length()));
        // top to bottom covers the font's full extent, which is more than the ascent and descent
        // alone.
        intrinsicHeight = metrics.bottom - metrics.top;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        float x = bounds.left + (bounds.width() - intrinsicWidth) / 2f;
        // metrics.top is negative, so subtracting it moves the baseline down; with bounds 100 px
        // high, an intrinsic height of 40 and a top of -30, the baseline sits 30 + 30 = 60 px
        // below bounds.top.
        float y = bounds.top + (bounds.height() - intrinsicHeight) / 2f - metrics.top;
        canvas.drawText(text, 0, text.length(), x, y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Text leaves the pixels around its glyphs clear, so the drawable is reported as
        // translucent regardless of its colour or alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
