/*
 * Static app-exit bookkeeping. onAppExit sets the exiting flag, bumps the introduction count and
 * clears the launcher badge. Only when StartupConfig found stored settings does it also flush
 * AppCore and replay statistics for the activities in two static lists, emptying both.
 * launchVideoAppIfNeeded opens a separate video app when AppCore reports a non-MIUI device with
 * push popups disabled.
 */
package com.ss.android.application.app.core.startup;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.statistic.ActivityStatistic;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.utils.app.AppUtils;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ActivityTracker {
    public static boolean exiting;
    public static long exitTime;

    private static List<Activity> resumedActivities = new ArrayList<>();
    private static List<Activity> stoppedActivities = new ArrayList<>();

    /**
     * Counts the introduction through HomeInitConfig before the gated work below, so it runs even
     * on a run without stored startup settings.
     */
    public static void onAppExit() {
        exiting = true;
        HomeInitConfig.getInstance().bumpIntroductionCount();
        onExitHook();
        // Badge removal can throw on some launchers; the exception is dropped so the exit work
        // continues.
        try {
            ShortcutBadger.removeCount(ArticleApplication.getInstance());
        } catch (Exception e) {
            // no-op
        }
        // The activity lists are replayed and cleared only inside this gate, so without stored
        // startup settings they keep their entries.
        if (StartupConfig.getInstance().isLoaded()) {
            AppCore.getInstance().flushOnExit();
            // Resumed activities are replayed first, each reported to ActivityStatistic and
            // AppLogHelper as resumed.
            for (Activity activity : resumedActivities) {
                ActivityStatistic.getInstance().onActivityResume(activity);
                AppLogHelper.onResume(activity);
            }
            resumedActivities.clear();
            // Each stopped activity is reported as backgrounded and paused; a pause-log failure
            // goes to Crashlytics and the loop goes on with the next activity.
            for (Activity activity : stoppedActivities) {
                StatisticManager.onAppBackground(activity);
                AppCore.getInstance().onActivityPause(activity);
                try {
                    AppLogHelper.onPause(activity);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            stoppedActivities.clear();
        }
    }

    private static void onExitHook() {

    }

    public static void launchVideoAppIfNeeded() {
        AppCore appCore = AppCore.getInstance();
        if (appCore.isNotMiui() && !appCore.isPushPopupEnabled()) {
            // Records the shortcut as shown in both the startup preferences and AppCore before
            // launching the other package.
            StartupConfig.getInstance().markShortcutShowed();
            appCore.setAppShortcutShowed(true);
            AppUtils.launchApp(ArticleApplication.getInstance(), "com.ss.android.article.topbuzzvideo.general");
        }
    }
}
