package com.ss.android.application.app.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.d_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.resource.bitmap.e;
import com.bumptech.glide.request.a.c;
import com.bumptech.glide.request.b.h;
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
import rx.c_2;
import rx.i;

/**
 * Every display call first drops the request when its activity is destroyed. It then re-posts
 * itself to the main thread when called from another thread, because the loads bind to views.
 */
public class GlideImageLoader implements ImageLoader.Loader {
    /**
     * Bound to the main looper so that posted calls run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GlideImageLoader() {
    }

    @Override
    public void displayRoundedImage(final Object ctx, final Object urls, final SSImageView view, final int radius) {
        if (!isActivityDestroyed(ctx)) {
            // The call re-enters the same method on the main thread with the same arguments. The
            // destroyed check runs again there, so an activity destroyed in between is still
            // caught.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayRoundedImage(ctx, urls, view, radius);
                    }
                });
            } else {
                GlideRequestHelper.with(ctx, GlideRequestHelper.SECONDARY_CONFIG).a(toImageSource(urls)).a(new f[]{new e(view.getContext()), new RoundedCornersTransformation(FrameworkContext.application, radius, 0)}).a(view);
            }
        }
    }

    public void displayImage(Object ctx, Object urls, SSImageView view, int placeholder) {
        this.displayImage(ctx, urls, view, placeholder, (ImageLoader.ImageLoadCallback)null);
    }

    @Override
    public void displayImage(Object ctx, Object model, SSImageView view, int placeHolder, ImageLoader.ImageLoadCallback callback) {
        this.displayImage(ctx, model, view, placeHolder, callback, -1, -1, false);
    }

    @Override
    public void displayImage(final Object ctx, final Object urls, final SSImageView view, final int placeholder, final ImageLoader.ImageLoadCallback callback, final int roundCornerRadius, final int roundCornerPosition, final boolean addTransition) {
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
                GlideRequestHelper.with(ctx).a(toImageSource(urls)).a(placeholder).b(errorPlaceholder).a(new f[]{new e(view.getContext()), new RoundedCornersTransformation(FrameworkContext.application, radius, 0)}).a(view);
            } else {
                GlideRequestHelper.with(ctx).a(toImageSource(urls)).a(placeholder).b(errorPlaceholder).a(new f[]{new RoundedCornersTransformation(FrameworkContext.application, radius, 0)}).a(view);
            }
        }
    }

    @Override
    public void displayImage(final Object ctx, final Object urls, final ImageView view, final int placeholder) {
        // Unlike the other display methods, this one also requires non-null arguments and a
        // context that AppUtils accepts, not just a live activity.
        if (ctx != null && urls != null && view != null && !AppUtils.isInvalidContext(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayImage((Object)ctx, (Object)urls, (ImageView)view, placeholder);
                    }
                });
            } else {
                GlideRequestHelper.with(ctx).a(toImageSource(urls)).a(placeholder).a(false).a(view);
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
                GlideRequestHelper.with(ctx).a(toImageSource(urls)).a(roundCornerPosition).b(borderWidth).a(new f[]{new e(view.getContext()), new RoundedCornersTransformation2(FrameworkContext.application, cornerRadii)}).a(view);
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
                GlideRequestHelper.with(ctx).a(toImageSource(urls)).a(placeholder).a(new f[]{new CommonTransformation(FrameworkContext.application)}).a(view);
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
                // DiskCacheStrategy.NONE keeps this result out of the disk cache whatever the
                // cache flag is. The flag goes to a separate setting.
                GlideRequestHelper.with(ctx).a(toImageSource(urls)).a(placeholder).a(cache).a(DiskCacheStrategy.NONE).a(new f[]{new CommonTransformation(FrameworkContext.application)}).a(view);
            }

        }
    }

    @Override
    public c_2<File> downloadFile(final Object ctx, final Object urls) {
        return isActivityDestroyed(ctx) ? c_2.a((File)null) : c_2.a(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return (File)GlideRequestHelper.with(ctx).a(GlideImageLoader.toImageSource(urls)).c(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            }
        });
    }

    @Override
    public c_2<Bitmap> loadBitmap(final Object ctx, final Object urls, final SSImageView view, final boolean skipCache) {
        // Without a view the bitmap reaches the emitter through EmitterTarget, so a failure
        // arrives as onError. With a view a failure arrives as a null bitmap followed by
        // completion. Subscribers have to handle both shapes.
        return isActivityDestroyed(ctx) ? c_2.a((Bitmap)null) : (view == null ? c_2.a(new rx.b.b_2<Emitter<Bitmap>>() {
            @Override
            public void call(final Emitter<Bitmap> emitter) {
                c_2.a(new c_2.a_2<com.bumptech.glide.a_2<Object, Bitmap>>() {
                    @Override
                    public void call(i<? super com.bumptech.glide.a_2<Object, Bitmap>> subscriber) {
                        com.bumptech.glide.a_2 builder = GlideRequestHelper.with(ctx).a(GlideImageLoader.toImageSource(urls)).j();
                        // skipCache also turns off the disk cache for this request.
                        if (skipCache) {
                            builder.a(skipCache);
                            builder.a(DiskCacheStrategy.NONE);
                        }

                        subscriber.onNext(builder);
                        subscriber.onCompleted();
                    }
                }).a(rx.a.b.a_2.a()).b(new rx.b.b_2<com.bumptech.glide.a_2<Object, Bitmap>>() {
                    @Override
                    public void call(com.bumptech.glide.a_2<Object, Bitmap> builder) {
                        builder.a(new GlideImageLoader.EmitterTarget(emitter));
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE) : c_2.a(new rx.b.b_2<Emitter<Bitmap>>() {
            @Override
            public void call(final Emitter<Bitmap> emitter) {
                GlideRequestHelper.with(ctx).a(GlideImageLoader.toImageSource(urls)).j().a(new com.bumptech.glide.request.b.b_2(view) {
                    @Override
                    public void a(Exception ex, Drawable drawable) {
                        // The parent handler still runs before the emitter receives its value and
                        // completes.
                        super.a(ex, drawable);
                        emitter.onNext(null);
                        emitter.onCompleted();
                    }

                    @Override
                    public void a(Bitmap resource, c<? super Bitmap> transition) {
                        super.a(resource, transition);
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
                GlideRequestHelper.with(ctx).a(toImageSource(urls)).e(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }

        }
    }

    @Override
    public File getCachedFile(Context context, String url) {
        return GlideGlobalModule.getDiskCache(context).a(new com.bumptech.glide.g.b_2(url));
    }

    @Override
    public void clearMemory(Context context) {
        GlideRequestHelper.with(context).a();
    }

    @Override
    public void trimMemory(Context context, int level) {
        GlideRequestHelper.with(context).a(level);
    }

    @Override
    public void pauseRequests(Object activity) {
        GlideRequestHelper.with(activity).c();
    }

    @Override
    public void resumeRequests(Object activity) {
        GlideRequestHelper.with(activity).d();
    }

    /**
     * This does nothing; requests keep running after the call.
     */
    @Override
    public void stopRequests(Object activity) {
    }

