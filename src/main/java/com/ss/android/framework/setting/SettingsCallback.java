package com.ss.android.framework.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The owner of settings kept beside AppSettings in the same file: it reads its own when
 * AppSettings loads and writes them into the same edit when AppSettings saves.
 */
public interface SettingsCallback {
    void loadSettings(Context context);

    void saveSettings(SharedPreferences.Editor editor);
}
