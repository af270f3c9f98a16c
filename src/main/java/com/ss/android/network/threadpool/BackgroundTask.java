package com.ss.android.network.threadpool;

import java.util.concurrent.Future;

/**
 * A piece of background work. Subclasses override {@link #run()}, or a runnable is given.
 * {@link #execute()} runs it on the shared pool; {@link #start()} runs it on a thread of its own.
 */
public class BackgroundTask implements Runnable {

    private final Runnable runnable;
    private final String name;
    private final boolean daemon;

    public BackgroundTask() {
        this(null, "BackgroundTask", false);
    }

    public BackgroundTask(Runnable runnable, String name, boolean daemon) {
        this.runnable = runnable;
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public void run() {
        if (runnable != null) {
            runnable.run();
        }
    }

    /** Runs this task on the shared background pool. */
    public void execute() {
        ThreadPools.execute(this);
    }

    /** Runs this task on a new thread of its own, named as given. */
    public void start() {
        Thread thread = new Thread(this, name);
        thread.setDaemon(daemon);
        thread.start();
    }

    public static void execute(Runnable runnable) {
        ThreadPools.execute(runnable);
    }

    public static Future<?> submit(Runnable runnable) {
        return ThreadPools.submit(runnable);
    }
}
