package com.ss.android.lockscreen.receiver.registry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the lock screen's receivers for the screen state broadcasts and keeps them so they
 * can be unregistered together.
 */
public class ReceiverRegistry {
    private static volatile ReceiverRegistry sInstance;

    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    public static ReceiverRegistry getInstance() {
        if (sInstance == null) {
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
        context.getApplicationContext().registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    public synchronized void unregisterAll(Context context) {
        for (BroadcastReceiver receiver : receivers) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
        receivers.clear();
    }
}
