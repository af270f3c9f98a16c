package com.ss.android.utils.callback;

import com.ss.android.wenda.network.ApiCallback;

import java.lang.ref.WeakReference;

/**
 * Holds an api callback (an activity, say) weakly, so that a pending request keeps it from
 * nothing; once it is gone the result is dropped. Calls come on the main thread.
 */
public class WeakCallback {

    public static <T> ApiCallback<T> wrap(ApiCallback<T> callback) {
        final WeakReference<ApiCallback<T>> ref = new WeakReference<>(callback);
        return CallbackWrapper.wrap(new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                ApiCallback<T> target = ref.get();
                if (target != null) {
                    target.onSuccess(response);
                }
            }

            @Override
            public void onError(Throwable error) {
                ApiCallback<T> target = ref.get();
                if (target != null) {
                    target.onError(error);
                }
            }
        });
    }
}
