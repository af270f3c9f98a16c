/*
 * Holds push debugging switches as DebugSwitch objects, each bound to one boolean key in the
 * private gcm_debug preferences file. GcmDebugConfig is the single holder, reached through
 * getInstance.
 */
package com.ss.android.application.app.debug.gcm;

import android.content.Context;

import com.ss.android.application.app.core.BaseApplication;

/**
 * Push debugging switches, kept in the gcm_debug preferences.
 */
public class GcmDebugHolder {

    /** One on/off switch. */
    public static class DebugSwitch {
        private final String key;

        DebugSwitch(String key) {
            this.key = key;
        }

        /**
         * Reads the preferences on every call instead of caching, so a change made elsewhere shows
         * at once; an unset key reads as false.
         */
        public boolean isEnabled() {
            return BaseApplication.getInstance().getSharedPreferences("gcm_debug", Context.MODE_PRIVATE).getBoolean(key, false);
        }

        public void setEnabled(boolean enabled) {
            // apply writes to disk in the background but updates the in-memory value at once, so
            // an isEnabled call right after sees the new value.
            BaseApplication.getInstance().getSharedPreferences("gcm_debug", Context.MODE_PRIVATE).edit().putBoolean(key, enabled).apply();
        }
    }

    public static class GcmDebugConfig {
        private static final GcmDebugConfig INSTANCE = new GcmDebugConfig();

        /** Shows the raw push payload as the notification text. */
        public final DebugSwitch useRawText = new DebugSwitch("use_raw_text");

        public static GcmDebugConfig getInstance() {
            return INSTANCE;
        }
    }
}
