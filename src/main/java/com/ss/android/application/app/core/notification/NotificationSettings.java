package com.ss.android.application.app.core.notification;

/**
 * Notification switches the server sends: allowSettingsNotifyEnable is 1 when the settings page
 * may turn notifications on and off.
 */
public class NotificationSettings {
    public static volatile int allowSettingsNotifyEnable = 1;
}
