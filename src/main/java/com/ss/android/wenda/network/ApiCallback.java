package com.ss.android.wenda.network;

/**
 * Result of one Q&A API request, delivered on the main thread.
 */
public interface ApiCallback<T> {
    void onSuccess(T response);

    void onError(Throwable error);
}
