/*
 * Holds one LocalSettings for the whole process. init creates it once and ignores later calls,
 * whatever store name they pass, and getInstance returns null until init has run.
 */
package com.ss.android.lockscreen.settings.local;

import android.content.Context;

public class LocalSettingsHolder {
    static LocalSettings instance;

    public static void init(Context context, String storeName) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (instance == null) {
            instance = new LocalSettings(context, storeName);
        }
    }

    public static LocalSettings getInstance() {
        return instance;
    }
}
