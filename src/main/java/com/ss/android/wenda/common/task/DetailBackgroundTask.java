package com.ss.android.wenda.common.task;

/**
 * Work for a background thread: run() calls doInBackground.
 */
public abstract class DetailBackgroundTask implements Runnable {

    protected abstract void doInBackground();

    @Override
    public void run() {
        doInBackground();
    }
}
