package com.ss.android.framework.listener;

/**
 * Progress (0-100) of a download, for the item at key.
 */
public interface ProgressListener<A> {
    void onProgress(int progress, A key);
}
