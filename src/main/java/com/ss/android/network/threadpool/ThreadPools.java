/*
 * Creates the app's executors once, when the class loads: a cached background pool, a cached I/O
 * pool, a four-thread network pool and a single-thread file executor. Each executor is wrapped in
 * an rx Scheduler, so work posted through execute or submit and rx work on the matching scheduler
 * run on the same threads. Several accessors return the same scheduler under different names. The
 * main handler, the "ss-work" handler thread with its handler, and the "ss-ad" thread are created
 * only on first request, using double-checked locking on the class monitor over volatile fields.
 */
package com.ss.android.network.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The app's shared threads: a pool for background work, one for network and file I/O, a
 * background looper with its handler, a looper for ad work, and the matching rx schedulers.
 */
public class ThreadPools {

    /**
     * A cached pool reuses idle threads and starts a new one whenever none is free, so it places
     * no limit on concurrent background tasks.
     */
    private static final ExecutorService BACKGROUND =
            Executors.newCachedThreadPool(new NamedThreadFactory("ss-background"));
    private static final ExecutorService IO =
            Executors.newCachedThreadPool(new NamedThreadFactory("ss-io"));
    /**
     * At most four network tasks run at once; any further tasks wait in the executor's queue.
     */
    private static final ExecutorService NETWORK =
            Executors.newFixedThreadPool(4, new NamedThreadFactory("ss-network"));
    /**
     * One thread, so file tasks run one at a time in the order they were submitted.
     */
    private static final ExecutorService FILE =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("ss-file"));

    private static final Scheduler BACKGROUND_SCHEDULER = Schedulers.from(BACKGROUND);
    private static final Scheduler IO_SCHEDULER = Schedulers.from(IO);
    private static final Scheduler NETWORK_SCHEDULER = Schedulers.from(NETWORK);
    private static final Scheduler FILE_SCHEDULER = Schedulers.from(FILE);

    private static volatile Handler sMainHandler;
    private static volatile HandlerThread sWorkThread;
    private static volatile Handler sWorkHandler;
    private static volatile HandlerThread sAdThread;

    /**
     * An exception thrown by the runnable goes to the worker thread's uncaught handler, whereas
     * with submit it is held in the returned Future.
     */
    public static void execute(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static Future<?> submit(Runnable runnable) {
        return BACKGROUND.submit(runnable);
    }

    public static ExecutorService getExecutorService() {
        return BACKGROUND;
    }

    public static Scheduler background() {
        return BACKGROUND_SCHEDULER;
    }

    public static Scheduler backgroundScheduler() {
        return BACKGROUND_SCHEDULER;
    }

    public static Scheduler getBackgroundScheduler() {
        return BACKGROUND_SCHEDULER;
    }

    public static Scheduler getScheduler() {
        return BACKGROUND_SCHEDULER;
    }

    /**
     * This is rx's own computation scheduler, not one of the pools above.
     */
    public static Scheduler computation() {
        return Schedulers.computation();
    }

    public static Scheduler io() {
        return IO_SCHEDULER;
    }

    public static Scheduler ioScheduler() {
        return IO_SCHEDULER;
    }

    public static Scheduler getIoScheduler() {
        return IO_SCHEDULER;
    }

    public static Scheduler networkScheduler() {
        return NETWORK_SCHEDULER;
    }

    public static Scheduler getNetworkScheduler() {
        return NETWORK_SCHEDULER;
    }

    public static Scheduler fileScheduler() {
        return FILE_SCHEDULER;
    }

    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (ThreadPools.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    /** The looper of the shared background handler thread. */
    public static Looper getLooper() {
        // The thread is started before it is published to sWorkThread, so no caller ever sees a
        // thread that has not been started.
        if (sWorkThread == null) {
            synchronized (ThreadPools.class) {
                if (sWorkThread == null) {
                    HandlerThread thread = new HandlerThread("ss-work");
                    thread.start();
                    sWorkThread = thread;
                }
            }
        }
        // HandlerThread.getLooper blocks until the thread has prepared its looper, so the returned
        // looper is never null for a started thread.
        return sWorkThread.getLooper();
    }

    /** A handler on the shared background handler thread. */
    public static Handler getHandler() {
        if (sWorkHandler == null) {
            synchronized (ThreadPools.class) {
                if (sWorkHandler == null) {
                    // getLooper takes the same class monitor, which this thread already holds;
                    // Java monitors are reentrant, so this nested locking does not deadlock.
                    sWorkHandler = new Handler(getLooper());
                }
            }
        }
        return sWorkHandler;
    }

    /** The looper of the thread that all ad work runs on. */
    public static Looper getAdLooper() {
        // The ad thread is separate from "ss-work", so ad messages never wait in the queue behind
        // the work handler's messages.
        if (sAdThread == null) {
            synchronized (ThreadPools.class) {
                if (sAdThread == null) {
                    HandlerThread thread = new HandlerThread("ss-ad");
                    thread.start();
                    sAdThread = thread;
                }
            }
        }
        return sAdThread.getLooper();
    }
}
