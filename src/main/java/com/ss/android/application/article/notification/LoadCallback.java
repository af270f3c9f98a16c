package com.ss.android.application.article.notification;

/**
 * Told when a list load ends, normally or with an error.
 */
public interface LoadCallback {
    void onComplete();

    void onError(Throwable e);
}
