/*
 * Runs a list of startup Runnables in parallel on the background pool and lets a caller block
 * until every one has finished. Tasks must be added before start, which sizes the latch from the
 * list, and awaitAll needs start to have run first, since the latch is created there.
 */
package com.ss.android.application.app.core;

import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BootTasks {
    private boolean finished;
    private final List<Runnable> tasks = new ArrayList<>();
    private CountDownLatch latch;

    public void start() {
        // With no tasks the count is zero and awaitAll returns at once; tasks added after this
        // line are neither run nor counted.
        latch = new CountDownLatch(tasks.size());
        for (Runnable task : tasks) {
            execute(task);
        }
    }

    public void awaitAll() {
        if (finished) {
            return;
        }
        try {
            latch.await();
            // An interrupt skips this assignment, leaving finished false, so a later awaitAll
            // waits again.
            finished = true;
        } catch (InterruptedException ignore) {}
    }

    private void execute(final Runnable task) {
        BackgroundTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    Logger.e("BootSpeed", "", t);
                } finally {
                    // countDown sits in finally so a task that throws still releases the waiter;
                    // otherwise awaitAll would block forever.
                    latch.countDown();
                }
            }
        });
    }

    public void addTask(Runnable task) {
        tasks.add(task);
    }
}
