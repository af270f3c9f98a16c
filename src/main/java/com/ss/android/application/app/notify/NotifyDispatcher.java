/*
 * Lazily created singleton that itself implements MessageListener and passes each onContext,
 * onIntent and onEvent call on to every listener in mListeners, in list order, on the caller's
 * thread.
 */
package com.ss.android.application.app.notify;

import android.content.Context;
import android.content.Intent;

import com.ss.android.message.MessageListener;

import java.util.ArrayList;
import java.util.List;

public class NotifyDispatcher implements MessageListener {

    private List<MessageListener> mListeners = new ArrayList<MessageListener>();
    private static NotifyDispatcher sInstance;
    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized NotifyDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new NotifyDispatcher();
        }
        return sInstance;
    }


    private NotifyDispatcher() {
    }
    @Override
    public void onContext(Context context) {
        for(int i=0;i<mListeners.size();i++){
            mListeners.get(i).onContext(context);
        }
    }

    @Override
    public void onIntent(Intent intent) {
        for(int i=0;i<mListeners.size();i++){
            mListeners.get(i).onIntent(intent);
        }
    }

    @Override
    public void onEvent() {
        for(int i=0;i<mListeners.size();i++){
            mListeners.get(i).onEvent();
        }
    }

}
