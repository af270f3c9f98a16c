/*
 * Keeps a runtime-registered ScreenStateChangeReceiver for screen-on, screen-off and user-present
 * broadcasts while the lock feature is open. Each start command re-registers the receiver, and
 * onDestroy removes it.
 */
package com.ss.android.lockscreen.component;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ss.android.lockscreen.InstalledAppRegistry;
import com.ss.android.lockscreen.LockScreenManager;

public class DaemonService extends Service {

    private BroadcastReceiver receiver;
    /**
     * Guards both directions: the receiver is never unregistered twice and never registered as a
     * second copy.
     */
    private boolean registered = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LockScreenManager.getInstance().isLockOpen()) {
            // Unregistering first means a repeated start replaces the receiver with a new one
            // carrying the current priority.
            unregisterScreenReceiver();
            registerScreenReceiver();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so it
        // runs again only when something starts it.
        return START_NOT_STICKY;
    }

    //注册锁机广播
    private void registerScreenReceiver() {
        if (!registered) {
            receiver = new ScreenStateChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority comes from InstalledAppRegistry for this package, or 999 if none is listed.
            // It orders receivers of an ordered broadcast, which matters because
            // ScreenStateChangeReceiver may abort one.
            Integer priority = InstalledAppRegistry.getPackagePriorities().get(getPackageName());
            intentFilter.setPriority(priority == null ? 999 : priority);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    //注销锁机广播
    private void unregisterScreenReceiver() {
        if (registered) {
            unregisterReceiver(receiver);
            registered = false;
        }
    }
}
