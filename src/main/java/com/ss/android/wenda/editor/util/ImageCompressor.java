package com.ss.android.wenda.editor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a picture before upload: it is decoded at a size of at most maxMegaPixels million
 * pixels (halving its sides as often as needed) and written as a JPEG to a new temporary file.
 */
public class ImageCompressor {
    private static final int JPEG_QUALITY = 85;

    /**
     * The compressed copy, or null when the file cannot be decoded or written.
     */
    public static File compress(String path, float maxMegaPixels) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        double maxPixels = maxMegaPixels * 1000000.0;
        int sample = 1;
        while ((double) (bounds.outWidth / sample) * (bounds.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        OutputStream out = null;
        File target = null;
        try {
            target = File.createTempFile("compressed_", ".jpg");
            out = new FileOutputStream(target);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                target.delete();
                target = null;
            }
        } catch (IOException e) {
            if (target != null) {
                target.delete();
            }
            target = null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return target;
    }
}
