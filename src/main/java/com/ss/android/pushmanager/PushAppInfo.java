package com.ss.android.pushmanager;

import android.content.Context;

/**
 * The app as the push service registers it.
 */
public abstract class PushAppInfo {
    public abstract Context getContext();

    public abstract String getAppName();

    public abstract int getAid();

    public abstract String getChannel();

    public abstract String getVersion();

    public abstract int getVersionCode();
}