    @Override
    public boolean isPaused(Object activity) {
        return GlideRequestHelper.with(activity).b();
    }

    @Override
    public void displayZoomableImage(Object ctx, Object urls, final ImageViewTouch view, final ImageLoader.ImageLoadCallback callback) {
        if (!isActivityDestroyed(ctx)) {
            // The callback is invoked without a null check on success and on both failure paths,
            // so it must not be null.
            GlideRequestHelper.with(ctx).a(urls).a(new h<com.bumptech.glide.load.resource.a.b_2>() {
                @Override
                public void a(com.bumptech.glide.load.resource.a.b_2 drawable, c<? super com.bumptech.glide.load.resource.a.b_2> anim) {
                    view.setImageDrawable(drawable);
                    if (drawable.a()) {
                        drawable.start();
                    }

                    callback.onSuccess(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                @Override
                public void a(Exception e, Drawable errorDrawable) {
                    super.a(e, errorDrawable);
                    callback.onFailed();
                }

                @Override
                public void a(Drawable placeholder) {
                    super.a(placeholder);
                    callback.onFailed();
                }
            });
        }
    }

    /**
     * Normalizes the accepted model types. ImageInfo, Image and List become ImageUrls, and a
     * numeric string becomes an Integer, so "42" becomes 42. Anything else passes through
     * unchanged, including null and non-numeric strings.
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

    /**
     * Activity.isDestroyed exists only from API 17. Older devices and non-activity objects always
     * report not destroyed.
     */
    public static boolean isActivityDestroyed(Object object) {
        boolean isDestroyed = false;
        if (Build.VERSION.SDK_INT >= 17 && Activity.class.isInstance(object)) {
            isDestroyed = ((Activity)object).isDestroyed();
        }

        return isDestroyed;
    }

    /**
     * Local ImageUrls load from a file Uri built from localPath, and everything else loads from
     * the normalized source. Both paths apply the transition and size settings the same way. The
     * size applies only when width and height are both positive.
     */
    private void loadWithSize(final Object ctx, final Object urls, final SSImageView view, final int placeholder, final int width, final int height, final boolean needTransition) {
        if (!isActivityDestroyed(ctx)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.this.displayImage(ctx, urls, view, placeholder);
                    }
                });
            } else {
                Object imageSource = toImageSource(urls);
                if (imageSource instanceof ImageUrls) {
                    ImageUrls localImageUrls = (ImageUrls)imageSource;
                    if (localImageUrls.isLocal) {
                        // local images are loaded straight from their file
                        d_2<Uri> builder = GlideRequestHelper.with(ctx).a(Uri.fromFile(new File(localImageUrls.localPath)));
                        if (!needTransition) {
                            builder.j().a().d().a(new NoTransitionOption());
                        }

                        if (width > 0 && height > 0) {
                            builder.a(width, height);
                        }

                        builder.a(placeholder);
                        builder.a(view);
                        // Returning here keeps the general path below from starting a second
                        // request for the same view.
                        return;
                    }
                }

                // If building or starting the request throws, only an ImageUrls source gets a
                // retry. Any other source leaves the view without a new image.
                try {
                    d_2 builder = GlideRequestHelper.with(ctx).a(imageSource);
                    if (!needTransition) {
                        builder.j().a().d().a(new NoTransitionOption());
                    }

                    if (width > 0 && height > 0) {
                        builder.a(width, height);
                    }

                    builder.a(placeholder);
                    builder.a(view);
                } catch (Exception ex) {
                    // fall back to the first url of the list
                    if (ImageUrls.class.isInstance(imageSource)) {
                        ImageUrls imageUrls = (ImageUrls)imageSource;
                        // A null or empty url list means no retry is made.
                        if (imageUrls.urls != null && !imageUrls.urls.isEmpty()) {
                            this.displayImage(ctx, imageUrls.urls.get(0), view, placeholder);
                        }
                    }
                }
            }

        }
    }

    /**
     * There is no main-thread hop here. Its only caller, displayImage, has already moved to the
     * main thread.
     */
    private void loadWithCallback(final Object ctx, Object urls, final SSImageView view, final int placeholder, final ImageLoader.ImageLoadCallback callback, final int width, final int height, final boolean needTransition) {
        if (!isActivityDestroyed(ctx)) {
            h<com.bumptech.glide.load.resource.a.b_2> target = new h<com.bumptech.glide.load.resource.a.b_2>() {
                @Override
                public void a(com.bumptech.glide.load.resource.a.b_2 drawable, c<? super com.bumptech.glide.load.resource.a.b_2> anim) {
                    // The view may be null; the callback still receives the result.
                    if (view != null) {
                        view.setImageDrawable(drawable);
                    }

                    if (drawable.a()) {
                        drawable.start();
                    }

                    // Reports the drawable's intrinsic size, so the callback learns the image
                    // dimensions even without a view.
                    callback.onSuccess(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                @Override
                public void a(Exception e, Drawable errorDrawable) {
                    super.a(e, errorDrawable);
                    callback.onFailed();
                }

                // This override also reports onFailed, so the callback cannot tell it apart from a
                // load error.
                @Override
                public void a(Drawable placeholder) {
                    super.a(placeholder);
                    callback.onFailed();
                }
            };
            d_2 builder = GlideRequestHelper.with(ctx).a(urls);
            if (!needTransition) {
                builder.j().a().d().a(new NoTransitionOption());
            }

            if (width > 0 && height > 0) {
                builder.a(width, height);
            }

            builder.a(placeholder);
            builder.a(target);
        }
    }

    /**
     * Passes a request's result to an rx Emitter. A resource is emitted and the stream completes,
     * while a failure becomes onError with the exception it was given.
     */
    public static class EmitterTarget<T> extends h<T> {
        private Emitter<? super T> emitter;

        public EmitterTarget(Emitter<? super T> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void a(T resource, c<? super T> transition) {
            this.emitter.onNext(resource);
            this.emitter.onCompleted();
        }

        @Override
        public void a(Exception ex, Drawable drawable) {
            this.emitter.onError(ex);
        }
    }
}
