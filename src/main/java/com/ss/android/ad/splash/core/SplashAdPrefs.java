/*
 * Wraps one private SharedPreferences file in a lazily created singleton whose context comes from
 * SplashAdRuntime, so SplashAdRuntime.init must run before the first getInstance call. Reads go
 * straight to the preferences and fall back to defaults. Writes go through Editor, which collects
 * puts on one SharedPreferences.Editor until apply(). The cached-file set is read, copied and
 * written back whole on each recordCachedFile call.
 */
package com.ss.android.ad.splash.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stored splash state: the last ad list and when it was stored, the show limit, the CPT-only flag
 * and the material files downloaded.
 */
public class SplashAdPrefs {
    private static final String NAME = "splash_ad_sp";
    private static final String KEY_AD_JSON = "splash_ad_json";
    private static final String KEY_AD_TIME = "splash_ad_time";
    private static final String KEY_SHOW_LIMIT = "splash_show_limit";
    private static final String KEY_CPT_ONLY = "splash_cpt_only";
    private static final String KEY_CACHED_FILES = "splash_cached_files";

    /**
     * Volatile, so with double-checked locking another thread never sees a half-built instance.
     */
    private static volatile SplashAdPrefs sInstance;

    private final SharedPreferences prefs;

    private SplashAdPrefs(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SplashAdPrefs getInstance() {
        if (sInstance == null) {
            synchronized (SplashAdPrefs.class) {
                if (sInstance == null) {
                    // If SplashAdRuntime.getContext() is still null, the constructor throws a
                    // NullPointerException and sInstance stays null.
                    sInstance = new SplashAdPrefs(SplashAdRuntime.getContext());
                }
            }
        }
        return sInstance;
    }

    public String getCachedAdJson() {
        // Returns an empty string, not null, when no list has been stored.
        return prefs.getString(KEY_AD_JSON, "");
    }

    /**
     * When the stored list was written, in ms; 0 when none was.
     */
    public long getCachedAdTime() {
        return prefs.getLong(KEY_AD_TIME, 0L);
    }

    public boolean isCptOnly() {
        return prefs.getBoolean(KEY_CPT_ONLY, false);
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    /**
     * Returns an Editor that has not been applied yet; nothing is written until the caller calls
     * apply() on it. setCptOnly below works the same way.
     */
    public Editor putShowLimit(int limit) {
        return edit().putShowLimit(limit);
    }

    public Editor setCptOnly(boolean cptOnly) {
        return edit().setCptOnly(cptOnly);
    }

    /**
     * Adds a downloaded material to the set of cached files.
     */
    public synchronized void recordCachedFile(String url) {
        if (url == null) {
            return;
        }
        // Works on a copy, since SharedPreferences forbids changing the set it returns. The method
        // is synchronized so that two concurrent calls cannot both read the old set, which would
        // let one URL be lost. A duplicate URL leaves the set unchanged but is still written back.
        Set<String> files = new HashSet<String>(prefs.getStringSet(KEY_CACHED_FILES, new HashSet<String>()));
        files.add(url);
        prefs.edit().putStringSet(KEY_CACHED_FILES, files).apply();
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Stores the ad list together with the current time.
         */
        public Editor putAdJson(String json) {
            editor.putString(KEY_AD_JSON, json);
            // The timestamp is taken when putAdJson is called, not when apply() runs.
            editor.putLong(KEY_AD_TIME, System.currentTimeMillis());
            return this;
        }

        public Editor putShowLimit(int limit) {
            editor.putInt(KEY_SHOW_LIMIT, limit);
            return this;
        }

        public Editor setCptOnly(boolean cptOnly) {
            editor.putBoolean(KEY_CPT_ONLY, cptOnly);
            return this;
        }

        /**
         * apply() writes asynchronously, and until it is called none of the puts are persisted.
         */
        public void apply() {
            editor.apply();
        }
    }
}
