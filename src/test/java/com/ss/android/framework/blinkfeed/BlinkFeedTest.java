package com.ss.android.framework.blinkfeed;

import static com.ss.android.application.social.SocialSteps.openTab;
import static com.ss.android.application.social.SocialSteps.shownText;
import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.htc.blinkfeed.data.FilterType;
import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.plugin.IBlinkFeedProvider;
import com.htc.blinkfeed.plugin.NRBlinkFeedUtils;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import backend.BackendServer;

/**
 * Job 30: a BlinkFeed host, calling the app's provider from its own thread as it does, lists the
 * sources that the person follows as filters and gets a timeline of stories from the server's
 * followed stream; once it has asked, a follow or unfollow is told to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlinkFeedTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void hostListsFollowedSourcesAndGetsTheirStories() throws Exception {
        BottomTabMainActivity main = startMain();
        openTab(main, 1);
        View root = main.getWindow().getDecorView();
        waitFor("the Follow tab's sources", () -> shownText(root, "City Desk") != null);
        View cityDesk = shownText(root, "City Desk");
        ((View) cityDesk.getParent()).findViewById(R.id.subscribe_source_follow_status).performClick();
        waitFor("the follow", () -> !BackendServer.get().calls("POST", "/api/584/action/push").isEmpty()
                && com.ss.android.application.article.subscribe.SubscribeManager.getInstance()
                        .getSubscribedSources().containsKey(1002L));
        shadowOf(Looper.getMainLooper()).idle();

        IBlinkFeedProvider app = (IBlinkFeedProvider) RuntimeEnvironment.getApplication();
        List<FilterType> filters = onHostThread(() -> app.filterProvider().listFilters(app.account()));
        assertEquals(1, filters.size());
        assertEquals("City Desk", filters.get(0).getLabel());
        assertEquals("1002", filters.get(0).getId());

        int before = BackendServer.get().calls("GET", "/api/584/stream").size();
        Timeline timeline = onHostThread(() -> (Timeline) app.timelineProvider().getTimeline(app.account(), "1002", 0L));
        List<BackendServer.Call> calls = BackendServer.get().calls("GET", "/api/584/stream");
        assertEquals("72", calls.get(calls.size() - 1).param("category"));
        assertTrue(calls.size() > before);
        List<String> titles = new ArrayList<>();
        for (Story story : timeline.getStories()) {
            titles.add(story.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("City council opens the new riverside park"));
        assertFalse("only the followed source's stories", titles.contains("Sunrise over the harbour"));

        // the host hears of a later change of the followed sources
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        com.ss.android.application.article.subscribe.SubscribeManager.getInstance().unsubscribe(1002);
        boolean told = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= NRBlinkFeedUtils.ACTION_SUBSCRIPTION_CHANGED.equals(sent.getAction());
        }
        assertTrue("the host is told of the change", told);
    }

    /** Runs a provider call on a thread of its own, as the host's binder calls arrive. */
    private static <T> T onHostThread(Callable<T> call) throws Exception {
        ExecutorService host = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = host.submit(call);
            for (int i = 0; i < 400 && !result.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return result.get();
        } finally {
            host.shutdown();
        }
    }
}
