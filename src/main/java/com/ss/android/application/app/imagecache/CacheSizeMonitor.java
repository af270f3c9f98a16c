/*
 * Keeps a process-wide figure for the image disk cache size and pushes it to listeners on the main
 * thread. requestCacheSize measures an ImageDiskCache on a background SizeThread. That thread
 * stores the result, clears sizeDelta and posts notifyListeners through a main-looper handler;
 * notifyListeners starts another measurement if requests have run ahead of reports. requestCount,
 * reportedCount and cacheRef are changed under lock. The static reportLoad methods build an
 * ImageLoadReport for one image load and pass it to the registered initializer.
 */
package com.ss.android.application.app.imagecache;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.ss.android.application.app.image.initializer.ImageInitializer;
import com.ss.android.application.app.image.listener.ImageLoaderRegistry;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.utils.kit.collection.ListenerList;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

public class CacheSizeMonitor implements WeakHandler.IHandler {
    /**
     * computeTotalSize adds this to the last measured size, and each measurement resets it to
     * zero. For a measured 4,000,000 and a delta of 50,000, the total is 4,050,000.
     */
    public static final AtomicLong sizeDelta = new AtomicLong();
    private boolean calculating;
    private final AtomicLong cacheSize;
    private final ListenerList<SizeListener> listeners;
    private final Object lock;
    private final Runnable notifyRunnable = new Runnable() {
        public void run() {
            CacheSizeMonitor.this.notifyListeners();
        }
    };
    protected WeakHandler handler;

    private long lastUpdateTime;
    private int requestCount;
    /**
     * Held weakly so the monitor does not keep the cache alive; if the cache has been collected,
     * notifyListeners skips the follow-up measurement.
     */
    private WeakReference<ImageDiskCache> cacheRef;
    private int reportedCount;

    public static CacheSizeMonitor getInstance() {
        // Holder idiom: the instance is created on the first call, and class initialization
        // ensures a single instance even when first calls happen concurrently.
        return Holder.instance;
    }

    private CacheSizeMonitor() {
        // The handler uses the main looper, so results posted by SizeThread reach listeners on the
        // main thread.
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
        this.requestCount = 0;
        this.reportedCount = 0;
        this.cacheSize = new AtomicLong(0L);
        this.calculating = false;
        this.lock = new Object();
        this.listeners = new ListenerList<>();
    }

    /**
     * True when lastUpdateTime is more than 300,000 ms (five minutes) away from now in either
     * direction. With the default of 0, it stays stale until setLastUpdateTime is called.
     */
    public boolean isStale() {
        long diff = System.currentTimeMillis() - lastUpdateTime;
        return Math.abs(diff) > 1000 * 60 * 5;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void handleMsg(Message msg) {
        int what = msg.what;
    }

    /**
     * Listeners receive reportedCount and the current total. Then, under lock, if more requests
     * have come in than were reported, reportedCount catches up and a new SizeThread measures the
     * most recently requested cache.
     */
    void notifyListeners() {
        long total = computeTotalSize();
        for (SizeListener listener : this.listeners) {
            if (listener != null) {
                listener.onSizeChanged(this.reportedCount, total);
            }
        }

        synchronized (this.lock) {
            if (this.requestCount != this.reportedCount) {
                this.reportedCount = this.requestCount;
                ImageDiskCache cache = null;
                if (this.cacheRef != null) {
                    cache = this.cacheRef.get();
                }

                if (cache != null) {
                    (new CacheSizeMonitor.SizeThread(cache)).start();
                }
            }

        }
    }

    public long computeTotalSize() {
        return this.cacheSize.get() + sizeDelta.get();
    }

    public void addListener(CacheSizeMonitor.SizeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CacheSizeMonitor.SizeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Counts the request and stores the cache weakly. A thread starts at once unless requestCount
     * was already ahead of reportedCount; in that case notifyListeners starts the next
     * measurement. Returns the new request count, or 0 for a null cache.
     */
    public int requestCacheSize(ImageDiskCache cache) {
        int requests = 0;
        if (cache != null) {
            synchronized (lock) {
                boolean say = requestCount > reportedCount;
                ++requestCount;
                cacheRef = new WeakReference<>(cache);
                if (!say) {
                    reportedCount = requestCount;
                    (new CacheSizeMonitor.SizeThread(cache)).start();
                }
                requests = requestCount;
            }
        }

        return requests;
    }

    /**
     * Builds an ImageLoadReport and gives it to the registered ImageInitializer. Nothing happens
     * when context is null or no initializer is registered.
     */
    public static void reportLoad(Context context, String url, boolean is_https, String hostname, int errno,
                                  long times, Throwable error) {
        if (context != null) {
            ImageLoadReport stats = new ImageLoadReport(url, hostname, is_https);
            stats.loadTimeMs = times;
            stats.error = error;
            stats.responseSize = errno;
            ImageInitializer initializer = ImageLoaderRegistry.getInstance()
                    .getImageInitializer();
            if (initializer != null) {
                initializer.initImage(context, stats);
            }
        }

    }

    /**
     * Same as the overload above, and also records the attempt number and final state.
     */
    public static void reportLoad(Context context, String url, boolean is_https, String hostname, int errno,
                                  long times, Throwable error, int attempt, int finalState) {
        if (context != null) {
            ImageLoadReport stats = new ImageLoadReport(url, hostname, is_https);
            stats.loadTimeMs = times;
            stats.error = error;
            stats.responseSize = errno;
            stats.attempt = attempt;
            stats.finalState = finalState;
            ImageInitializer initializer = ImageLoaderRegistry.getInstance()
                    .getImageInitializer();
            if (initializer != null) {
                initializer.initImage(context, stats);
            }
        }

    }

    public interface SizeListener {
        void onSizeChanged(int count, long size);
    }

    /**
     * Runs one full measurement off the main thread. It stores the size and resets the delta on
     * this thread, then posts the listener call back through the handler.
     */
    class SizeThread extends Thread {
        final ImageDiskCache source;

        public SizeThread(ImageDiskCache source) {
            super("CacheSizeThread");
            this.source = source;
        }

        public void run() {
            calculating = true;
            long size = this.source.calculateSize();
            cacheSize.set(size);
            CacheSizeMonitor.sizeDelta.set(0L);
            handler.post(notifyRunnable);
        }
    }

    private static class Holder {
        private static final CacheSizeMonitor instance = new CacheSizeMonitor();
    }
}
