/*
 * Makes an api callback's replies reach the main thread: wrap returns a proxy whose onSuccess and
 * onError each hand the call to runOnMain, which runs it at once when already on the main looper
 * and otherwise posts it to a handler bound to that looper.
 */
package com.ss.android.utils.callback;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.wenda.network.ApiCallback;

/** Wraps an api callback so that it is always called on the main thread. */
public class CallbackWrapper {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null callback gives null, so callers must check the result before use.
     */
    public static <T> ApiCallback<T> wrap(final ApiCallback<T> callback) {
        if (callback == null) {
            return null;
        }
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(final T response) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(final Throwable error) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }
        };
    }

    static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
