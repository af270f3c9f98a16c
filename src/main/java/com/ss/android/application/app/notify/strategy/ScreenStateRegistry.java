/*
 * Owns a single ScreenStateReceiver and registers it on the application context for screen on,
 * screen off and user present broadcasts when start is called.
 */
package com.ss.android.application.app.notify.strategy;

import android.content.Intent;
import android.content.IntentFilter;

import com.ss.android.application.app.core.BaseApplication;

/**
 * 广播接收器注册类
 * <p>
 * 解锁屏事件
 */

public class ScreenStateRegistry {

    private static final String TAG = ScreenStateRegistry.class.getSimpleName();
    private volatile static ScreenStateRegistry sInstance;
    /**
     * Created in the constructor; ensureReceiver reuses the same instance on every registration.
     */
    private ScreenStateReceiver receiver;

    private ScreenStateRegistry() {
        ensureReceiver();
    }

    public static ScreenStateRegistry getInstance() {
        if (sInstance == null) {
            synchronized (ScreenStateRegistry.class) {
                if (sInstance == null) {
                    sInstance = new ScreenStateRegistry();
                }
            }
        }
        return sInstance;
    }

    private void ensureReceiver() {
        if (receiver == null) {
            receiver = new ScreenStateReceiver();
        }
    }

    private void registerReceiver() {
        ensureReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Registered on the application context rather than an activity, so the receiver is not
        // tied to an activity's lifecycle.
        BaseApplication.getInstance().registerReceiver(receiver, filter);
    }

    private void onRegisterComplete() {
    }

    /**
     * Registration happens here, not in getInstance.
     */
    public void start() {
        registerReceiver();

        onRegisterComplete();
    }
}
