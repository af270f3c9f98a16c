/*
 * Keeps the event log's configuration in static fields and forwards events and page steps to the
 * statistics engine in com.ss.android.framework.statistic. The setters fill those fields before
 * init, which records the application context, creates the singleton and starts the engine. Event
 * methods first check the singleton's logEnabled flag, and page lifecycle calls forward without
 * that check. The install id and the allowed push list live in the SharedPreferences file named by
 * spName, which prefs() reads on every call, so changing spName later points reads and writes at a
 * different file.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.common.AppInfo;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The app's entry to its event log: it keeps the log's configuration (names of its files, the
 * app's identity, channel, ids, server urls, language) and hands events and page steps to the
 * app's statistics engine (com.ss.android.framework.statistic.AppLog), which queues and sends
 * them. Config updates from the server go to the listener set here.
 */
public final class AppLog {

    /** Told when the log's configuration changed. */
    public interface ConfigUpdateListener {
        /**
         * updateConfig calls this right after handleConfigUpdate, so by then the new config has
         * been handed over.
         */
        void onConfigUpdate();

        void onRemoteConfigUpdate(boolean success);

        /** A new log config (as sent by the server) to apply. */
        default void handleConfigUpdate(JSONObject config) {
        }
    }

    /**
     * This key and the next are stored in the spName preferences file, not in the device register
     * file.
     */
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String KEY_ALLOW_PUSH_LIST = "allow_push_list";

    /**
     * This field is volatile so that the double-checked locking in getInstance never hands out a
     * half-built object.
     */
    private static volatile AppLog instance;

    private static String dbName;
    /**
     * This is the default file name; setSpName ignores null or empty names, so it keeps this value
     * until a real name is set.
     */
    private static String spName = "applog_stats";
    private static String encryptCountSpName;
    private static AppInfo appInfo;
    private static ConfigUpdateListener configUpdateListener;
    private static boolean configUpdateEnabled;
    private static String channel;
    private static int appId;
    private static String buildTag;
    private static String googleAdId;
    private static String language;
    private static String region;
    private static String baseUrl;
    private static String appLogUrl;
    private static String appLogSecondaryUrl;
    private static String logSettingsUrl;
    private static String deviceRegisterUrl;
    private static String appAlertCheckUrl;
    private static Context appContext;

    /**
     * This flag belongs to the instance but gates the static event methods through enabled().
     */
    private volatile boolean logEnabled = true;

    private AppLog() {
    }

