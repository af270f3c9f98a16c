// Stand-in for the Fabric SDK, which no registry serves: a plain thread pool.
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
    private static final long KEEP_ALIVE_SECONDS = 1L;

    PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize) {
        // Tasks run first in, first out, unlike Fabric's executor, which orders them by priority.
        super(corePoolSize, maximumPoolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static PriorityThreadPoolExecutor create(int corePoolSize, int maxPoolSize) {
        return new PriorityThreadPoolExecutor(corePoolSize, maxPoolSize);
    }
}
