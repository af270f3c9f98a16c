// Stand-in for the maker's common utility library, which no registry serves: a Handler that passes its messages to a weakly held callback.
package com.bytedance.common.utility.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MessageHandler extends Handler {
    public interface HandlerCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<HandlerCallback> mCallback;

    public MessageHandler(HandlerCallback callback) {
        mCallback = new WeakReference<HandlerCallback>(callback);
    }

    public MessageHandler(Looper looper, HandlerCallback callback) {
        super(looper);
        mCallback = new WeakReference<HandlerCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerCallback callback = mCallback.get();
        if (callback != null && msg != null) {
            callback.handleMessage(msg);
        }
    }
}
