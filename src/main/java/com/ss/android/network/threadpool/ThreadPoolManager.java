package com.ss.android.network.threadpool;

/** Runs work on the shared background pool of {@link ThreadPools}. */
public class ThreadPoolManager {

    public static void execute(Runnable runnable) {
        ThreadPools.execute(runnable);
    }
}
