/*
 * Hands out threads named after one fixed prefix, each numbered from a counter that all threads
 * made by this factory share.
 */
package com.ss.android.network.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names each thread it makes "{prefix}-{n}". */
public class NamedThreadFactory implements ThreadFactory {

    private final String prefix;
    /**
     * Starts at 1, so the first thread is "{prefix}-1", and getAndIncrement keeps the numbers
     * distinct even when threads are made concurrently.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, prefix + "-" + count.getAndIncrement());
    }
}
