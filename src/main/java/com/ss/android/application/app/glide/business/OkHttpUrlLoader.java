package com.ss.android.application.app.glide.business;

import android.content.Context;

import com.bumptech.glide.load.b.d;
import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.b.m;

import java.io.InputStream;

import okhttp3.w;

/**
 * Builds one OkHttpUrlFetcher per request, all sharing this loader's client and context.
 */
public class OkHttpUrlLoader extends com.bumptech.glide.integration.okhttp3.b_2 {
    protected Context context;
    protected okhttp3.e.a_2 client;

    public OkHttpUrlLoader(Context context, okhttp3.e.a_2 client) {
        super(client);
        this.client = client;
        // The application context is kept so the loader does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public com.bumptech.glide.load.a.c<InputStream> a(d model, int width, int height) {
        return new OkHttpUrlFetcher(this.context, this.client, model);
    }

    public static class OkHttpUrlLoaderFactory implements m<d, InputStream> {
        /**
         * volatile, so threads that skip the lock still see a fully built client.
         */
        private static volatile okhttp3.e.a_2 sharedClient;
        private okhttp3.e.a_2 client;

        public OkHttpUrlLoaderFactory() {
            this(getSharedClient());
        }

        public OkHttpUrlLoaderFactory(okhttp3.e.a_2 client) {
            this.client = client;
        }

        private static okhttp3.e.a_2 getSharedClient() {
            if (sharedClient == null) {
                synchronized (com.bumptech.glide.integration.okhttp3.b_2.a_2.class) {
                    if (sharedClient == null) {
                        // Built once, and shared by every factory made with the no-argument
                        // constructor.
                        sharedClient = new w();
                    }
                }
            }
            return sharedClient;
        }

        @Override
        public l<d, InputStream> a(Context context, com.bumptech.glide.load.b.c multiFactory) {
            return new OkHttpUrlLoader(context, this.client);
        }

        @Override
        public void a() {
        }
    }
}
