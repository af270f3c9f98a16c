/*
 * Holds pending tasks in a deque whose front is served first; each task gets its own low-priority
 * thread, with at most maxThreads running at once. A worker runs doInBackground and then, in
 * finish, frees its slot, starts the next task and posts onLoaded to the main thread. The
 * generation counter lets cancel() discard results from tasks that were already running.
 */
package com.ss.android.framework.async.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Loads values by key on background threads and hands each result to the callback on the main
 * thread. Pending requests wait in a bounded queue (the newest is served first, the oldest is
 * dropped when it is full); a key already pending or running is not queued twice. pause() holds
 * the queue, resume() goes on, stop() and cancel() drop what waits.
 */
public class AsyncLoader<K, R, P, E, T> {

    public interface LoadCallback<K, R, P, E, T> {
        T doInBackground(K key, R request, P params);

        void onLoaded(K key, R request, P params, E extra, T result);
    }

    private static final int DEFAULT_MAX_PENDING = 16;
    private static final int DEFAULT_THREADS = 2;

    private final LoadCallback<K, R, P, E, T> callback;
    private final int maxPending;
    private final int maxThreads;
    private final LinkedList<Task> pending = new LinkedList<>();
    private final Set<K> running = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int activeThreads;
    private boolean paused;
    private int generation;

    public AsyncLoader(int maxPending, int maxThreads, LoadCallback<K, R, P, E, T> callback) {
        // Values of zero or below fall back to 16 pending tasks and 1 thread.
        this.maxPending = maxPending > 0 ? maxPending : DEFAULT_MAX_PENDING;
        this.maxThreads = maxThreads > 0 ? maxThreads : 1;
        this.callback = callback;
    }

    public AsyncLoader(LoadCallback<K, R, P, E, T> callback) {
        this(DEFAULT_MAX_PENDING, DEFAULT_THREADS, callback);
    }

    public synchronized void load(K key, R request, P params, E extra) {
        // A key that is already running is ignored outright, so the new request and extra are
        // lost.
        if (key == null || running.contains(key)) {
            return;
        }
        // An older pending copy of the same key is removed, so a repeated key moves to the front
        // with its new arguments.
        for (Iterator<Task> it = pending.iterator(); it.hasNext(); ) {
            if (key.equals(it.next().key)) {
                it.remove();
            }
        }
        pending.addFirst(new Task(key, request, params, extra));
        // With maxPending 16, a 17th load drops the task at the tail, which is the oldest.
        while (pending.size() > maxPending) {
            pending.removeLast();
        }
        dispatch();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        dispatch();
    }

    public synchronized void stop() {
        // The loader stays paused after stop, so a later load only queues until resume is called.
        paused = true;
        pending.clear();
    }

    public synchronized void cancel() {
        pending.clear();
        // Raising the generation makes the results of tasks already running be discarded at
        // delivery; cancel does not pause the loader.
        generation++;
    }

    private void dispatch() {
        while (!paused && activeThreads < maxThreads && !pending.isEmpty()) {
            final Task task = pending.removeFirst();
            running.add(task.key);
            activeThreads++;
            // The generation is captured at dispatch so that delivery can tell whether cancel ran
            // in between.
            final int taskGeneration = generation;
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    T result = null;
                    try {
                        result = callback.doInBackground(task.key, task.request, task.params);
                    } finally {
                        // Running finish in a finally block frees the slot even when
                        // doInBackground throws, and onLoaded is then still posted with a null
                        // result.
                        finish(task, result, taskGeneration);
                    }
                }
            }, "AsyncLoader");
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        }
    }

    private void finish(final Task task, final T result, final int taskGeneration) {
        synchronized (this) {
            running.remove(task.key);
            activeThreads--;
            // This starts the next pending task from the worker thread while holding the lock.
            dispatch();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncLoader.this) {
                    // The check runs on the main thread at delivery time, so a cancel that happens
                    // after finish still suppresses the result; onLoaded runs outside the lock.
                    if (taskGeneration != generation) {
                        return;
                    }
                }
                callback.onLoaded(task.key, task.request, task.params, task.extra, result);
            }
        });
    }

    private class Task {
        final K key;
        final R request;
        final P params;
        final E extra;

        Task(K key, R request, P params, E extra) {
            this.key = key;
            this.request = request;
            this.params = params;
            this.extra = extra;
        }
    }
}
