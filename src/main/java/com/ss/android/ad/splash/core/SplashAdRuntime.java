/*
 * Holds the process-wide static state of the splash ads. init sets the application context, the IO
 * and network executors, the default cache directory and the lifecycle callbacks, once.
 * Package-private setters store the options the app supplies, and the foreground methods record
 * when the app came and went. Until the matching setter or init runs, getters return null, false
 * or 0, so callers such as SplashAdPrefs.getInstance rely on init having run first. The
 * lifecycle-related fields are volatile; the option fields are plain statics with no
 * synchronization.
 */
package com.ss.android.ad.splash.core;

import android.app.Application;
import android.content.Context;

import com.ss.android.ad.splash.ImageLoader;
import com.ss.android.ad.splash.SplashAdRequest;
import com.ss.android.ad.splash.SplashDataStore;
import com.ss.android.ad.splash.SplashEventListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide state of the splash ads: the context and executors, the options the app set, and
 * the app's foreground state.
 */
public class SplashAdRuntime {
    private static Context context;
    private static ExecutorService ioExecutor;
    private static ExecutorService networkExecutor;
    private static SplashNetwork splashNetwork;
    private static SplashAdRequest adRequest;
    private static SplashEventListener eventListener;
    private static ImageLoader imageLoader;
    private static boolean enabled;
    private static boolean debugToastEnabled;
    /**
     * Defaults to 0 until setExpireTime is called.
     */
    private static long expireTime;
    private static String cacheDir;

    private static volatile boolean foreground;
    private static volatile boolean firstRefresh = true;
    private static volatile long lastForegroundTime;
    private static volatile long lastLeaveTime;
    private static volatile long dataVersion;

    private SplashAdRuntime() {
    }

    /**
     * Only the first call sets the context; a null executor gets a single background thread.
     */
    static synchronized void init(Context ctx, ExecutorService executor) {
        // A second call, or a call with a null context, returns at once. Executors and callbacks
        // are therefore created at most once, and an executor passed to a later call is ignored.
        if (context != null || ctx == null) {
            return;
        }
        // Prefers the application context, so the stored static reference does not keep an
        // Activity alive.
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        ioExecutor = executor != null ? executor : Executors.newSingleThreadExecutor();
        // Always a fresh single thread, separate from the IO executor, so network tasks run one at
        // a time in submission order.
        networkExecutor = Executors.newSingleThreadExecutor();
        // Only the path is computed here; setCacheDir may replace it later, and
        // SplashNetwork.downloadMaterial creates the directory when needed.
        File dir = new File(context.getCacheDir(), "splash_ad");
        cacheDir = dir.getAbsolutePath();
        // Lifecycle callbacks are registered only when the context is an Application; otherwise no
        // lifecycle handler is installed.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new SplashAdLifecycleHandler());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static ExecutorService getIoExecutor() {
        return ioExecutor;
    }

    public static ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    public static SplashNetwork getSplashNetwork() {
        return splashNetwork;
    }

    static void setDataStore(SplashDataStore dataStore) {
        // Passing null clears the network, so getSplashNetwork returns null afterwards.
        splashNetwork = dataStore == null ? null : new SplashNetwork(dataStore);
    }

    public static SplashAdRequest getAdRequest() {
        return adRequest;
    }

    static void setAdRequest(SplashAdRequest request) {
        adRequest = request;
    }

    public static SplashEventListener getEventListener() {
        return eventListener;
    }

    static void setEventListener(SplashEventListener listener) {
        eventListener = listener;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isSplashDisabled() {
        // enabled defaults to false, so splash ads count as disabled until setEnabled(true) is
        // called.
        return !enabled;
    }

    static void setDebugToastEnabled(boolean isEnabled) {
        debugToastEnabled = isEnabled;
    }

    public static boolean isDebugToastEnabled() {
        return debugToastEnabled;
    }

    static void setExpireTime(long time) {
        expireTime = time;
    }

    /**
     * How long, in ms, a downloaded material is kept.
     */
    public static long getExpireTime() {
        return expireTime;
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    /**
     * A null or empty path is ignored, and the previous directory is kept.
     */
    static void setCacheDir(String dir) {
        if (dir != null && dir.length() > 0) {
            cacheDir = dir;
        }
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static long getLastForegroundTime() {
        return lastForegroundTime;
    }

    public static long getLastLeaveTime() {
        return lastLeaveTime;
    }

    /**
     * The app came to the foreground; the first time counts as the first refresh.
     */
    public static void onAppForeground() {
        // firstRefresh is not touched here; it stays true only until the first onAppBackground
        // call.
        foreground = true;
        lastForegroundTime = System.currentTimeMillis();
    }

    public static void onAppBackground() {
        foreground = false;
        // Once cleared, firstRefresh is never set back to true, so isFirstRefresh is true only
        // before the app first leaves the foreground.
        firstRefresh = false;
        lastLeaveTime = System.currentTimeMillis();
    }

    public static boolean isFirstRefresh() {
        return firstRefresh;
    }

    /**
     * Counts changes of the stored ad list.
     */
    public static void onAdDataChanged() {
        dataVersion++;
    }
}
