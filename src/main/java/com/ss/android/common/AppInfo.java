package com.ss.android.common;

import android.content.Context;

/**
 * The identity of the app as the log library reports it.
 */
public interface AppInfo {
    String getAppName();

    String getVersion();

    int getVersionCode();

    int getUpdateVersionCode();

    int getManifestVersionCode();

    int getAppId();

    String getVariantFeature();

    String getVariantVersion();

    String getVariantGroup();

    String getChannel();

    Context getContext();

    String getDeviceId();

    String getClientTag();

    long getFlags();
}
