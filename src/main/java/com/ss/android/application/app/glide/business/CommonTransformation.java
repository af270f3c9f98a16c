/*
 * A Glide bitmap transformation that centre-crops each bitmap to the requested size through
 * TransformationUtils, taking bitmaps from the pool. Every instance counts as equal to every other
 * and feeds the same fixed ID bytes into the disk cache key, so cached results are shared between
 * instances.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * The transformation of ordinary images: scales the bitmap to fill the target and crops the
 * middle.
 */
public class CommonTransformation extends BitmapTransformation {
    private static final String ID = "com.ss.android.application.app.glide.business.CommonTransformation";
    /**
     * Encoded once, so updateDiskCacheKey does not re-encode the string on every call.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public CommonTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Equality by type alone matches hashCode, which depends only on the constant ID, since
        // instances carry no settings.
        return o instanceof CommonTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key depends only on ID, so changing ID makes images cached under the old key
        // unreachable.
        messageDigest.update(ID_BYTES);
    }
}
