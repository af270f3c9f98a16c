package com.ralvotix.proxyserver.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Threads of the proxy: listener callbacks run on the main thread, cache work on one background
 * thread.
 */
public class ProxyHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "proxy-server");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Names the proxy and the device, e.g. "ProxyServer/1.0 (Linux; Android 9; Pixel)".
     */
    public static String getUserAgent() {
        return "ProxyServer/1.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
