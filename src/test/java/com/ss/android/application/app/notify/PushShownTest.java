package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

import com.jalnelin.JobSchedulerService;
import com.ss.android.application.app.notify.window.NotifyPopupWindowActivity;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;

import backend.BackendServer;

/**
 * Job 25: with the server's settings enabling local pull and popups, the app schedules its local
 * pull job; when the host runs it, the pulled push shows as a notification (and, the screen being
 * off, as a popup) with its title and text, the notification opens its article, and swiping it
 * away reaches MessageHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class PushShownTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @Test
    public void pulledPushShowsAsNotificationAndPopupOpensItsArticleAndSwipeReachesMessageHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<BottomTabMainActivity> main =
                com.ss.android.application.article.notification.epoxy.list.NotificationsTest.startAppController();
        assertTrue(server.await("GET", "/api/584/service/settings", 10000).size() > 0);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo pull = null;
        for (int i = 0; i < 200 && pull == null; i++) {
            idle();
            pull = scheduler.getPendingJob(6);
            Thread.sleep(50);
        }
        assertNotNull("the local pull job is scheduled", pull);

        // the screen goes off; the host runs the job once it is due (the server's settings ask
        // for the first pull 2 s after the settings arrive)
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        Thread.sleep(pull.getMinLatencyMillis() + 200);
        JobSchedulerService service = Robolectric.setupService(JobSchedulerService.class);
        service.onStartJob(jobParameters(6));
        assertTrue(server.await("GET", "/api/584/push", 10000).size() > 0);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            idle();
            shown = shadowOf(manager).getNotification("app_notify", 5001);
            Thread.sleep(50);
        }
        assertNotNull("the push shows as a notification", shown);
        assertEquals("Storm expected along the coast this weekend",
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Coastal towns prepare for strong winds and heavy rain.",
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // the popup, the screen being off and the settings allowing popups
        Intent popup = nextStartedActivity(app, NotifyPopupWindowActivity.class);
        Robolectric.buildActivity(NotifyPopupWindowActivity.class, popup).setup();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the popup shows", dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(com.ss.android.application.article.notification.epoxy.list.NotificationsTest.findText(
                dialog.getWindow().getDecorView(), "Storm expected along the coast this weekend"));

        // tapping the notification opens its article
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        ResolveInfo handler = app.getPackageManager().resolveActivity(open, 0);
        assertNotNull("the app takes the notification's link", handler);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> router = (Class<? extends Activity>) Class.forName(handler.activityInfo.name);
        Activity routing = Robolectric.buildActivity(router, open).setup().get();
        idle();
        Intent article = shadowOf(routing).getNextStartedActivity();
        assertNotNull("the link opens the article", article);
        assertEquals(6100000000000000003L, article.getLongExtra("group_id", 0));

        // swiping it away: the host starts the delete intent's service
        shown.deleteIntent.send();
        java.util.List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent delete = started.get(started.size() - 1);
        ResolveInfo deleteHandler = app.getPackageManager().resolveService(delete, 0);
        assertNotNull("a service takes the delete intent", deleteHandler);
        assertEquals(MessageHandler.class.getName(), deleteHandler.serviceInfo.name);
        Robolectric.buildService(MessageHandler.class, delete).create().startCommand(0, 1);
        // the person leaves the app: AppLog sends what it holds, the delete among it
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        com.jalnelin.BackgroundWorkTest.waitForEvent("push_delete", "5001");
    }

    public static Intent nextStartedActivity(Application app, Class<?> of) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && of.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(of.getSimpleName() + " was not started");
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

    public static BottomTabMainActivity startApp() throws Exception {
        return com.ss.android.application.article.notification.epoxy.list.NotificationsTest.startApp();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
