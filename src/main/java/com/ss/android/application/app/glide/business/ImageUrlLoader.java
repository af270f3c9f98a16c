/*
 * Glide model loader that turns an ImageUrls list into one load, keyed by its first url and
 * fetched by ImageUrlFetcher, which tries the urls in order. The nested factory supplies the call
 * factory: either one passed in, or one OkHttpClient created lazily and shared by every factory
 * built without a client. handles() accepts only lists that are non-null and non-empty, which
 * keeps the get(0) in buildLoadData and in the fetcher's constructor from failing.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import com.ss.android.application.app.image.ImageUrls;

public class ImageUrlLoader implements ModelLoader<ImageUrls, InputStream> {
    protected Context context;
    protected Call.Factory client;

    public ImageUrlLoader(Context context, Call.Factory client) {
        this.client = client;
        // The application context is kept because the loader lives longer than any single request.
        this.context = context.getApplicationContext();
    }

    @Override
    public LoadData<InputStream> buildLoadData(ImageUrls model, int width, int height, Options options) {
        // Keyed by the first url, which the fetcher reports as its id.
        return new LoadData<>(new GlideUrl(model.urls.get(0)), new ImageUrlFetcher(this.context, this.client, model));
    }

    @Override
    public boolean handles(ImageUrls model) {
        return model.urls != null && !model.urls.isEmpty();
    }

    public static class ImageUrlLoaderFactory implements ModelLoaderFactory<ImageUrls, InputStream> {
        /**
         * Volatile so the double-checked lock in getSharedClient publishes a fully built client.
         */
        private static volatile Call.Factory sharedClient;
        private Call.Factory client;
        private Context context;

        public ImageUrlLoaderFactory(Context context) {
            this(context, getSharedClient());
        }

        public ImageUrlLoaderFactory(Context context, Call.Factory client) {
            this.context = context;
            this.client = client;
        }

        /**
         * Double-checked locking: an unlocked read, then a re-check under the class lock, so
         * threads racing on the first call create only one client.
         */
        private static Call.Factory getSharedClient() {
            if (sharedClient == null) {
                synchronized (ImageUrlLoader.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        @Override
        public ModelLoader<ImageUrls, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each build makes a new loader, but all of them use this factory's client.
            return new ImageUrlLoader(context, this.client);
        }

        @Override
        public void teardown() {
        }
    }
}
