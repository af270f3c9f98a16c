package com.ss.android.application.app.glide.business;

import android.content.Context;

import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.b.m;

import java.io.InputStream;

import okhttp3.w;

import com.ss.android.application.app.image.ImageUrls;

/**
 * Maps an ImageUrls model to a new ImageUrlFetcher for each request.
 */
public class ImageUrlLoader implements l<ImageUrls, InputStream> {
    protected Context context;
    protected okhttp3.e.a_2 client;

    public ImageUrlLoader(Context context, okhttp3.e.a_2 client) {
        this.client = client;
        // The application context is kept so the loader does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public com.bumptech.glide.load.a.c<InputStream> a(ImageUrls model, int width, int height) {
        return new ImageUrlFetcher(this.context, this.client, model);
    }

    public static class ImageUrlLoaderFactory implements m<ImageUrls, InputStream> {
        /**
         * This client is separate from the one in OkHttpUrlLoader's factory. It is volatile so
         * threads that skip the lock see it fully built.
         */
        private static volatile okhttp3.e.a_2 sharedClient;
        private okhttp3.e.a_2 client;

        public ImageUrlLoaderFactory() {
            this(getSharedClient());
        }

        public ImageUrlLoaderFactory(okhttp3.e.a_2 client) {
            this.client = client;
        }

        private static okhttp3.e.a_2 getSharedClient() {
            if (sharedClient == null) {
                synchronized (ImageUrlLoader.class) {
                    if (sharedClient == null) {
                        // Built once, under the ImageUrlLoader class lock, and shared by every
                        // factory made with the no-argument constructor.
                        sharedClient = new w();
                    }
                }
            }
            return sharedClient;
        }

        @Override
        public l<ImageUrls, InputStream> a(Context context, com.bumptech.glide.load.b.c multiFactory) {
            return new ImageUrlLoader(context, this.client);
        }

        @Override
        public void a() {
        }
    }
}
