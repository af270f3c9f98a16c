package com.ss.android.application.article.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 6: the stream's tip after a refresh, and the periodic tip asked of the server. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTipTest {
    private final List<JsonObject> added = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @After
    public void dropAdded() {
        for (JsonObject a : added) {
            BackendServer.get().state.array("articles").remove(a);
        }
    }

    private void addVideo(long id, long behotTime) {
        JsonObject a = BackendServer.get().state.article("6100000000000000202").deepCopy();
        a.addProperty("group_id", id);
        a.addProperty("item_id", id);
        a.addProperty("behot_time", behotTime);
        BackendServer.get().state.array("articles").add(a);
        added.add(a);
    }

    @Test
    public void refreshShowsTheStreamsTipAndThePeriodicTipAsksTheServer() throws Exception {
        BottomTabMainActivity main = FeedTestSupport.startMain();
        FeedTestSupport.waitFor("the feed's items", () -> {
            ArticleFeedFragment feed = FeedTestSupport.currentFeed(main);
            return feed != null && !feed.mItems.isEmpty();
        });
        ArticleFeedFragment feed = FeedTestSupport.currentFeed(main);

        addVideo(6100000000000091001L, 1765800200L);
        feed.refreshList();
        FeedTestSupport.waitFor("the stream's tip", () -> FeedTestSupport.texts(feed.getView()).contains("1 new stories"));

        // later, two more items reach the server; the periodic check asks how much is new
        addVideo(6100000000000091002L, 1765800300L);
        addVideo(6100000000000091003L, 1765800400L);
        // ten minutes pass: the tip check is due (the app counts it by the wall clock)
        AppCore.getInstance().getRefreshTipInfo("13", false, false, "Video").checkTime -= 601000L;
        int before = BackendServer.get().calls("GET", "/api/584/stream/refresh_tip").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        List<BackendServer.Call> asked = BackendServer.get().await("GET", "/api/584/stream/refresh_tip", 10000);
        FeedTestSupport.waitFor("the tip check", () -> BackendServer.get().calls("GET", "/api/584/stream/refresh_tip").size() > before);
        asked = BackendServer.get().calls("GET", "/api/584/stream/refresh_tip");
        BackendServer.Call tip = asked.get(asked.size() - 1);
        assertEquals("13", tip.param("category"));
        assertEquals(1765800200.0, Double.parseDouble(tip.param("min_behot_time")), 0.001);
        FeedTestSupport.waitFor("the periodic tip", () -> FeedTestSupport.texts(feed.getView()).contains("2 new stories"));
    }
}
