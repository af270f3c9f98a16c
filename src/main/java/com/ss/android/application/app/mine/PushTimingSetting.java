package com.ss.android.application.app.mine;

import com.ss.android.application.app.mine.notifications.NotificationSettingActivity;

/**
 * The notification settings screen, opened from the settings link of a push popup.
 */
public class PushTimingSetting extends NotificationSettingActivity {
}
