/*
 * Builds a JSON record of this package's install data from PackageManager. It caches the record as
 * a string in a private preference file, beside a synced flag that is cleared whenever the cached
 * record changes. start fills the cache once. refreshInfo compares a fresh read with the cache and
 * rewrites it when they differ. Callers mark the server's acceptance with setSynced. One lazily
 * created instance holds the application context.
 */
package com.ss.android.framework.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own install record (first install and last update time, installer, version) that the
 * config request carries: sent fresh until the server has taken it once (synced), then cached.
 */
public class AppInstallInfo {
    public static boolean enabled = true;

    private static final String PREFS_NAME = "app_install_info";
    private static final String KEY_SYNCED = "synced";
    private static final String KEY_INFO = "info";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile AppInstallInfo instance;

    private final Context context;
    private final SharedPreferences prefs;
    private volatile boolean pendingUpdate;

    private AppInstallInfo(Context context) {
        // Takes the application context when there is one, so the single instance does not keep an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context of the first call is used; contexts passed later are ignored.
     */
    public static AppInstallInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInstallInfo.class) {
                if (instance == null) {
                    instance = new AppInstallInfo(context);
                }
            }
        }
        return instance;
    }

    /** Reads the record once when the log starts, if none is cached yet. */
    public void start() {
        // Only a missing record triggers a read; an existing cache stays as it is, even if out of
        // date, until refreshInfo runs.
        if (prefs.getString(KEY_INFO, null) == null) {
            refreshInfo();
        }
    }

    public boolean isSynced() {
        return prefs.getBoolean(KEY_SYNCED, false);
    }

    public void setSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_SYNCED, synced).apply();
    }

    public boolean hasPendingUpdate() {
        return pendingUpdate;
    }

    /** Reads the record again; when it changed, it is sent fresh once more. */
    public synchronized void refreshInfo() {
        // True only while this method runs; finally resets it even if reading throws.
        pendingUpdate = true;
        try {
            JSONObject fresh = getFreshInfo();
            String cached = prefs.getString(KEY_INFO, null);
            // A failed read (null) keeps both the cache and the flag. An identical string writes
            // nothing. Example: a new versionCode changes the string, so the record is replaced
            // and synced goes back to false.
            if (fresh != null && !fresh.toString().equals(cached)) {
                prefs.edit().putString(KEY_INFO, fresh.toString()).putBoolean(KEY_SYNCED, false).apply();
            }
        } finally {
            pendingUpdate = false;
        }
    }

    /**
     * An unparsable cache gives null, the same as a missing one.
     */
    public JSONObject getCachedInfo() {
        String cached = prefs.getString(KEY_INFO, null);
        if (cached == null) {
            return null;
        }
        try {
            return new JSONObject(cached);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Any failure, such as the package not being found, gives null.
     */
    public JSONObject getFreshInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            JSONObject json = new JSONObject();
            json.put("package", info.packageName);
            json.put("version_name", info.versionName);
            json.put("version_code", info.versionCode);
            json.put("first_install_time", info.firstInstallTime);
            json.put("last_update_time", info.lastUpdateTime);
            json.put("installer", pm.getInstallerPackageName(context.getPackageName()));
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
