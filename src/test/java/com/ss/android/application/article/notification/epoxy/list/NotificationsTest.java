package com.ss.android.application.article.notification.epoxy.list;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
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
 * A signed-in person on the first tab sees a tip above Me tell of an unread reply, opens
 * Me, sees the unread count on the Notifications row, opens the list of the server's
 * notifications, each row's text beside its icon, reads one (the read mark reaches the server once
 * the list is left), opens a follow notification's detail, which lists the users who followed, and
 * leaves the list by its back control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {
    @Test
    public void meRowCountsUnreadListShowsServerNotificationsReadMarksReachServer() throws Exception {
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // no badge interval: the Me tab asks the count each time, as it would 15 minutes on
            server.state.object("core").getAsJsonObject("settings").addProperty("update_badge_interval", 0);
        }
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        // the first tab, then a turn of the phone: the restored Me tab asks the count, and a tip
        // above Me tells of the unread reply
        AppSteps.openTab(main, 0);
        BottomTabMainActivity before = main;
        before.recreate();
        waitFor("the main screen anew", () -> BottomTabMainActivity.activeInstance != null && BottomTabMainActivity.activeInstance != before);
        main = (BottomTabMainActivity) BottomTabMainActivity.activeInstance;
        View turned = main.getWindow().getDecorView();
        waitFor("the tip", () -> shownText(turned, "1") != null);
        Rect tip = new Rect();
        Rect meTab = new Rect();
        assertOnScreen((View) shownText(turned, "1").getParent()).getGlobalVisibleRect(tip);
        FeedTabLayout tabs = (FeedTabLayout) main.findViewById(R.id.bottom_tab);
        tabs.getTab(tabs.getTabCount() - 1).getItemView().getGlobalVisibleRect(meTab);
        assertTrue("the tip above Me", tip.bottom <= meTab.top && tip.centerX() > meTab.left && tip.centerX() < meTab.right);
        AppSteps.picture(main, "me-tip");
        // Me again: the Me tab counts anew when it is chosen
        AppSteps.openTab(main, -1);
        View me = main.getWindow().getDecorView();
        TextView label = awaitText(me, "Notifications");
        TextView badge = (TextView) ((View) label.getParent()).findViewById(R.id.badge);
        waitFor("the unread count", () -> "3".equals(String.valueOf(badge.getText())));
        assertOnScreen(badge);

        tap(label);
        NotificationActivity list = next(main, NotificationActivity.class);
        View root = list.getWindow().getDecorView();
        assertEquals("Notifications", String.valueOf(assertOnScreen((TextView) list.findViewById(R.id.title)).getText()));
        assertOnScreen(list.findViewById(R.id.back));
        TextView liked = awaitText(root, "City Desk liked your comment");
        // a row reads on one line: the text beside its icon, the time under the text
        View icon = assertOnScreen(((View) liked.getParent()).findViewById(R.id.notification_icon));
        View time = assertOnScreen(((View) liked.getParent()).findViewById(R.id.notification_time));
        assertTrue("the text beside its icon", liked.getLeft() >= icon.getRight() && liked.getTop() < icon.getBottom());
        assertTrue("the time under the text", time.getLeft() == liked.getLeft() && time.getTop() >= liked.getBottom());
        awaitText(root, "City Desk replied to your comment");
        awaitText(root, "Harbour Photos and City Desk followed you");
        assertNull("another user's notification is not listed", shownText(root, "Ada Reader liked", true));
        AppSteps.picture(list, "notifications");

        // a read notification opens its link; the list, left, tells the server what was read
        tap(liked);
        next(list, NewDetailActivity.class);
        AppSteps.leave(list);
        waitFor("the read mark on the server", () -> status("7001") == 2);
        assertEquals(1, status("7002"));

        // back on the list: the follow notification's detail lists its users
        AppSteps.comeBack(list);
        tap(awaitText(root, "Harbour Photos and City Desk followed you"));
        FollowListActivity follow = next(list, FollowListActivity.class);
        TextView harbour = awaitText(follow.getWindow().getDecorView(), "Harbour Photos");
        TextView cityDesk = awaitText(follow.getWindow().getDecorView(), "City Desk");
        // Follow in a row follows that user on the server; the other row stays as it was
        TextView harbourFollow = ((View) harbour.getParent()).findViewById(R.id.follow_btn);
        tap(harbourFollow);
        waitFor("the follow on the server", () -> followed("1101"));
        waitFor("the row turned", () -> "Following".equals(harbourFollow.getText().toString()));
        assertEquals("Follow", ((TextView) ((View) cityDesk.getParent()).findViewById(R.id.follow_btn)).getText().toString());
        assertTrue("nobody else followed", !followed("1002") && !followed("0"));
        AppSteps.picture(follow, "follow-list");

        // back from the detail, then the list's own back control leaves the list
        AppSteps.back(follow);
        tap(list.findViewById(R.id.back));
        assertTrue("the list closes", list.isFinishing());
    }

    private static boolean followed(String id) {
        BackendServer server = BackendServer.get();
        synchronized (server.state) {
            for (JsonElement e : server.state.array("actions")) {
                JsonObject a = e.getAsJsonObject();
                if (a.has("id") && id.equals(a.get("id").getAsString()) && new JsonPrimitive("subscribe").equals(a.get("action_type"))) {
                    return true;
                }
            }
            return false;
        }
    }

    private static int status(String msgId) {
        BackendServer server = BackendServer.get();
        synchronized (server.state) {
            JsonObject n = State.find(server.state.object("notify").getAsJsonArray("notifications"), "msg_id", msgId);
            return n.get("status").getAsInt();
        }
    }
}
