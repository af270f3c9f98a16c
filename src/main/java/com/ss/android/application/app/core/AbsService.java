package com.ss.android.application.app.core;

import android.app.Service;

/**
 * Base of the app's services: the app's state is loaded before a service does its work, since a
 * service may start the process on its own.
 */
public abstract class AbsService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        AppCore.getInstance().tryInit(this);
    }
}
