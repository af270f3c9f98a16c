/*
 * Glide bitmap transformation that clips an image to a rounded rectangle with a separate radius
 * for each corner. transform fills a round-rect path into a pooled or new ARGB_8888 bitmap, then
 * draws the source over it with SRC_ATOP so that only pixels inside the path are kept. The paint,
 * rect and path are reused fields, so transform is synchronized to stop concurrent calls from
 * sharing them. Equality, hash and the disk cache key all come from the radii values, so Glide
 * treats transformations with equal radii as the same.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

public class RoundedCornersTransformation2 implements Transformation<Bitmap> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /**
     * Path.addRoundRect reads eight values, an x and a y radius for each corner; a null array or
     * one shorter than eight leaves the image unchanged.
     */
    private final float[] radii;
    /**
     * Supplies output bitmaps and receives the result back when Glide releases it.
     */
    private final BitmapPool bitmapPool;

    public RoundedCornersTransformation2(BitmapPool bitmapPool, float[] radii) {
        this.bitmapPool = bitmapPool;
        this.radii = radii;
    }

    public RoundedCornersTransformation2(Context context, float[] radii) {
        // Uses Glide's shared bitmap pool.
        this(Glide.get(context).getBitmapPool(), radii);
    }

    @Override
    public synchronized Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (this.radii != null && this.radii.length >= 8) {
            // No corner has a radius, so there is nothing to round
            if (this.radii[0] == 0.0f && this.radii[1] == 0.0f && (this.radii[2] == 0.0f && this.radii[3] == 0.0f) && (this.radii[4] == 0.0f && this.radii[5] == 0.0f && (this.radii[6] == 0.0f && this.radii[7] == 0.0f))) {
                return resource;
            }
            Bitmap source = resource.get();
            // The source width is kept and outWidth is ignored; a 200x100 source with outHeight
            // 150 gives a 200x150 bitmap with the source stretched vertically.
            int width = source.getWidth();
            // Integer.MIN_VALUE means the source's own height is wanted
            if (outHeight == Integer.MIN_VALUE) {
                outHeight = source.getHeight();
            }
            Bitmap bitmap = this.bitmapPool.get(width, outHeight, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                // Used when the pool has no bitmap of this size and config.
                bitmap = Bitmap.createBitmap(width, outHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(1, 1));
            // The rect covers the whole output, so the source is scaled to fill it.
            this.rect.set(0.0f, 0.0f, width, outHeight);
            // Resetting clears the xfermode and path left from the previous call on this shared
            // instance.
            this.paint.reset();
            this.path.reset();
            this.path.addRoundRect(this.rect, this.radii, Path.Direction.CW);
            canvas.save();
            // The path is filled with the plain paint, giving opaque pixels that mark the area to
            // keep.
            canvas.drawPath(this.path, this.paint);
            // With SRC_ATOP, source pixels appear only where the path left alpha, so the corners
            // outside it are not painted.
            this.paint.setXfermode(this.xfermode);
            canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), this.rect, this.paint);
            this.paint.setXfermode(null);
            canvas.restore();
            // Wrapped with the pool so the new bitmap returns there when released; the input
            // resource is not recycled here.
            return BitmapResource.obtain(bitmap, this.bitmapPool);
        } else {
            return resource;
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The id is hashed as UTF-8, so the cached result differs for each radii set.
        messageDigest.update(getId().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares values, and two null arrays count as equal.
        return o instanceof RoundedCornersTransformation2 && Arrays.equals(((RoundedCornersTransformation2) o).radii, radii);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(radii);
    }

    /**
     * For radii {4, 4} this gives "RoundedCornersTransformation2(radii={\n\t4.0, 4.0\n}", with the
     * trailing ", " removed by the delete; for an empty array the delete removes the newline and
     * tab instead.
     */
    public String getId() {
        if (this.radii == null) {
            return "RoundedCornersTransformation2(radii=null)";
        }
        StringBuilder builder = new StringBuilder("RoundedCornersTransformation2(radii={\n\t");
        for (float v : this.radii) {
            builder.append(v).append(", ");
        }
        builder.delete(builder.length() - 2, builder.length());
        builder.append("\n}");
        return builder.toString();
    }
}
