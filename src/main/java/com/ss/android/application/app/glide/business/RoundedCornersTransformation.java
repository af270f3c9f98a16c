/*
 * Draws the source through a clamped BitmapShader into a pool bitmap of the source's own size,
 * filling a rounded rectangle and leaving the rest for the alpha channel. Equality, hashCode and
 * the disk cache key all depend on radius and margin, so each setting caches apart.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds all four corners of a bitmap by radius pixels, inset by margin pixels. A radius above
 * half the shorter side is cut to it, so a square image becomes a circle.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.ss.android.application.app.glide.business.RoundedCornersTransformation";
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The result keeps the source's size; outWidth and outHeight are not used. Alpha is
        // switched on so the area outside the rounded rectangle can stay transparent.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 100x80 source with margin 5 gives a 90x70 rect; radius 50 is then cut to
        // min(50, 35) = 35.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        float r = Math.min(radius, Math.min(rect.width(), rect.height()) / 2f);
        canvas.drawRoundRect(rect, r, r, paint);
        // Detaches the canvas from the bitmap once drawing is done.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.radius == radius && other.margin == margin;
    }

    @Override
    public int hashCode() {
        // Example: radius 8, margin 2 gives ID.hashCode() + 8000 + 20; equals still decides
        // between pairs that hash alike.
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The text names both values, so for example radius 8, margin 2 ends in "(radius=8,
        // margin=2)".
        messageDigest.update((ID + "(radius=" + radius + ", margin=" + margin + ")").getBytes(Charset.forName("UTF-8")));
    }
}
