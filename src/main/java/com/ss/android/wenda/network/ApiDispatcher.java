/*
 * Runs an ApiRequest through one of two HTTP call objects and returns its SimpleApiResponse,
 * choosing between them by the net SDK type read at each call. executeSync blocks the caller and
 * turns every failure into null. executeAsync wraps the call in a DetailBackgroundTask, queues it
 * on TaskExecutor, and reports back on the main thread through the shared Handler. The request
 * must carry the call that matches the current SDK type. If it doesn't, executing the null field
 * throws, and that falls into the failure path.
 */
package com.ss.android.wenda.network;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.wenda.common.task.DetailBackgroundTask;
import com.ss.android.wenda.response.SimpleApiResponse;

import retrofit2.Response;

/**
 * 调度类
 */

public class ApiDispatcher {

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread,
     * whichever worker finished the call.
     */
    private Handler mainHandler;

    private ApiDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the one instance held by DispatcherHolder. The JVM builds it the first time the
     * holder class is touched, so no locking is needed here.
     */
    public static ApiDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    /**
     * Blocks until the call ends. Returns null when it throws or when the response or body is
     * null. Unlike executeAsync it never checks isSuccess(), so callers must test the result
     * themselves.
     */
    public <MODEL> SimpleApiResponse<MODEL> executeSync(ApiRequest<SimpleApiResponse<MODEL>> apiRequest) {
        SimpleApiResponse<MODEL> response = null;
        try {
            // SDK type 1 executes ttCall and any other value executes retrofitCall, so the request
            // must have that field set.
            if (NetModelPrefs.getNetSdkType() == 1) {
                response = apiRequest.ttCall.execute().body();
            } else {
                Response<SimpleApiResponse<MODEL>> retrofitResponse = apiRequest.retrofitCall.execute();
                // A null Response yields a null result instead of throwing.
                response = retrofitResponse == null ? null : retrofitResponse.body();
            }
        } catch (Exception e) {
            // do nothing
        }
        // Callers cannot tell a thrown error from a missing body, because both come back as null.
        return response;
    }

    /**
     * One of onSuccess or onError is posted to the main thread. A body with isSuccess() false
     * becomes WendaApiError carrying err_no and err_tips; a missing response or body becomes an
     * Exception with no message.
     */
    public <MODEL> void executeAsync(final ApiRequest<SimpleApiResponse<MODEL>> request,
                                     final ApiCallback<SimpleApiResponse<MODEL>> callback) {
        // The two anonymous tasks differ only in which call they execute and how they reach the
        // body. The success and error rules are the same in both.
        DetailBackgroundTask task;
        if (NetModelPrefs.getNetSdkType() == 1) {
            task = new DetailBackgroundTask() {
                @Override
                protected void doInBackground() {
                    try {
                        SimpleApiResponse<MODEL> body = request.ttCall.execute().body();
                        if (body != null) {
                            if (!body.isSuccess()) {
                                dispatchError(callback,
                                        new WendaApiError(body.err_no, body.err_tips));
                            } else {
                                dispatchSuccess(callback, body);
                            }
                        } else {
                            dispatchError(callback, new Exception());
                        }
                    } catch (Exception e) {
                        // The same exception object goes to onError, so callers receive I/O and
                        // runtime failures unchanged.
                        e.printStackTrace();
                        dispatchError(callback, e);
                    }
                }
            };
        } else {
            task = new DetailBackgroundTask() {
                @Override
                protected void doInBackground() {
                    try {
                        Response<SimpleApiResponse<MODEL>> response = request.retrofitCall.execute();
                        if (response != null && response.body() != null) {
                            if (!response.body().isSuccess()) {
                                dispatchError(callback,
                                        new WendaApiError(response.body().err_no, response.body().err_tips));
                            } else {
                                dispatchSuccess(callback, response.body());
                            }
                        } else {
                            dispatchError(callback, new Exception());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dispatchError(callback, e);
                    }
                }
            };
        }
        // Only queues the task and returns at once. The callback arrives later, on the main
        // thread.
        com.bytedance.frameworks.core.thread.TaskExecutor.getInstance().execute(task);
    }

    /**
     * Posts instead of calling directly, so onSuccess runs on the main thread even though the
     * request finished on a worker.
     */
    private <MODEL> void dispatchSuccess(final ApiCallback<SimpleApiResponse<MODEL>> callback,
                                         final SimpleApiResponse<MODEL> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * The same hand-off for failures. The error may be a WendaApiError, a bare Exception, or
     * whatever execute() threw.
     */
    private <MODEL> void dispatchError(final ApiCallback<SimpleApiResponse<MODEL>> callback, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    /**
     * Initialization-on-demand holder: the JVM initializes this class once, on the first
     * getInstance, and serializes that step.
     */
    private static class DispatcherHolder {
        static ApiDispatcher instance = new ApiDispatcher();
    }
}
