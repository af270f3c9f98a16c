package com.ss.android.framework.cache;

import android.content.Context;

import com.bumptech.glide.Glide;

/** The app's in-memory caches: released when the main page goes away. */
public class CacheManager {

    private static volatile CacheManager sInstance;
    private final Context context;

    private CacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CacheManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheManager(context);
                }
            }
        }
        return sInstance;
    }

    /** Drops the decoded images held in memory (must run on the main thread). */
    public void release() {
        try {
            Glide.get(context).clearMemory();
        } catch (Throwable ignored) {
            // image loading was never set up
        }
    }
}
