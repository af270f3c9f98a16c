/*
 * Wraps one private SharedPreferences file, with a typed getter and a typed put method for
 * booleans, ints, longs and strings. Every put commits with apply.
 */
package com.ss.android.lockscreen.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one named SharedPreferences file. Writes are applied asynchronously.
 */
public class SharedPreferencesStore {
    private final SharedPreferences prefs;

    public SharedPreferencesStore(Context context, String storeName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk later, so a get right
        // after the put already returns the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, Boolean defValue) {
        // A null default counts as false.
        return prefs.getBoolean(key, defValue != null && defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
