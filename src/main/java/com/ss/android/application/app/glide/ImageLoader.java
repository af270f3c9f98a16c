package com.ss.android.application.app.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.android.application.app.image.ImageViewTouch;
import com.ss.android.uilib.base.SSImageView;

import java.io.File;

import rx.Observable;

/**
 * Static entry to image loading. Every call goes to the installed Loader, the Glide one unless
 * another is set. Views that are not SSImageViews take the plain ImageView path.
 */
public class ImageLoader {
    /**
     * Radius large enough that the rounded-corner transformation clamps it to half the shorter
     * side, which makes a circle.
     */
    public static final int CIRCLE_RADIUS = Integer.MAX_VALUE / 4;

    private static final ImageLoader instance = new ImageLoader();
    private static volatile Loader loader = new GlideImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Requests of a destroyed activity are stopped.
     */
    public void onActivityDestroyed(Activity activity) {
        loader.stopRequests(activity);
    }

    // ---- plain loads ----

    public static void loadImage(Object ctx, Object model, ImageView view) {
        loadImage(ctx, model, view, 0);
    }

    public static void loadImage(Object ctx, Object model, ImageView view, int placeholder) {
        if (view instanceof SSImageView) {
            loader.displayImage(ctx, model, (SSImageView) view, placeholder, null);
        } else {
            loader.displayImage(ctx, model, view, placeholder);
        }
    }

    public static void loadImage(Object ctx, Object model, ImageView view, int placeholder, ImageLoadCallback callback) {
        loadImage(ctx, model, view, placeholder, callback, -1, -1, false);
    }

    /**
     * width and height resize the request when both are positive; addTransition keeps Glide's
     * default cross fade.
     */
    public static void loadImage(Object ctx, Object model, ImageView view, int placeholder, ImageLoadCallback callback, int width, int height, boolean addTransition) {
        loader.displayImage(ctx, model, view, placeholder, callback, width, height, addTransition);
    }

    /**
     * Rounded load: radius in pixels, then the placeholder and the error image; transformBitmap
     * also center-crops before rounding.
     */
    public static void loadImage(Object ctx, Object model, ImageView view, int radius, int placeholder, int errorPlaceholder, boolean transformBitmap) {
        if (view instanceof SSImageView) {
            loader.displayRoundedImage(ctx, model, (SSImageView) view, radius, placeholder, errorPlaceholder, transformBitmap);
        } else {
            loader.displayImage(ctx, model, view, placeholder);
        }
    }

    public static void loadImage(Object ctx, Object model, ImageView view, int radius, int placeholder, int errorPlaceholder) {
        loadImage(ctx, model, view, radius, placeholder, errorPlaceholder, true);
    }

    public static void load(Object ctx, Object model, ImageView view, ImageLoadCallback callback) {
        if (view instanceof ImageViewTouch) {
            loader.displayZoomableImage(ctx, GlideImageLoader.toImageSource(model), (ImageViewTouch) view, callback);
        } else {
            loadImage(ctx, model, view, 0, callback);
        }
    }

    /**
     * A cropped image is a local file that changes under the same path, so skipCache keeps the
     * old one from being shown from the caches.
     */
    public static void loadImageCropped(Object ctx, String path, ImageView view, int placeholder, boolean skipCache) {
        if (view instanceof SSImageView) {
            Drawable drawable = placeholder != 0 ? view.getResources().getDrawable(placeholder) : null;
            loader.displayImageWithPlaceholder(ctx, path == null ? null : new File(path), (SSImageView) view, drawable, skipCache);
        } else {
            loader.displayImage(ctx, path == null ? null : new File(path), view, placeholder);
        }
    }

    // ---- rounded and circle ----

    public static void loadRoundedImage(Object ctx, Object model, ImageView view, int radius) {
        if (view instanceof SSImageView) {
            loader.displayRoundedImage(ctx, model, (SSImageView) view, radius);
        } else {
            loader.displayImage(ctx, model, view, 0);
        }
    }

    public static void loadCircleImage(Object ctx, Object model, ImageView view, int placeholder) {
        loadImage(ctx, model, view, CIRCLE_RADIUS, placeholder, placeholder, true);
    }

    public static void loadAvatar(Object ctx, Object model, ImageView view) {
        loadCircleImage(ctx, model, view, 0);
    }

    // ---- files and bitmaps ----

    public static Observable<File> downloadFile(Object ctx, Object model) {
        return loader.downloadFile(ctx, model);
    }

    public static Observable<Bitmap> loadBitmap(Object ctx, Object model, boolean skipCache) {
        return loader.loadBitmap(ctx, model, null, skipCache);
    }

    /**
     * Loads the image into the caches ahead of its display.
     */
    public static void preload(Object ctx, Object model) {
        loader.preload(ctx, model);
    }

    public static File getCachedFile(Context context, String url) {
        return loader.getCachedFile(context, url);
    }

    // ---- memory and lifecycle ----

    public static void clearMemory(Context context) {
        loader.clearMemory(context);
    }

    public static void trimMemory(Context context, int level) {
        loader.trimMemory(context, level);
    }

    public static void pauseRequests(Object activity) {
        loader.pauseRequests(activity);
    }

    public static void resumeRequests(Object activity) {
        loader.resumeRequests(activity);
    }

    public static boolean isPaused(Object activity) {
        return loader.isPaused(activity);
    }

    /**
     * Result of one load. onSuccess gets the loaded drawable's intrinsic size.
     */
    public interface ImageLoadCallback {
        void onSuccess(int width, int height);

        void onFailed();
    }

    /**
     * The loading library behind ImageLoader.
     */
    public interface Loader {
        void displayRoundedImage(Object ctx, Object urls, SSImageView view, int radius);

        void displayImage(Object ctx, Object model, SSImageView view, int placeHolder, ImageLoadCallback callback);

        void displayImage(Object ctx, Object urls, ImageView view, int placeholder, ImageLoadCallback callback, int roundCornerRadius, int roundCornerPosition, boolean addTransition);

        void displayRoundedImage(Object ctx, Object urls, SSImageView view, int radius, int placeholder, int errorPlaceholder, boolean transformBitmap);

        void displayImage(Object ctx, Object urls, ImageView view, int placeholder);

        void displayImageWithCorners(Object ctx, Object urls, SSImageView view, float[] cornerRadii, int roundCornerPosition, int borderWidth);

        void displayImageWithPlaceholder(Object ctx, Object urls, SSImageView view, Drawable placeholder);

        void displayImageWithPlaceholder(Object ctx, Object urls, SSImageView view, Drawable placeholder, boolean cache);

        Observable<File> downloadFile(Object ctx, Object urls);

        Observable<Bitmap> loadBitmap(Object ctx, Object urls, SSImageView view, boolean skipCache);

        void preload(Object ctx, Object urls);

        File getCachedFile(Context context, String url);

        void clearMemory(Context context);

        void trimMemory(Context context, int level);

        void pauseRequests(Object activity);

        void resumeRequests(Object activity);

        void stopRequests(Object activity);

        boolean isPaused(Object activity);

        void displayZoomableImage(Object ctx, Object urls, ImageViewTouch view, ImageLoadCallback callback);
    }
}
