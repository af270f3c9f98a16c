package com.jalnelin;

import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnelin.account.SyncAdapterUtils;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.notify.PushShownTest;
import com.ss.android.article.pagenewark.AppSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

/**
 * The background work of a started app. Its deferred start-up adds the sync account (of
 * the type that the app's authenticator declares), schedules the cache-clean jobs (run when the
 * host's job scheduler runs them) and the 4-hourly alarm, whose service, started by the host when
 * the alarm fires, sends the app-active event; AppLog posts the events to the log host, where the
 * server keeps them. The background jobs' clock is the host's (instrumented), so
 * that hours can pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.jalnelin"})
public class BackgroundWorkTest {
    @Test
    public void cacheCleanJobsRunAlarmSendsActiveEventAndAppLogReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BottomTabMainActivity main = AppSteps.start();
        // the deferred start-up runs 7 s after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor("the alarm", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(Duration.ofHours(4).toMillis(), alarm.getIntervalMs());

        // the sync account, whose type Android takes only from an authenticator that the app declares
        waitFor("the sync account", () -> AccountManager.get(app).getAccountsByType(SyncAdapterUtils.ACCOUNT_TYPE).length == 1);
        ResolveInfo authenticator = app.getPackageManager().resolveService(
                new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        XmlResourceParser declared = authenticator.serviceInfo.loadXmlMetaData(app.getPackageManager(),
                AccountManager.AUTHENTICATOR_META_DATA_NAME);
        while (declared.getEventType() != XmlResourceParser.START_TAG) {
            declared.next();
        }
        assertEquals(SyncAdapterUtils.ACCOUNT_TYPE, declared.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        AppSteps.leave(main);
        waitForEvent("app_current_active", "from_app_launch");

        // 12 hours later the alarm fires: the host starts its service, which sends the active event
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofHours(12));
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && (started.getComponent() == null
                || !AlarmJobService.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the alarm starts its service", started);
        Robolectric.buildService(AlarmJobService.class, started).create().startCommand(0, 1);

        // the person comes back: the cache-clean jobs are scheduled
        AppSteps.comeBack(main);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor("the cache-clean jobs", () -> scheduler.getPendingJob(4) != null && scheduler.getPendingJob(5) != null);

        // the host runs the cache-clean job while the app is in front
        File cached = new File(app.getCacheDir(), "hashedimages/old-image.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        assertTrue(Robolectric.setupService(JobSchedulerService.class).onStartJob(PushShownTest.jobParameters(4)));
        waitFor("the cache cleaned", () -> !cached.exists());

        AppSteps.leave(main);
        waitForEvent("app_current_active", "from_alarm_manager");
        // the return to the front was reported when the person came back, after the alarm's event
        assertTrue("the return to the front is reported on coming back",
                keptAt("enter_launch", null) > keptAt("app_current_active", "from_alarm_manager"));
    }

    /** The place of the first AppLog event that the server keeps of the tag (and, if given, of the source), or -1. */
    private static int keptAt(String tag, String source) {
        BackendServer server = BackendServer.get();
        synchronized (server.state) {
            JsonObject notify = server.state.object("notify");
            JsonArray kept = notify.has("app_log") ? notify.getAsJsonArray("app_log") : new JsonArray();
            for (int i = 0; i < kept.size(); i++) {
                String text = kept.get(i).toString();
                if (text.contains(tag) && (source == null || text.contains(source))) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** Waits until the server keeps an AppLog event of the tag (and, if given, of the source). */
    public static void waitForEvent(String tag, String source) {
        waitFor("the log server's " + tag + " event" + (source == null ? "" : " from " + source),
                () -> keptAt(tag, source) >= 0);
    }
}
