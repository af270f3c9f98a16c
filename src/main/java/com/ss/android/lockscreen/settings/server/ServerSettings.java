/*
 * Stores the server's lockscreen_setting.is_lockscreen_enable flag and answers whether the server
 * allows the lock screen. updateFromJson keeps the stored flag when the JSON or its
 * lockscreen_setting object is missing, and stores false when the object lacks the key.
 * isLockScreenEnabled returns true whenever LockScreenManager forces the lock open.
 */
package com.ss.android.lockscreen.settings.server;

import android.content.Context;

import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.storage.prefs.SharedPreferencesStore;

import org.json.JSONObject;

public class ServerSettings {
    SharedPreferencesStore store;

    public ServerSettings(Context context, String storeName) {
        store = new SharedPreferencesStore(context, storeName);
    }

    public void updateFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject setting = json.optJSONObject("lockscreen_setting");
        if (setting != null) {
            store.putBoolean("is_lockscreen_enable", setting.optBoolean("is_lockscreen_enable", false));
        }
    }

    public boolean isLockScreenEnabled() {
        boolean lockOpen = LockScreenManager.getInstance().isForceOpen();
        if (lockOpen) {
            return true;
        }
        return store.getBoolean("is_lockscreen_enable", Boolean.valueOf(false));
    }
}
