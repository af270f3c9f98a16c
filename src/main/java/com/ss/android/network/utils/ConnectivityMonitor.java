/*
 * Tracks the device's current network type: the constructor registers a receiver for connectivity
 * broadcasts and each broadcast, as well as refresh(), re-reads the type. Every lookup is posted
 * to the ThreadPools handler, so networkType changes asynchronously and isWifi and isConnected
 * report whatever the last finished lookup stored.
 */
package com.ss.android.network.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ss.android.network.threadpool.ThreadPools;

/**
 * A network listener
 *
 */
public class ConnectivityMonitor {

    final Context context;

    boolean registered = false;

    /**
     * Starts as MOBILE, so until the first posted lookup runs isConnected returns true and isWifi
     * false.
     */
    NetworkUtils.NetworkType networkType = NetworkUtils.NetworkType.MOBILE;

    public ConnectivityMonitor(final Context ctx) {
        context = ctx;

        IntentFilter ff = new IntentFilter();
        ff.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,
                                  Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    refreshNetworkType();
                }
            }
        };
        registered = true;
        context.registerReceiver(
                receiver, ff);

        refreshNetworkType();
    }

    private void refreshNetworkType() {
        if (context != null) {
            ThreadPools.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the lookup throws, the previous value stays in place.
                        networkType = NetworkUtils.getNetworkType(context);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public void refresh() {
        refreshNetworkType();
    }

    BroadcastReceiver receiver;

    public void unregister() {
        // The flag makes repeated calls harmless; afterwards only refresh() updates the network
        // type.
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public boolean isWifi() {
        return NetworkUtils.NetworkType.WIFI == networkType;
    }

    public boolean isConnected() {
        return NetworkUtils.NetworkType.NONE != networkType;
    }
}
