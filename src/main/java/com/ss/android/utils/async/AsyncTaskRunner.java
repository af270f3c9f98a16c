package com.ss.android.utils.async;

import android.content.Context;
import android.os.AsyncTask;

/** Runs AsyncTasks side by side on the thread pool rather than one after another. */
public class AsyncTaskRunner {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
