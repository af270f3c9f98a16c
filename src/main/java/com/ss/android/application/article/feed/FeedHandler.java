/*
 * Delivers feed results on the Handler's thread to a FeedResultListener held only weakly, so a
 * pending message does not keep the listener alive.
 */
package com.ss.android.application.article.feed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class FeedHandler extends Handler {
    private final WeakReference<FeedResultListener> callbackRef;
    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * created on a thread that has one.
     */
    public FeedHandler(FeedResultListener callback) {
        super();
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        FeedResultListener callback = callbackRef.get();
        if (callback != null) {
            // what 10 reports success and 11 failure, both with the FeedRequest in obj; other
            // codes, or a listener that has been collected, drop the message.
            switch (msg.what) {
                case 10:
                case 11:
                    FeedRequest request = (FeedRequest) msg.obj;
                    callback.onResult(msg.what == 10, request);
                    break;
                default:
                    return;
            }

        }
    }
}
