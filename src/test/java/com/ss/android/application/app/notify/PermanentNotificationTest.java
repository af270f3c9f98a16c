package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Job 26: when the server's settings enable the permanent notification, the app started from the
 * launcher shows the top article of the main stream in an ongoing notification that opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermanentNotificationTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @Test
    public void enabledBySettingsShowsTheTopArticleOngoing() throws Exception {
        JsonObject settings = server.state.object("notify").getAsJsonObject("settings");
        synchronized (server.state) {
            settings.addProperty("permanent_notify_enable", 1);
        }
        try {
            Application app = RuntimeEnvironment.getApplication();
            PushShownTest.startApp();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = null;
            for (int i = 0; i < 200 && shown == null; i++) {
                PushShownTest.idle();
                shown = shadowOf(manager).getNotification("ss_permanent_notify", 0);
                Thread.sleep(50);
            }
            assertNotNull("the permanent notification shows", shown);
            assertTrue("it stays", (shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            View content = shown.contentView.apply(app, new FrameLayout(app));
            assertEquals("City council opens the new riverside park",
                    ((TextView) content.findViewById(R.id.title)).getText().toString());
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(PermanentNotifyActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(6100000000000000001L, open.getLongExtra("group_id", 0));
        } finally {
            synchronized (server.state) {
                settings.addProperty("permanent_notify_enable", 0);
            }
        }
    }
}
