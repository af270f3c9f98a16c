/*
 * Keeps the last notification update time per user in the "article_local" preferences, under
 * "notification_last_update" plus the current user id; save and load do nothing for a null
 * context.
 */
package com.ss.android.application.app.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.SocialAccountManager;

public class NotificationSyncState {
    public long notificationLastUpdate;

    public void save(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("article_local", 0);
        sp.edit().putLong("notification_last_update" + SocialAccountManager.getInstance().getUserId(), this.notificationLastUpdate).apply();
    }

    public void load(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        // Reads 0 when this user has no stored value.
        this.notificationLastUpdate = sp.getLong("notification_last_update" + SocialAccountManager.getInstance().getUserId(), 0);
    }
}
