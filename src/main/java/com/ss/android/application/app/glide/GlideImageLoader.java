/*
 * Displays, downloads and preloads images through Glide for the app's ImageLoader interface. Most
 * display methods share one pattern: return early when the context is a destroyed Activity, repost
 * the same call to the main thread through the shared Handler when called from another thread,
 * then build a Glide request whose model comes from toImageSource. Loads that report back use
 * SimpleTarget subclasses that forward results to an ImageLoadCallback, while loadBitmap and
 * downloadFile wrap requests in rx Observables. Cache, memory and pause/resume calls pass straight
 * through to Glide or GlideRequestHelper.
 */
package com.ss.android.application.app.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ss.android.application.app.glide.business.CommonTransformation;
import com.ss.android.application.app.glide.business.GlideGlobalModule;
import com.ss.android.application.app.glide.business.GlideRequestHelper;
import com.ss.android.application.app.glide.business.NoTransitionOption;
import com.ss.android.application.app.glide.business.RoundedCornersTransformation;
import com.ss.android.application.app.glide.business.RoundedCornersTransformation2;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.app.image.ImageViewTouch;
import com.ss.android.framework.FrameworkContext;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.app.AppUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class GlideImageLoader implements ImageLoader.Loader {
    /**
     * Bound to the main looper and shared by every instance; each method that must run on the main
     * thread posts itself back through this Handler, because Glide's into() calls have to be made
     * on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GlideImageLoader() {
    }

    @Override
    public void displayRoundedImage(final Object ctx, final Object urls, final SSImageView view, final int radius) {
        // isActivityDestroyed is false for anything that is not an Activity, so only a destroyed
        // Activity stops the load.
        if (!isActivityDestroyed(ctx)) {
            // Off the main thread, the whole call is reposted with the same arguments, so the
            // destroyed check runs again once it reaches the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayRoundedImage(ctx, urls, view, radius);
                    }
                });
            } else {
                // CenterCrop runs before the rounding transformation, so the corners are cut on
                // the already cropped bitmap and sit on the visible edges.
                GlideRequestHelper.with(ctx).load(toImageSource(urls)).apply(GlideRequestHelper.SECONDARY_CONFIG.transforms(new CenterCrop(), new RoundedCornersTransformation(FrameworkContext.application, radius, 0))).into(view);
            }
        }
    }

    public void displayImage(Object ctx, Object urls, SSImageView view, int placeholder) {
        // A null callback sends the request down the loadWithSize path in the eight-argument
        // overload.
        this.displayImage(ctx, urls, view, placeholder, (ImageLoader.ImageLoadCallback)null);
    }

    @Override
    public void displayImage(Object ctx, Object model, SSImageView view, int placeHolder, ImageLoader.ImageLoadCallback callback) {
        // -1 for both sizes means no size override, since the loaders only apply overrideOf when
        // both values are above zero; transitions are turned off.
        this.displayImage(ctx, model, view, placeHolder, callback, -1, -1, false);
    }

    @Override
    public void displayImage(final Object ctx, final Object urls, final ImageView view, final int placeholder, final ImageLoader.ImageLoadCallback callback, final int roundCornerRadius, final int roundCornerPosition, final boolean addTransition) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayImage(ctx, urls, view, placeholder, callback, roundCornerRadius, roundCornerPosition, addTransition);
                    }
                });
            } else if (callback == null) {
                this.loadWithSize(ctx, urls, view, placeholder, roundCornerRadius, roundCornerPosition, addTransition);
            } else {
                this.loadWithCallback(ctx, urls, view, placeholder, callback, roundCornerRadius, roundCornerPosition, addTransition);
            }

        }
    }

    @Override
    public void displayRoundedImage(final Object ctx, final Object urls, final SSImageView view, final int radius, final int placeholder, final int errorPlaceholder, final boolean transformBitmap) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayRoundedImage(ctx, urls, view, radius, placeholder, errorPlaceholder, transformBitmap);
                    }
                });
            } else if (transformBitmap) {
                GlideRequestHelper.with(ctx).load(toImageSource(urls)).apply(RequestOptions.placeholderOf(placeholder).error(errorPlaceholder).transforms(new CenterCrop(), new RoundedCornersTransformation(FrameworkContext.application, radius, 0))).into(view);
            } else {
                GlideRequestHelper.with(ctx).load(toImageSource(urls)).apply(RequestOptions.placeholderOf(placeholder).error(errorPlaceholder).transforms(new RoundedCornersTransformation(FrameworkContext.application, radius, 0))).into(view);
            }
        }
    }

    @Override
    public void displayImage(final Object ctx, final Object urls, final ImageView view, final int placeholder) {
        // Unlike its siblings, this overload also returns early on a null context, model or view,
        // and it uses AppUtils.isDestroyed for the lifecycle check.
        if (ctx != null && urls != null && view != null && !AppUtils.isDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayImage(ctx, urls, view, placeholder);
                    }
                });
            } else {
                GlideRequestHelper.with(ctx).load(toImageSource(urls)).apply(RequestOptions.placeholderOf(placeholder).skipMemoryCache(false)).into(view);
            }
        }
    }

    @Override
    public void displayImageWithCorners(final Object ctx, final Object urls, final SSImageView view, final float[] cornerRadii, final int roundCornerPosition, final int borderWidth) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayImageWithCorners(ctx, urls, view, cornerRadii, roundCornerPosition, borderWidth);
                    }
                });
            } else {
                // CenterCrop runs first, then RoundedCornersTransformation2 applies the
                // cornerRadii array to the cropped bitmap.
                GlideRequestHelper.with(ctx).load(toImageSource(urls)).apply(RequestOptions.placeholderOf(roundCornerPosition).error(borderWidth).transforms(new CenterCrop(), new RoundedCornersTransformation2(FrameworkContext.application, cornerRadii))).into(view);
            }

        }
    }

    @Override
    public void displayImageWithPlaceholder(final Object ctx, final Object urls, final SSImageView view, final Drawable placeholder) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayImageWithPlaceholder(ctx, urls, view, placeholder);
                    }
                });
            } else {
                GlideRequestHelper.with(ctx).load(toImageSource(urls)).apply(RequestOptions.placeholderOf(placeholder).transforms(new CommonTransformation(FrameworkContext.application))).into(view);
            }

        }
    }

    @Override
    public void displayImageWithPlaceholder(final Object ctx, final Object urls, final SSImageView view, final Drawable placeholder, final boolean cache) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayImageWithPlaceholder(ctx, urls, view, placeholder, cache);
                    }
                });
            } else {
                // The disk cache is always off here, and the cache flag is passed straight to
                // skipMemoryCache, so true bypasses the memory cache as well.
                GlideRequestHelper.with(ctx).load(toImageSource(urls)).apply(RequestOptions.placeholderOf(placeholder).skipMemoryCache(cache).diskCacheStrategy(DiskCacheStrategy.NONE).transforms(new CommonTransformation(FrameworkContext.application))).into(view);
            }

        }
    }

    @Override
    public Observable<File> downloadFile(final Object ctx, final Object urls) {
        // A destroyed Activity yields one null item instead of an error; otherwise fromCallable
        // defers the download until subscription, and get() blocks the subscribing thread until
        // the file is ready.
        return isActivityDestroyed(ctx) ? Observable.just((File)null) : Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL value, so the file is fetched at full
                // size.
                return GlideRequestHelper.with(ctx).downloadOnly().load(GlideImageLoader.toImageSource(urls)).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            }
        });
    }

    @Override
    public Observable<Bitmap> loadBitmap(final Object ctx, final Object urls, final SSImageView view, final boolean skipCache) {
        // Three outcomes: one null item for a destroyed Activity; without a view, a bare bitmap
        // request delivered through EmitterTarget; with a view, a BitmapImageViewTarget that shows
        // the bitmap and also emits it.
        return isActivityDestroyed(ctx) ? Observable.just((Bitmap)null) : (view == null ? Observable.create(new Action1<Emitter<Bitmap>>() {
            @Override
            public void call(final Emitter<Bitmap> emitter) {
                // The builder is created on the subscribing thread, then observeOn moves the
                // into() call to the main thread, where Glide requires it.
                Observable.create(new Observable.OnSubscribe<RequestBuilder<Bitmap>>() {
                    @Override
                    public void call(Subscriber<? super RequestBuilder<Bitmap>> subscriber) {
                        RequestBuilder<Bitmap> builder = GlideRequestHelper.with(ctx).asBitmap().load(GlideImageLoader.toImageSource(urls));
                        if (skipCache) {
                            // skipCache bypasses both the memory and the disk cache; when false,
                            // the builder keeps its default caching.
                            builder.apply(RequestOptions.skipMemoryCacheOf(skipCache).diskCacheStrategy(DiskCacheStrategy.NONE));
                        }

                        subscriber.onNext(builder);
                        subscriber.onCompleted();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestBuilder<Bitmap>>() {
                    @Override
                    public void call(RequestBuilder<Bitmap> builder) {
                        // Through EmitterTarget, a failed load ends this stream with onError.
                        builder.into(new GlideImageLoader.EmitterTarget<Bitmap>(emitter));
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE) : Observable.create(new Action1<Emitter<Bitmap>>() {
            @Override
            public void call(final Emitter<Bitmap> emitter) {
                // The view branch calls into() directly on whatever thread subscribes, with no hop
                // to the main thread.
                GlideRequestHelper.with(ctx).asBitmap().load(GlideImageLoader.toImageSource(urls)).into(new BitmapImageViewTarget(view) {
                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // The superclass call lets the view show the failure drawable before the
                        // stream ends.
                        super.onLoadFailed(drawable);
                        // In this branch a failure emits a null item and completes instead of
                        // raising onError, so subscribers must check for null.
                        emitter.onNext(null);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        emitter.onNext(resource);
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE));
    }

    @Override
    public void preload(final Object ctx, final Object urls) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.preload(ctx, urls);
                    }
                });
            } else {
                // Preloading at original size fills Glide's caches with no target attached.
                GlideRequestHelper.with(ctx).load(toImageSource(urls)).preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }

        }
    }

    @Override
    public File getCachedFile(Context context, String url) {
        // The lookup key is a GlideUrl built from the raw url string.
        return GlideGlobalModule.getDiskCache(context).get(new GlideUrl(url));
    }

    @Override
    public void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    @Override
    public void trimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }

    @Override
    public void pauseRequests(Object activity) {
        GlideRequestHelper.with(activity).pauseRequests();
    }

    @Override
    public void resumeRequests(Object activity) {
        GlideRequestHelper.with(activity).resumeRequests();
    }

    @Override
    public void stopRequests(Object activity) {
    }

    @Override
    public boolean isPaused(Object activity) {
        return GlideRequestHelper.with(activity).isPaused();
    }

    @Override
    public void displayZoomableImage(final Object ctx, final Object urls, final ImageViewTouch view, final ImageLoader.ImageLoadCallback callback) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayZoomableImage(ctx, urls, view, callback);
                    }
                });
                // Returns so that the request is started only by the reposted call on the main
                // thread.
                return;
            }
            GlideRequestHelper.with(ctx).load(urls).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> anim) {
                    view.setImageDrawable(drawable);
                    // Animated drawables do not play by themselves, so any Animatable is started
                    // once it is set on the view.
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }

                    // The callback is used without a null check, so this method needs a non-null
                    // callback.
                    callback.onSuccess(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    callback.onFailed();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // A cleared request is reported through onFailed as well, so the callback
                    // hears about both failure and cancellation.
                    super.onLoadCleared(placeholder);
                    callback.onFailed();
                }
            });
        }
    }

    /**
     * Turns the app's image models into something Glide can load: ImageInfo, Image and List become
     * ImageUrls, a numeric String becomes an Integer, and anything else is returned unchanged.
     * Example: "2131230" becomes Integer 2131230, while a URL string throws NumberFormatException
     * inside the parse and stays a String.
     */
    public static Object toImageSource(Object image) {
        if (ImageInfo.class.isInstance(image)) {
            image = ImageUrls.fromImageInfo((ImageInfo)image);
        } else if (Image.class.isInstance(image)) {
            image = ImageUrls.fromImage((Image)image);
        } else if (List.class.isInstance(image)) {
            image = ImageUrls.fromUrls((List)image);
        } else if (String.class.isInstance(image)) {
            // numeric strings are treated as resource ids
            try {
                image = Integer.parseInt((String)image);
            } catch (NumberFormatException ignored) {
            }
        }

        return image;
    }

    public static boolean isActivityDestroyed(Object object) {
        boolean isDestroyed = false;
        // Activity.isDestroyed exists only from API 17, so on older devices, and for any
        // non-Activity object, the answer is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Activity.class.isInstance(object)) {
            isDestroyed = ((Activity)object).isDestroyed();
        }

        return isDestroyed;
    }

    /**
     * The width and height become an overrideOf size only when both are positive. Local ImageUrls
     * load their file directly; every other source goes through the general request, with a
     * fallback when building that request throws.
     */
    private void loadWithSize(final Object ctx, final Object urls, final ImageView view, final int placeholder, final int width, final int height, final boolean needTransition) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reposted call goes to the four-argument displayImage, so neither the
                        // size nor the transition setting is carried over.
                        GlideImageLoader.this.displayImage(ctx, urls, view, placeholder);
                    }
                });
            } else {
                Object imageSource = toImageSource(urls);
                if (imageSource instanceof ImageUrls) {
                    ImageUrls localImageUrls = (ImageUrls)imageSource;
                    // isLocal picks the file branch; this branch returns, so the general request
                    // below is not built as well.
                    if (localImageUrls.isLocal) {
                        // local images are loaded straight from their file
                        RequestBuilder<Drawable> builder = GlideRequestHelper.with(ctx).load(Uri.fromFile(new File(localImageUrls.localPath)));
                        if (!needTransition) {
                            builder.transition(new NoTransitionOption());
                        }

                        // For example, 200 and 100 give a 200x100 override, while -1 and -1 keep
                        // Glide's own sizing.
                        if (width > 0 && height > 0) {
                            builder.apply(RequestOptions.overrideOf(width, height));
                        }

                        builder.apply(RequestOptions.placeholderOf(placeholder));
                        builder.into(view);
                        return;
                    }
                }

                try {
                    RequestBuilder<Drawable> builder = GlideRequestHelper.with(ctx).load(imageSource);
                    if (!needTransition) {
                        builder.transition(new NoTransitionOption());
                    }

                    if (width > 0 && height > 0) {
                        builder.apply(RequestOptions.overrideOf(width, height));
                    }

                    builder.apply(RequestOptions.placeholderOf(placeholder));
                    builder.into(view);
                } catch (Exception ex) {
                    // fall back to the first url of the list
                    if (ImageUrls.class.isInstance(imageSource)) {
                        // The fallback passes the first url string to displayImage, which runs
                        // toImageSource on it again, so a numeric string would load as a resource
                        // id. An empty or null url list leaves the view untouched.
                        ImageUrls imageUrls = (ImageUrls)imageSource;
                        if (imageUrls.urls != null && !imageUrls.urls.isEmpty()) {
                            this.displayImage(ctx, imageUrls.urls.get(0), view, placeholder);
                        }
                    }
                }
            }

        }
    }

    /**
     * Unlike loadWithSize, the model is passed to Glide without going through toImageSource, and
     * no thread check is made here, because displayImage only calls this from the main thread.
     */
    private void loadWithCallback(final Object ctx, Object urls, final ImageView view, final int placeholder, final ImageLoader.ImageLoadCallback callback, final int width, final int height, final boolean needTransition) {
        if (!isActivityDestroyed(ctx)) {
            SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> anim) {
                    // The view may be null; the callback still gets the result and the drawable's
                    // size.
                    if (view != null) {
                        view.setImageDrawable(drawable);
                    }

                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }

                    callback.onSuccess(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    callback.onFailed();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    // Clearing also counts as a failure for the callback, as in
                    // displayZoomableImage.
                    callback.onFailed();
                }
            };
            RequestBuilder<Drawable> builder = GlideRequestHelper.with(ctx).load(urls);
            if (!needTransition) {
                builder.transition(new NoTransitionOption());
            }

            if (width > 0 && height > 0) {
                builder.apply(RequestOptions.overrideOf(width, height));
            }

            builder.apply(RequestOptions.placeholderOf(placeholder));
            builder.into(target);
        }
    }

    /**
     * Passes a request's result to an rx Emitter. A resource is emitted and the stream completes,
     * while a failure becomes onError.
     */
    public static class EmitterTarget<T> extends SimpleTarget<T> {
        /**
         * Each target holds the one emitter it reports to; a target is meant for a single request.
         */
        private Emitter<? super T> emitter;

        public EmitterTarget(Emitter<? super T> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onResourceReady(T resource, Transition<? super T> transition) {
            this.emitter.onNext(resource);
            // Completion follows the single item, so each successful load emits exactly one value.
            this.emitter.onCompleted();
        }

        @Override
        public void onLoadFailed(Drawable drawable) {
            // No item is emitted before the error, so subscribers see only onError on failure.
            this.emitter.onError(new Exception("Image load failed"));
        }
    }
}
