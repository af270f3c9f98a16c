// Stand-in for the maker's common utility library, which no registry serves: a Handler that passes its messages to a weakly held callback.
package com.bytedance.common.utility.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MessageHandler extends Handler {
    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<Callback> mCallback;

    public MessageHandler(Callback callback) {
        mCallback = new WeakReference<Callback>(callback);
    }

    public MessageHandler(Looper looper, Callback callback) {
        super(looper);
        mCallback = new WeakReference<Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = mCallback.get();
        if (callback != null && msg != null) {
            callback.handleMessage(msg);
        }
    }
}
