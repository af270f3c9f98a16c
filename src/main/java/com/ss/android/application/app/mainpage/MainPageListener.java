/*
 * Main page callbacks: channel updates with a token, notification counts, and the launch intent.
 */
package com.ss.android.application.app.mainpage;

import android.content.Intent;

import com.ss.android.application.article.notification.NotificationCounts;

public interface MainPageListener {
    void updateChannel(int category, boolean tabStat, String token);

    void onNotification(NotificationCounts counts);

    Intent getLaunchIntent();
}
