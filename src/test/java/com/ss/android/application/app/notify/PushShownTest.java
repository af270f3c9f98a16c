package com.ss.android.application.app.notify;

import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.jalnelin.BackgroundWorkTest;
import com.jalnelin.JobSchedulerService;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.notify.window.NotifyPopupWindowActivity;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.article.pagenewark.AppSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * With the server's settings enabling local pull and popups, the app schedules its local
 * pull job; when the host runs it, once its time has come, the pulled push shows as a notification
 * (and, the screen being off, as a popup) with its title and text, the notification opens its
 * article, and swiping it away reaches MessageHandler, whose event reaches the log server. The
 * background jobs' clock is the host's (instrumented), so that the pull's hour can pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.jalnelin"})
public class PushShownTest {
    static final String TITLE = "Storm expected along the coast this weekend";

    /** The server's data, in place before the app is created. */
    @BeforeClass
    public static void serverData() throws Exception {
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // the lock screen off (the lock-screen host's setting): while it is on, the app leaves
            // popups to it
            server.state.object("notify").getAsJsonObject("lockscreen").addProperty("enabled", false);
        }
    }

    @Test
    public void pulledPushShowsAsNotificationAndPopupOpensItsArticleAndSwipeReachesTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BottomTabMainActivity main = AppSteps.start();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor("the local pull job", () -> scheduler.getPendingJob(6) != null);
        JobInfo pull = scheduler.getPendingJob(6);

        // the screen goes off; the host runs the job once it is due
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pull.getMinLatencyMillis()));
        Robolectric.setupService(JobSchedulerService.class).onStartJob(jobParameters(6));
        AppSteps.awaitCall("GET", "/api/584/push");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        waitFor("the notification", () -> (shown[0] = shadowOf(manager).getNotification("app_notify", 5001)) != null);
        assertEquals(TITLE, String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Coastal towns prepare for strong winds and heavy rain.",
                String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TEXT)));

        // the popup, the screen being off and the settings allowing popups
        next(main, NotifyPopupWindowActivity.class);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull("the popup shows", popup);
        awaitText(popup.getWindow().getDecorView(), TITLE);
        AppSteps.picture(popup.getWindow().getDecorView(), "push-popup");

        // tapping the notification: the app takes its link and opens the article
        Intent open = shadowOf(shown[0].contentIntent).getSavedIntent();
        ResolveInfo router = app.getPackageManager().resolveActivity(open, 0);
        assertNotNull("the app takes the notification's link", router);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> routerClass = (Class<? extends Activity>) Class.forName(router.activityInfo.name);
        Activity routing = Robolectric.buildActivity(routerClass, open).setup().get();
        BottomTabMainActivity opened = next(routing, BottomTabMainActivity.class);
        NewDetailActivity detail = next(opened, NewDetailActivity.class);
        waitFor("the article", () -> detail.getCurrentArticle() != null);
        assertEquals(6100000000000000003L, detail.getCurrentArticle().mGroupId);

        // swiping it away: the host starts the delete intent's service
        shown[0].deleteIntent.send();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent delete = started.get(started.size() - 1);
        assertEquals(MessageHandler.class.getName(), app.getPackageManager().resolveService(delete, 0).serviceInfo.name);
        Robolectric.buildService(MessageHandler.class, delete).create().startCommand(0, 1);
        AppSteps.leave(main);
        BackgroundWorkTest.waitForEvent("push_delete", "5001");
    }

    /** The parameters that the host's job scheduler hands to a job it runs. */
    public static JobParameters jobParameters(int jobId) throws Exception {
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length < 4) {
                continue;
            }
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    args[i] = idSet ? 0 : jobId;
                    idSet = true;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == long.class) {
                    args[i] = 0L;
                }
            }
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        throw new AssertionError("no JobParameters constructor");
    }
}
