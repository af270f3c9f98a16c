package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ss.android.application.app.image.ImageUrls;

import java.io.InputStream;

/**
 * Sets Glide up once per process: its disk cache, the cross fade that requests drop with
 * NoTransitionOption, the OkHttp loader for urls and the loader that tries every url of an
 * ImageUrls.
 */
public class GlideGlobalModule {
    private static final int DISK_CACHE_SIZE = 250 * 1024 * 1024;
    private static volatile boolean initialized;
    private static DiskCache.Factory diskCacheFactory;
    private static DiskCache diskCache;

    public static void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        synchronized (GlideGlobalModule.class) {
            if (initialized) {
                return;
            }
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            final DiskCache.Factory inner = new InternalCacheDiskCacheFactory(app, DISK_CACHE_SIZE);
            // Glide and getDiskCache share one cache, whichever builds it first.
            diskCacheFactory = new DiskCache.Factory() {
                @Override
                public DiskCache build() {
                    synchronized (GlideGlobalModule.class) {
                        if (diskCache == null) {
                            diskCache = inner.build();
                        }
                        return diskCache;
                    }
                }
            };
            GlideBuilder builder = new GlideBuilder()
                    .setDiskCache(diskCacheFactory)
                    .setDefaultTransitionOptions(Drawable.class, DrawableTransitionOptions.withCrossFade());
            Glide.init(app, builder);
            Registry registry = Glide.get(app).getRegistry();
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpUrlLoaderFactory(app));
            registry.prepend(ImageUrls.class, InputStream.class, new ImageUrlLoader.ImageUrlLoaderFactory(app));
            initialized = true;
        }
    }

    /**
     * The disk cache that Glide writes the downloaded data to.
     */
    public static DiskCache getDiskCache(Context context) {
        init(context);
        return diskCacheFactory.build();
    }
}
