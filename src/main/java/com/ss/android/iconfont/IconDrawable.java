/*
 * Draws one icon-font character centred in its bounds minus the padding. The text size is set at
 * each draw to the smaller side of that content area, so the glyph scales with the bounds. The
 * typeface is loaded once and shared by all instances.
 */
package com.ss.android.iconfont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * One glyph of the icon font drawn as a drawable of a given size, colour and alpha, with padding
 * around the glyph.
 */
public class IconDrawable extends Drawable {
    /** The icon font in the app's assets; the default typeface stands in where it is missing. */
    public static final String FONT_ASSET = "fonts/iconfont.ttf";
    /**
     * Loaded once per process and shared; guarded by the class lock in getIconTypeface.
     */
    private static Typeface iconTypeface;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final String glyph;
    private final int width;
    private final int height;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final int paddingBottom;

    IconDrawable(Context context, char character, int width, int height, int paddingLeft, int paddingTop,
                 int paddingRight, int paddingBottom, int color, float alpha) {
        this.glyph = String.valueOf(character);
        this.width = width;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        paint.setTypeface(getIconTypeface(context));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        // The alpha factor is clamped to 0..1 and scales the colour's own alpha; for example, 0.5
        // with an opaque colour gives round(127.5) = 128. A later setAlpha call replaces this
        // value outright.
        paint.setAlpha(Math.round(Math.max(0f, Math.min(alpha, 1f)) * android.graphics.Color.alpha(color)));
        // The bounds start at the intrinsic size, so the drawable draws even if the caller never
        // sets bounds.
        setBounds(0, 0, width, height);
    }

    /**
     * If the asset fails to load, the default typeface is stored in its place and is used from
     * then on, with no retry.
     */
    static synchronized Typeface getIconTypeface(Context context) {
        if (iconTypeface == null) {
            try {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                iconTypeface = Typeface.DEFAULT;
            }
        }
        return iconTypeface;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int contentWidth = bounds.width() - paddingLeft - paddingRight;
        int contentHeight = bounds.height() - paddingTop - paddingBottom;
        // If the padding takes up the whole width or height, nothing is drawn.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // Uses the smaller side of the content area; for example, 48×32 bounds with 4 px padding
        // on each side give 40×24 of content and a text size of 24.
        paint.setTextSize(Math.min(contentWidth, contentHeight));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = bounds.left + paddingLeft + contentWidth / 2f;
        // The x value is the centre, because the paint aligns text to the centre. Ascent is
        // negative and descent positive, so subtracting half their sum moves the baseline until
        // the glyph's box is centred vertically.
        float y = bounds.top + paddingTop + contentHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(glyph, x, y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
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
        // Always reported as translucent, since the anti-aliased glyph leaves the area around it
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
