/*
 * Extends Glide's OkHttp integration loader so that each GlideUrl load uses OkHttpUrlFetcher,
 * which adds load timing and error reports around the base fetch. The nested factory works like
 * the one for ImageUrls: it takes a given call factory or lazily creates one OkHttpClient shared
 * by all factories built without a client. That shared client sits in this class's own static
 * field, so it is a separate instance from the ImageUrls factory's client.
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

public class OkHttpUrlLoader extends com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader {
    protected Context context;
    protected Call.Factory client;

    public OkHttpUrlLoader(Context context, Call.Factory client) {
        // The base loader gets the same client, so both classes send requests through one call
        // factory.
        super(client);
        this.client = client;
        this.context = context.getApplicationContext();
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // The GlideUrl itself is the cache key, with no change to Glide's default keying.
        return new LoadData<>(model, new OkHttpUrlFetcher(this.context, this.client, model));
    }

    public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static volatile Call.Factory sharedClient;
        private Call.Factory client;
        private Context context;

        public OkHttpUrlLoaderFactory(Context context) {
            this(context, getSharedClient());
        }

        public OkHttpUrlLoaderFactory(Context context, Call.Factory client) {
            this.context = context;
            this.client = client;
        }

        private static Call.Factory getSharedClient() {
            if (sharedClient == null) {
                // Locks on the integration factory's class while re-checking, so racing first
                // calls create only one client.
                synchronized (com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each build makes a new loader sharing this factory's client.
            return new OkHttpUrlLoader(context, this.client);
        }

        @Override
        public void teardown() {
        }
    }
}
