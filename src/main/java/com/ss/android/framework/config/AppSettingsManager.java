package com.ss.android.framework.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.setting.SettingsFetchThread;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app-level settings that the server hands out (the "app" part of the settings answer):
 * kept in a store, fetched again with refresh(), and read by the network layer (https retry over
 * http, the static DNS entry, the fingerprint switch).
 */
public class AppSettingsManager {
    /** The app id that the server knows this app by. */
    public static final int APP_ID = 1193;

    private static final String PREFS_NAME = "app_settings_manager";
    private static final String KEY_APP_SETTINGS = "app_settings";
    private static final String KEY_LAST_REFRESH = "last_refresh_time";
    private static final String KEY_FAILED_URL = "last_failed_url";
    private static final String KEY_FAILED_COUNT = "failed_url_count";
    private static final long MIN_REFRESH_INTERVAL = 60 * 60 * 1000L;

    private static volatile AppSettingsManager instance;

    private final Context context;
    private final Store store;
    private final AtomicBoolean refreshing = new AtomicBoolean(false);

    private AppSettingsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.store = new Store(this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public static AppSettingsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettingsManager.class) {
                if (instance == null) {
                    instance = new AppSettingsManager(context);
                }
            }
        }
        return instance;
    }

    public static int getAppId() {
        return APP_ID;
    }

    /**
     * Whether a failed https request to host may be sent again over plain http: the server must
     * allow it and list the host's domain.
     */
    public static boolean shouldRetryWithHttp(String host, boolean isHttps) {
        if (!isHttps || TextUtils.isEmpty(host)) {
            return false;
        }
        AppConfigModel config = AppConfigModel.getInstance();
        Integer allowed = config.httpsRetryHttpPref.get();
        if (allowed == null || allowed != 1) {
            return false;
        }
        List<String> domains = config.httpsRetryHttpDomains.get();
        if (domains == null) {
            return false;
        }
        for (String domain : domains) {
            if (!TextUtils.isEmpty(domain) && (host.equals(domain) || host.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }

    public Store getStore() {
        return store;
    }

    public Store getSettings() {
        return store;
    }

    /** Fetches the settings again; unless forced, not more than once an hour. */
    public void refresh(boolean force) {
        long last = store.prefs.getLong(KEY_LAST_REFRESH, 0L);
        if (!force && System.currentTimeMillis() - last < MIN_REFRESH_INTERVAL) {
            return;
        }
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        new SettingsFetchThread(context, new SettingsFetchThread.SettingsCallback() {
            @Override
            public void onResult(SettingsFetchThread.SettingsResult result) {
                refreshing.set(false);
                if (result != null && result.appSettings != null) {
                    store.apply(result.appSettings);
                    AppCore.getInstance().startSettingsSync();
                    store.prefs.edit().putLong(KEY_LAST_REFRESH, System.currentTimeMillis()).apply();
                }
            }
        }, false).start();
    }

    public boolean isFingerprintEnabled() {
        return store.getSettingsJson().optInt("fingerprint_enabled", 0) == 1;
    }

    public String getStaticDns() {
        return store.getSettingsJson().optString("static_dns", null);
    }

    /** Notes a url whose request failed; the count goes with the settings of the next refresh. */
    public void reportFailedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int count = store.prefs.getInt(KEY_FAILED_COUNT, 0);
        store.prefs.edit().putString(KEY_FAILED_URL, url).putInt(KEY_FAILED_COUNT, count + 1).apply();
    }

    /** Adds the app's common parameters to an internal url opened in a web page. */
    public String processUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            return url;
        }
        return BaseApiClient.appendCommonParams(url);
    }

    /** The stored app settings. */
    public static class Store {
        final SharedPreferences prefs;
        private JSONObject settings;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public synchronized JSONObject getSettingsJson() {
            if (settings == null) {
                String saved = prefs.getString(KEY_APP_SETTINGS, null);
                try {
                    settings = saved != null ? new JSONObject(saved) : new JSONObject();
                } catch (Exception e) {
                    settings = new JSONObject();
                }
            }
            return settings;
        }

        /** Takes the app settings from the server: keeps them and updates the network config. */
        public synchronized void apply(JSONObject json) {
            if (json == null) {
                return;
            }
            settings = json;
            prefs.edit().putString(KEY_APP_SETTINGS, json.toString()).apply();
            AppConfigModel.getInstance().updateFromJson(json);
        }

        public boolean isHttpRetryEnabled() {
            Integer allowed = AppConfigModel.getInstance().httpsRetryHttpPref.get();
            return allowed != null && allowed == 1;
        }
    }
}
