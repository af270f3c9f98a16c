/*
 * Holds one shared registry, built lazily, that registers a given receiver for the screen-on,
 * screen-off and user-present broadcasts. Registration goes through the application context.
 */
package com.ss.android.lockscreen.receiver.registry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers the lock screen's receivers for the screen state broadcasts.
 */
public class ReceiverRegistry {
    /**
     * Volatile, so the double-checked creation below never exposes a half-built instance to
     * another thread.
     */
    private static volatile ReceiverRegistry sInstance;

    public static ReceiverRegistry getInstance() {
        if (sInstance == null) {
            // The second null check, made under the lock, keeps two threads that pass the first
            // check from each creating an instance.
            synchronized (ReceiverRegistry.class) {
                if (sInstance == null) {
                    sInstance = new ReceiverRegistry();
                }
            }
        }
        return sInstance;
    }

    public synchronized void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The application context ties the registration to the app process instead of to the
        // caller's activity or service.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }
}
