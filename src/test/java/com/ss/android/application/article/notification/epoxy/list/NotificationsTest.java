package com.ss.android.application.article.notification.epoxy.list;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnelin.BackgroundWorkTest;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.notification.epoxy.detail.FollowListActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.State;

/**
 * Job 24: a signed-in person opens Me, sees the unread count on the Notifications row, opens the
 * list of the server's notifications, reads one (the read mark reaches the server once the list
 * is left) and opens a follow notification's detail, which lists the users who followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {
    @Test
    public void meRowCountsUnreadListShowsServerNotificationsReadMarksReachServer() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        // another tab, then Me again: the Me tab counts anew when it is chosen
        AppSteps.openTab(main, 0);
        AppSteps.openTab(main, -1);
        View me = main.getWindow().getDecorView();
        TextView label = awaitText(me, "Notifications");
        TextView badge = (TextView) ((View) label.getParent()).findViewById(R.id.badge);
        waitFor("the unread count", () -> "3".equals(String.valueOf(badge.getText())));
        assertOnScreen(badge);

        tap(meRow(main, "Notifications"));
        NotificationActivity list = next(main, NotificationActivity.class);
        View root = list.getWindow().getDecorView();
        assertEquals("Notifications", String.valueOf(assertOnScreen((TextView) list.findViewById(R.id.title)).getText()));
        TextView liked = awaitText(root, "City Desk liked your comment");
        awaitText(root, "City Desk replied to your comment");
        awaitText(root, "Harbour Photos and City Desk followed you");
        assertNull("another user's notification is not listed", shownText(root, "Ada Reader liked", true));
        AppSteps.picture(list, "notifications");

        // a read notification opens its link; the list, left, tells the server what was read
        tap(clickable(liked));
        next(list, NewDetailActivity.class);
        BackgroundWorkTest.leave(list);
        waitFor("the read mark on the server", () -> status("7001") == 2);
        assertEquals(1, status("7002"));

        // back on the list: the follow notification's detail lists its users
        BackgroundWorkTest.comeBack(list);
        tap(clickable(awaitText(root, "Harbour Photos and City Desk followed you")));
        FollowListActivity follow = next(list, FollowListActivity.class);
        awaitText(follow.getWindow().getDecorView(), "Harbour Photos");
        awaitText(follow.getWindow().getDecorView(), "City Desk");
    }

    private static int status(String msgId) {
        BackendServer server = BackendServer.get();
        synchronized (server.state) {
            JsonObject n = State.find(server.state.object("notify").getAsJsonArray("notifications"), "msg_id", msgId);
            return n.get("status").getAsInt();
        }
    }

    /** The Me tab's row of the label (the main screen is on the Me tab). */
    public static View meRow(BottomTabMainActivity main, String label) {
        return clickable(awaitText(main.getWindow().getDecorView(), label));
    }

    /** The view that takes a tap on v: v or the nearest parent with a click listener. */
    public static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
