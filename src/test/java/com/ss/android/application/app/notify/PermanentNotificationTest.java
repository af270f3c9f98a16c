package com.ss.android.application.app.notify;

import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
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
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * When the server's settings enable the permanent notification, the app started from the
 * launcher shows the top article of the main stream, with how long ago it came, in an ongoing
 * notification that opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermanentNotificationTest {
    static final String TITLE = "Ferry service resumes after the storm";

    /** The server's data, in place before the app is created. */
    @BeforeClass
    public static void serverData() throws Exception {
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            server.state.object("notify").getAsJsonObject("settings").addProperty("permanent_notify_enable", 1);
            // a story of two hours ago: the newest of the main stream
            JsonObject story = server.state.article("6100000000000000004").deepCopy();
            story.addProperty("group_id", 6100000000000000009L);
            story.addProperty("item_id", 6100000000000000009L);
            story.addProperty("title", TITLE);
            story.addProperty("behot_time", System.currentTimeMillis() / 1000 - 7200);
            server.state.array("articles").add(story);
        }
    }

    @Test
    public void enabledBySettingsShowsTheTopArticleAndItsTimeOngoing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSteps.start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        waitFor("the permanent notification",
                () -> (shown[0] = shadowOf(manager).getNotification("ss_permanent_notify", 0)) != null);
        assertTrue("it stays", (shown[0].flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // the notification shade (the host, which Robolectric lacks) lays out the RemoteViews, 480 wide
        View content = shown[0].contentView.apply(app, new FrameLayout(app));
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        AppSteps.picture(content, "permanent-notification");
        assertEquals(TITLE, ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("2 hours ago", ((TextView) content.findViewById(R.id.date)).getText().toString());

        Intent open = shadowOf(shown[0].contentIntent).getSavedIntent();
        assertEquals(PermanentNotifyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6100000000000000009L, open.getLongExtra("group_id", 0));
    }
}
