package com.ralvotix.proxyserver.cache;

import android.content.Context;

import java.io.File;

/**
 * Where the video cache lives and how large it may grow.
 */
public class ProxyCacheHelper {
    private static final long MAX_CACHE_SIZE = 200L * 1024 * 1024;

    public static File getCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, "video_cache");
    }

    public static DiskLruCache openCache(Context context) {
        return new DiskLruCache(getCacheDir(context), MAX_CACHE_SIZE);
    }
}
