package com.ss.android.framework.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.framework.config.UrlConfig;

/**
 * Whether a host whose name cannot be resolved may be reached through its fallback host. Only the
 * API host has one; the switch is on unless the server turns it off.
 */
public class HostFallbackConfig {
    private static final String PREFS_NAME = "host_fallback_config";
    private static final String KEY_ENABLED = "fallback_enabled";
    private static volatile HostFallbackConfig instance;

    private final SharedPreferences prefs;

    private HostFallbackConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static HostFallbackConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (HostFallbackConfig.class) {
                if (instance == null) {
                    instance = new HostFallbackConfig(context);
                }
            }
        }
        return instance;
    }

    public boolean isFallbackEnabled(String host) {
        return host != null && host.equals(UrlConfig.iHost) && prefs.getBoolean(KEY_ENABLED, true);
    }
}
