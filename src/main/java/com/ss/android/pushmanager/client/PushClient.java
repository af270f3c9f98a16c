/*
 * Stores each push switch and interval as a key in one private preference file, opened through the
 * application context so that any Context gives the same file. Writes with a null context are
 * skipped without error. Of all the keys, only "notify_enabled" is read here; each of the others
 * is only written.
 */
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings of the app, kept in the preference file "push_client_settings" so that the
 * push process reads the same values.
 */
public class PushClient {
    private static final String PREF_NAME = "push_client_settings";
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance() {
        return INSTANCE;
    }

    /**
     * Going through getApplicationContext means an Activity passed in is never held by the
     * preferences.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        if (context != null) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a read right after this call already sees the new value.
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }

    private static void put(Context context, String key, int value) {
        if (context != null) {
            prefs(context).edit().putInt(key, value).apply();
        }
    }

    public boolean isEnabled(Context context) {
        // Notifications count as enabled until a false value is stored; a null context gives
        // false.
        return context != null && prefs(context).getBoolean("notify_enabled", true);
    }

    public void setNotifyEnabled(Context context, boolean enabled) {
        put(context, "notify_enabled", enabled);
    }

    public void setShutPush(Context context, boolean shut) {
        put(context, "shut_push", shut);
    }

    public void setShutPushOnStopService(Context context, boolean shut) {
        put(context, "shut_push_on_stop_service", shut);
    }

    public void setAllowPushJobService(Context context, boolean allow) {
        put(context, "allow_push_job_service", allow);
    }

    public void setAllowPushDaemonMonitor(Context context, boolean allow) {
        put(context, "allow_push_daemon_monitor", allow);
    }

    public void setAllowOffAlive(Context context, boolean allow) {
        put(context, "allow_off_alive", allow);
    }

    public void setAllowStartNotifyService(Context context, boolean allow) {
        put(context, "allow_start_notify_service", allow);
    }

    public void setUpdateSenderIntervalTimeSecond(Context context, int seconds) {
        // The number of seconds is stored as given, with no range check, so zero or negative
        // values are kept too.
        put(context, "update_sender_interval_time_second", seconds);
    }

    public void setUpdateTokenIntervalTimeSecond(Context context, int seconds) {
        put(context, "update_token_interval_time_second", seconds);
    }
}
