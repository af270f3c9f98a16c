/*
 * Android service that clears the app's cache directories 60 seconds after a start with start_flag
 * true, keeps the paths added through addKeepPath and reports the result as an event. A start
 * without the flag cancels any pending run and stops the service. The keep set is static and is
 * shared by every scheduled run.
 */
package com.ss.android.framework.usage;

import android.content.Intent;
import android.os.IBinder;

import com.ss.android.application.app.core.AbsService;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CacheCleanService extends AbsService {
    public static final Set<String> keepPaths = new HashSet<>();
    public static void addKeepPath(String path) {
        keepPaths.add(path);
    }
    private Timer cleanTimer;
    private static boolean cleaning;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent == null) {
            return START_NOT_STICKY; // After kill, can't be alive.
        }
        // A missing start_flag counts as false, so a bare start intent stops the service.
        if (intent.getBooleanExtra("start_flag", false)) {
            scheduleClean();
           cleaning = true;
        } else {
            stopCleaning();
            cleaning = false;
        }
        return START_REDELIVER_INTENT; // Will redeliver the intent on killing.
    }

    /**
     * Schedules the cache cleaning to run after 60 seconds.
     */
    private void scheduleClean() {
        // Cancelling the previous timer restarts the delay, so starts at t=0 s and t=10 s give a
        // single clean at t=70 s.
        if (cleanTimer != null) {
            cleanTimer.cancel();
        }
        // The timer thread is a daemon, so it does not keep the process alive on its own.
        cleanTimer = new Timer("clean_cache_timer", true);
        cleanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cleaning = false;
                boolean succ = false;
                try {
                    succ = CacheUtils.cleanCache(getApplicationContext(), keepPaths);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }finally {
                    // Reported even when cleanCache throws, in which case succ is still false.
                    EventReporter.report(CacheCleanService.this, new ArticleEvents.CacheClean("Custom Service",
                            "Clean End", succ));
                }
            }
        }, 60 * 1000);
    }

    private void stopCleaning() {
        if (cleanTimer != null) {
            cleanTimer.cancel();
            cleanTimer = null;
        }
        stopSelf();
    }
}
