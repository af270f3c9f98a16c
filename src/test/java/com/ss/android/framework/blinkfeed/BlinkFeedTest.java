package com.ss.android.framework.blinkfeed;

import static com.ss.android.article.pagenewark.AppSteps.openTab;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.htc.blinkfeed.data.FilterType;
import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.plugin.IBlinkFeedProvider;
import com.htc.blinkfeed.plugin.NRBlinkFeedUtils;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSourceListActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import backend.BackendServer;

/**
 * A person follows two sources on the Follow tab; a BlinkFeed host, calling the app's
 * provider from its own thread as it does, lists them as filters and gets each one's timeline of
 * that source's stories alone, each naming its source; once it has asked, an unfollow is told to
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlinkFeedTest {
    static final String SPORTS_STORY = "Harbour side lifts the cup";

    /** The server's data, in place before the app is created. */
    @BeforeClass
    public static void serverData() throws Exception {
        BackendServer server = BackendServer.start();
        synchronized (server.state) {
            // a story of the second source (the seed's stories are City Desk's, Photo Desk's and Video Desk's)
            JsonObject story = server.state.article("6100000000000000002").deepCopy();
            story.addProperty("group_id", 6100000000000000010L);
            story.addProperty("item_id", 6100000000000000010L);
            story.addProperty("title", SPORTS_STORY);
            story.addProperty("source", "Harbour Sports");
            server.state.array("articles").add(story);
        }
    }

    @Test
    public void hostGetsEachFollowedSourcesOwnTimeline() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        openTab(main, 1);
        View root = main.getWindow().getDecorView();
        waitFor("the Follow tab's sources", () -> shownText(root, "City Desk") != null);
        AppSteps.picture(main, "follow-tab");
        IBlinkFeedProvider app = (IBlinkFeedProvider) RuntimeEnvironment.getApplication();
        assertEquals("a source not followed has none", List.of(), titles(app, "1002"));
        follow(root, "City Desk", 1002, R.id.subscribe_source_follow_status);
        tap(shownText(root, "Sports"));
        SubscribeSourceListActivity sports = AppSteps.next(main, SubscribeSourceListActivity.class);
        View sportsRoot = sports.getWindow().getDecorView();
        waitFor("the category's sources", () -> shownText(sportsRoot, "Harbour Sports") != null);
        AppSteps.picture(sports, "follow-sports");
        follow(sportsRoot, "Harbour Sports", 1003, R.id.follow_btn);

        List<String> labels = new ArrayList<>();
        for (FilterType filter : onHostThread(() -> app.filterProvider().listFilters(app.account()))) {
            labels.add(filter.getLabel() + " " + filter.getId());
        }
        assertEquals(2, labels.size());
        assertTrue(labels.toString(), labels.contains("City Desk 1002") && labels.contains("Harbour Sports 1003"));

        List<String> cityDesk = new ArrayList<>();
        for (Story story : timeline(app, "1002").getStories()) {
            cityDesk.add(story.getTitle());
            assertEquals("the story names its source", "City Desk", story.getPublisher().getName());
            assertEquals("and shows its icon", "https://i.apphost.example/media/avatar.png", story.getIcon());
        }
        assertTrue(cityDesk.toString(), cityDesk.contains("City council opens the new riverside park"));
        assertTrue("only City Desk's stories", !cityDesk.contains(SPORTS_STORY));
        assertEquals("only Harbour Sports' stories", List.of(SPORTS_STORY), titles(app, "1003"));
        assertEquals("an unknown source has none", List.of(), titles(app, "4711"));

        // the host hears of a later change of the followed sources
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        tap(button(sportsRoot, "Harbour Sports", R.id.follow_btn));
        waitFor("the host told of the change", () -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (NRBlinkFeedUtils.ACTION_SUBSCRIPTION_CHANGED.equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The follow button (flagId) in the row of the source's name. */
    private static View button(View root, String source, int flagId) {
        View row = shownText(root, source);
        while (row.findViewById(flagId) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(flagId);
    }

    /** Taps the source's follow button and waits until the app holds the follow. */
    private static void follow(View root, String source, long sourceId, int flagId) {
        tap(button(root, source, flagId));
        waitFor("the follow of " + source,
                () -> SubscribeManager.getInstance().getSubscribedSources().containsKey(sourceId));
    }

    /** The host's timeline for one filter (a source id), newest page. */
    private static Timeline timeline(IBlinkFeedProvider app, String filter) throws Exception {
        return onHostThread(() -> (Timeline) app.timelineProvider().getTimeline(app.account(), filter, 0L));
    }

    /** The titles of the host's timeline for one filter. */
    private static List<String> titles(IBlinkFeedProvider app, String filter) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Story story : timeline(app, filter).getStories()) {
            titles.add(story.getTitle());
        }
        return titles;
    }

    /** Runs a provider call on a thread of its own, as the host's binder calls arrive. */
    private static <T> T onHostThread(Callable<T> call) throws Exception {
        ExecutorService host = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = host.submit(call);
            waitFor("the provider's answer", result::isDone);
            return result.get();
        } finally {
            host.shutdown();
        }
    }
}