    /**
     * Once the instance exists, the context argument is ignored, and a context is kept only if
     * none was stored before.
     */
    public static AppLog getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLog.class) {
                if (instance == null) {
                    if (context != null && appContext == null) {
                        appContext = context.getApplicationContext();
                    }
                    instance = new AppLog();
                }
            }
        }
        return instance;
    }

    /** Starts the statistics engine; the configuration must have been set before. */
    public static void init(Context context) {
        if (context != null) {
            // Unlike getInstance, this overwrites any context stored earlier.
            appContext = context.getApplicationContext();
        }
        getInstance(context);
        com.ss.android.framework.statistic.AppLog.initialize(context);
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    private static boolean enabled() {
        // Before any instance exists, events are allowed through.
        return instance == null || instance.logEnabled;
    }

    private static Context context() {
        // When no context was given, this falls back to appInfo's context and caches its
        // application context.
        if (appContext == null && appInfo != null && appInfo.getContext() != null) {
            appContext = appInfo.getContext().getApplicationContext();
        }
        return appContext;
    }

    private static SharedPreferences prefs() {
        Context context = context();
        // This returns null when no context is known yet, so every caller checks for null.
        return context == null ? null : context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    // ---- configuration -----------------------------------------------------------------------

    public static void setDbName(String name) {
        dbName = name;
    }

    public static void setSpName(String name) {
        if (!TextUtils.isEmpty(name)) {
            spName = name;
        }
    }

    public static void setEncryptCountSpName(String name) {
        encryptCountSpName = name;
    }

    public static void setAppInfo(AppInfo info) {
        appInfo = info;
    }

    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        configUpdateListener = listener;
    }

    public static void setConfigUpdateEnabled(boolean enabled) {
        configUpdateEnabled = enabled;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setAppId(int id) {
        appId = id;
    }

    public static void setBuildTag(String tag) {
        buildTag = tag;
    }

    public static void setGoogleAdId(String id) {
        googleAdId = id;
    }

    public static String getGoogleAdId() {
        return googleAdId;
    }

    public static void setLanguageAndRegion(String lang, String reg) {
        language = lang;
        region = reg;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setAppLogUrl(String url) {
        appLogUrl = url;
    }

    public static void setAppLogSecondaryUrl(String url) {
        appLogSecondaryUrl = url;
    }

    public static void setLogSettingsUrl(String url) {
        logSettingsUrl = url;
    }

    public static void setDeviceRegisterUrl(String url) {
        deviceRegisterUrl = url;
    }

    public static void setAppAlertCheckUrl(String url) {
        appAlertCheckUrl = url;
    }

    /** Hands a config from the server to the listener (when config updates are on). */
    public static void updateConfig(JSONObject config) {
        ConfigUpdateListener listener = configUpdateListener;
        // The config is dropped, and nothing is stored, unless updates are enabled, a listener is
        // set and the config is non-null.
        if (!configUpdateEnabled || listener == null || config == null) {
            return;
        }
        SharedPreferences sp = prefs();
        if (sp != null && config.has(KEY_ALLOW_PUSH_LIST)) {
            // optString turns a JSON array value into its JSON text, which getAllowPushListJsonStr
            // later returns as is.
            sp.edit().putString(KEY_ALLOW_PUSH_LIST, config.optString(KEY_ALLOW_PUSH_LIST)).apply();
        }
        listener.handleConfigUpdate(config);
        listener.onConfigUpdate();
    }

    // ---- ids ---------------------------------------------------------------------------------

    public static String getDeviceId() {
        // This reads the id stored by DeviceRegisterManager; it is null when no context is known
        // or no device is registered.
        return DeviceRegisterManager.getDeviceId(context());
    }

    public static String getInstallId() {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(KEY_INSTALL_ID, null);
    }

    public static void setInstallId(String installId) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // apply writes to disk asynchronously, but getInstallId sees the new value at once.
            sp.edit().putString(KEY_INSTALL_ID, installId).apply();
        }
    }

    /** Puts the ids the log knows (device_id, install_id, openudid, clientudid) into map. */
    public static void getSSIDs(Map<String, String> map) {
        if (map == null) {
            return;
        }
        // Each value is added only when non-empty, so an id that is missing leaves any entry the
        // caller already had under that key.
        putIfPresent(map, "device_id", getDeviceId());
        putIfPresent(map, "install_id", getInstallId());
        Context context = context();
        if (context != null) {
            putIfPresent(map, "openudid", com.ss.android.framework.statistic.AppLog.getOpenUdid(context, true));
        }
        putIfPresent(map, "clientudid", com.ss.android.framework.statistic.AppLog.getStoredClientUdid());
    }

    private static void putIfPresent(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /** The list of apps allowed to push, as the server's log config sent it (JSON text), or null. */
    public static String getAllowPushListJsonStr() {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(KEY_ALLOW_PUSH_LIST, null);
    }

    // ---- events ------------------------------------------------------------------------------

    public static void onEvent(Context context, String eventName, JSONObject params) {
        if (!enabled() || TextUtils.isEmpty(eventName)) {
            return;
        }
        // v3 events use the category "event_v3" with no label.
        com.ss.android.framework.statistic.AppLog.recordEventObject(context, "event_v3", eventName, null, params, false);
    }

    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue,
                               JSONObject extJson) {
        if (!enabled()) {
            return;
        }
        // The keys of extJson are copied first, and then value and ext_value overwrite any keys of
        // the same name; for example, extJson {"value":5} with value 2 records value 2.
        JSONObject extra = new JSONObject();
        try {
            if (extJson != null) {
                for (Iterator<String> it = extJson.keys(); it.hasNext(); ) {
                    String key = it.next();
                    extra.put(key, extJson.opt(key));
                }
            }
            extra.put("value", value);
            extra.put("ext_value", extValue);
        } catch (JSONException e) {
            // On a JSON error the event is dropped without a report.
            return;
        }
        com.ss.android.framework.statistic.AppLog.recordEventObject(context, category, tag, label, extra, false);
    }

    public static void onStart(Context context) {
        // A page start maps to the engine's activity-created step; the lifecycle calls do not
        // check the logEnabled flag.
        com.ss.android.framework.statistic.AppLog.onActivityCreated(context);
    }

    public static void onResume(Context context) {
        com.ss.android.framework.statistic.AppLog.onActivityResumed(context);
    }

    public static void onPause(Context context) {
        com.ss.android.framework.statistic.AppLog.onActivityPaused(context);
    }

    /** Sends what is queued when a page goes away. */
    public static void flushOnPause(Context context) {
        // This uses the stored application context, not the one passed in.
        flush();
    }

    /** Sends what is queued now. */
    public static void flush() {
        Context context = context();
        // Nothing is sent when no context is known yet.
        if (context != null) {
            com.ss.android.framework.statistic.AppLog.getInstance(context).requestBackgroundFlush();
        }
    }
}
