package com.jalnelin.util;

import com.ss.android.common.applog.AppLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes AppLog's config updates on to every registered listener, in the order they were added.
 */
public class AppLogListener implements AppLog.ConfigUpdateListener {

    private static final AppLogListener INSTANCE = new AppLogListener();

    private final CopyOnWriteArrayList<AppLog.ConfigUpdateListener> listeners =
            new CopyOnWriteArrayList<AppLog.ConfigUpdateListener>();

    public static AppLogListener getInstance() {
        return INSTANCE;
    }

    public void addAppLogConfigUpdateListener(AppLog.ConfigUpdateListener listener) {
        if (listener != null && listener != this) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeAllAppLogConfigUpdateListeners() {
        listeners.clear();
    }

    @Override
    public void onConfigUpdate() {
        for (AppLog.ConfigUpdateListener listener : listeners) {
            listener.onConfigUpdate();
        }
    }

    @Override
    public void onRemoteConfigUpdate(boolean success) {
        for (AppLog.ConfigUpdateListener listener : listeners) {
            listener.onRemoteConfigUpdate(success);
        }
    }
}
