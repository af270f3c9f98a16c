/*
 * A single entry point to the local and server-driven settings stores. init must run before the
 * getters, because until then they return null. isLockScreenEnabled needs three switches on: the
 * host app switch, the server permission and the user's local switch; a store that is not
 * initialised counts as off.
 */
package com.ss.android.lockscreen.settings;

import android.content.Context;

import com.ss.android.lockscreen.settings.local.LocalSettings;
import com.ss.android.lockscreen.settings.local.LocalSettingsHolder;
import com.ss.android.lockscreen.settings.server.ServerSettings;
import com.ss.android.lockscreen.settings.server.ServerSettingsManager;

public class SettingsManager {
    public static void init(Context context) {
        LocalSettingsHolder.init(context, "lockscreen_settings");
        ServerSettingsManager.init(context, "lockscreen_settings_server");
    }

    public static ServerSettings getServerSettings() {
        return ServerSettingsManager.getSettings();
    }

    public static LocalSettings getLocalSettings() {
        return LocalSettingsHolder.getInstance();
    }

    public static void addListener(ServerSettingsManager.SettingsListener listener) {
        ServerSettingsManager.addListener(listener);
    }

    public static boolean isAppEnabled() {
        LocalSettings localSettings = getLocalSettings();
        return localSettings == null ? false : localSettings.isAppEnabled();
    }

    /**
     * 当前的本地锁屏开关（私有）
     */
    public static boolean isLocalEnabled() {
        LocalSettings localSettings = getLocalSettings();
        return localSettings == null ? false : localSettings.isLocalEnabled();
    }

    /**
     * 用户有无锁屏权限
     */
    public static boolean isServerEnabled() {
        ServerSettings serverSettings = getServerSettings();
        return serverSettings == null ? false : serverSettings.isLockScreenEnabled();
    }

    /**
     * 锁屏功能是否开启（包括3个开关）
     */
    public static boolean isLockScreenEnabled() {
        // Evaluated left to right and stops early; for example, with the app switch off, neither
        // the server store nor the local switch is read.
        return isAppEnabled() && isServerEnabled() && isLocalEnabled();
    }
}
