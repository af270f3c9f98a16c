package com.jalnelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.notify.PushShownTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

/**
 * Job 29: the background work of a started app. Its deferred start-up schedules the cache-clean
 * jobs (run when the host's job scheduler runs them) and the 4-hourly alarm, whose service, started
 * by the host when the alarm fires, sends the app-active event; AppLog posts the events to the log
 * host, where the server keeps them. The background jobs' clock is the host's (instrumented), so
 * that hours can pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.jalnelin"})
public class BackgroundWorkTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @Test
    public void cacheCleanJobsRunAlarmSendsActiveEventAndAppLogReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        PushShownTest.idle();
        ActivityController<BottomTabMainActivity> main = Robolectric.buildActivity(BottomTabMainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        // the deferred start-up runs 7 s after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (int i = 0; i < 100 && alarm == null; i++) {
            Thread.sleep(50);
            PushShownTest.idle();
            alarm = alarms.peekNextScheduledAlarm();
        }
        assertNotNull("the alarm is set", alarm);
        assertEquals(Duration.ofHours(4).toMillis(), alarm.getIntervalMs());

        // the person leaves the app: AppLog sends what it holds
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
        main.restart().start().resume();
        PushShownTest.idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (int i = 0; i < 100 && scheduler.getPendingJob(5) == null; i++) {
            Thread.sleep(50);
            PushShownTest.idle();
        }
        assertNotNull("the cache-clean job is scheduled", scheduler.getPendingJob(4));
        assertNotNull("the idle cache-clean job is scheduled", scheduler.getPendingJob(5));

        // the host runs the cache-clean job while the app is in front
        File cached = new File(app.getCacheDir(), "hashedimages/old-image.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        JobSchedulerService jobs = Robolectric.setupService(JobSchedulerService.class);
        assertTrue(jobs.onStartJob(PushShownTest.jobParameters(4)));
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the cache is cleaned", !cached.exists());

        // the person leaves again: AppLog sends the alarm's event
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForEvent("app_current_active", "from_alarm_manager");
    }

    /** Waits until the server keeps an AppLog event of the tag (and, if given, of the source). */
    private static JsonObject waitForEvent(String tag, String source) throws Exception {
        for (int i = 0; i < 200; i++) {
            PushShownTest.idle();
            synchronized (server.state) {
                JsonArray kept = server.state.object("notify").has("app_log")
                        ? server.state.object("notify").getAsJsonArray("app_log") : new JsonArray();
                for (JsonElement e : kept) {
                    JsonObject event = e.getAsJsonObject();
                    String text = event.toString();
                    if (text.contains(tag) && (source == null || text.contains(source))) {
                        return event;
                    }
                }
            }
            Thread.sleep(50);
        }
        synchronized (server.state) {
            System.out.println("kept events: " + server.state.object("notify").get("app_log"));
        }
        throw new AssertionError("the server keeps no " + tag + " event" + (source == null ? "" : " from " + source));
    }
}
