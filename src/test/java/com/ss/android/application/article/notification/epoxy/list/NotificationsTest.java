package com.ss.android.application.article.notification.epoxy.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.article.notification.epoxy.detail.FollowListActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.retrofit.BaseApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ss.android.application.app.notify.PushShownTest;

import backend.BackendServer;
import backend.State;

/**
 * Job 24: a signed-in person opens Me, sees the unread count on the Notifications row, opens the
 * list of the server's notifications, reads one (the read mark reaches the server) and opens a
 * follow notification's detail, which lists the users who followed.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @Test
    public void meRowCountsUnreadListShowsServerNotificationsReadMarksReachServer() throws Exception {
        // the session that the email login opens (the login answer's Set-Cookie, in the app's
        // cookie store)
        String token = server.state.openSession("1001");
        BaseApiClient.getCookieManager().setCookie("https://i.apphost.example/",
                State.SESSION_COOKIE + "=" + token + "; Domain=.apphost.example; Path=/");

        BottomTabMainActivity main = startApp();
        View row = meRow(main, "Notifications");
        assertTrue(server.await("POST", "/api/584/notification/count", 10000).size() > 0);
        TextView badge = waitFor(main, () -> rowBadge(main.getWindow().getDecorView(), "Notifications", "3"));
        assertEquals("3", badge.getText().toString());

        clickable(row).performClick();
        Intent open = PushShownTest.nextStartedActivity(main.getApplication(), NotificationActivity.class);

        ActivityController<NotificationActivity> list = Robolectric.buildActivity(NotificationActivity.class, open).setup();
        assertTrue(server.await("POST", "/api/584/notification/list", 10000).size() > 0);
        View root = list.get().getWindow().getDecorView();
        assertEquals("Notifications", ((TextView) list.get().findViewById(R.id.title)).getText().toString());
        View liked = waitFor(list.get(), () -> findText(root, "City Desk liked your comment"));
        assertNotNull(findText(root, "City Desk replied to your comment"));
        assertNotNull(findText(root, "Harbour Photos and City Desk followed you"));
        assertTrue("another user's notification is not listed", findText(root, "Ada Reader liked") == null);

        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // what was started before the row is clicked
        }
        clickable(liked).performClick();
        idle();
        list.pause();
        waitForServer(() -> status("7001") == 2);
        assertEquals(1, status("7002"));

        // the follow notification's detail lists its users
        list.resume();
        idle();
        assertNotNull("the read row opened its link", shadowOf(list.get()).getNextStartedActivity());
        waitFor(list.get(), () -> clickable(findText(root, "Harbour Photos and City Desk followed you"))).performClick();
        Intent detail = PushShownTest.nextStartedActivity(main.getApplication(), FollowListActivity.class);
        FollowListActivity follow = Robolectric.buildActivity(FollowListActivity.class, detail).setup().get();
        assertTrue(server.await("GET", "/api/584/notification/info", 10000).size() > 0);
        View followRoot = follow.getWindow().getDecorView();
        waitFor(follow, () -> findText(followRoot, "Harbour Photos"));
        assertNotNull(findText(followRoot, "City Desk"));
    }

    private static int status(String msgId) {
        synchronized (server.state) {
            JsonObject n = State.find(server.state.object("notify").getAsJsonArray("notifications"), "msg_id", msgId);
            return n.get("status").getAsInt();
        }
    }

    public static BottomTabMainActivity startApp() throws Exception {
        return startAppController().get();
    }

    /** Launcher → splash → main screen, the main screen's controller to pause and resume it. */
    public static ActivityController<BottomTabMainActivity> startAppController() throws Exception {
        // A new process starts with the click gate open; in this JVM it may still be closed by a
        // click of an earlier test whose looper never ran the gate's reset.
        java.lang.reflect.Field gate = com.ss.android.application.app.core.DebouncedClickListener.class.getDeclaredField("canClick");
        gate.setAccessible(true);
        gate.setBoolean(null, true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<BottomTabMainActivity> main = Robolectric.buildActivity(BottomTabMainActivity.class, next).setup();
        idle();
        return main;
    }

    /** Selects the Me tab and scrolls its page, as a person does, to the row with the label. */
    public static View meRow(BottomTabMainActivity main, String label) throws Exception {
        FeedTabLayout tabs = (FeedTabLayout) main.findViewById(R.id.bottom_tab);
        tabs.getTab(tabs.getTabCount() - 1).select();
        idle();
        View page = waitFor(main, () -> findRecycler(main.getCurrentTabFragment().getView()));
        for (int i = 0; i < 20; i++) {
            layout(main);
            View found = findText(main.getCurrentTabFragment().getView(), label);
            if (found != null) {
                return found;
            }
            page.scrollBy(0, 300);
        }
        throw new AssertionError(label + " row not found");
    }

    private static View findRecycler(View v) {
        if (v instanceof android.support.v7.widget.RecyclerView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findRecycler(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView rowBadge(View root, String label, String expected) {
        View text = findText(root, label);
        if (text == null) {
            return null;
        }
        TextView badge = (TextView) ((View) text.getParent()).findViewById(R.id.badge);
        return badge != null && expected.equals(badge.getText().toString()) ? badge : null;
    }

    public static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    public static View findText(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            out.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public interface Probe<T> {
        T get() throws Exception;
    }

    public static <T> T waitFor(Activity activity, Probe<T> probe) throws Exception {
        for (int i = 0; i < 200; i++) {
            layout(activity);
            T found = probe.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in time; shown texts: " + texts(activity.getWindow().getDecorView()));
    }

    /** Runs what is due on the main thread and lays the window out on a 480x800 screen. */
    static void layout(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static void waitForServer(Probe<Boolean> probe) throws Exception {
        for (int i = 0; i < 200 && !probe.get(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(probe.get());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
