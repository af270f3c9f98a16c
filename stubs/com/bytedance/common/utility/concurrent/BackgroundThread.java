// Stand-in for the maker's common utility library, which no registry serves: a low-priority daemon thread for one piece of background work.
package com.bytedance.common.utility.concurrent;

import android.os.Process;

public abstract class BackgroundThread extends Thread {
    public BackgroundThread() {
        this("BackgroundThread");
    }

    public BackgroundThread(String name) {
        super(name);
        setDaemon(true);
    }

    @Override
    public abstract void run();

    @Override
    public synchronized void start() {
        super.start();
    }

    /** Runs the work at background priority; subclasses call it from run() when they want it. */
    protected static void lowerPriority() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }
}
