package com.ss.android.application.article.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.CellRef;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

/** Job 2: the first tab's feed from the server, pull to refresh and load more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleFeedTest {
    private final List<JsonObject> added = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @After
    public void dropAdded() {
        JsonArray articles = BackendServer.get().state.array("articles");
        for (JsonObject a : added) {
            articles.remove(a);
        }
    }

    /** A video item like the seed's, added to the server's articles. */
    private JsonObject addVideo(long id, long behotTime, String title) {
        JsonObject a = BackendServer.get().state.article("6100000000000000201").deepCopy();
        a.addProperty("group_id", id);
        a.addProperty("item_id", id);
        a.addProperty("behot_time", behotTime);
        a.addProperty("title", title);
        BackendServer.get().state.array("articles").add(a);
        added.add(a);
        return a;
    }

    private static boolean showsTitle(ArticleFeedFragment feed, String title) {
        for (CellRef cell : feed.mItems) {
            if (cell.article != null && title.equals(cell.article.mTitle)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstTabShowsTheServersItemsRefreshesAndLoadsMore() throws Exception {
        for (int i = 0; i < 20; i++) {
            addVideo(6100000000000090000L + i, 1765700000L - i * 60, "Older clip " + i);
        }
        BottomTabMainActivity main = FeedTestSupport.startMain();
        BackendServer.get().await("GET", "/api/584/stream", 10000);
        FeedTestSupport.waitFor("the feed's items", () -> {
            ArticleFeedFragment feed = FeedTestSupport.currentFeed(main);
            return feed != null && !feed.mItems.isEmpty();
        });
        ArticleFeedFragment feed = FeedTestSupport.currentFeed(main);
        List<String> shown = FeedTestSupport.texts(feed.mRecyclerView);
        assertTrue(shown.toString(), shown.contains("Sunrise over the harbour"));
        assertEquals("the first page holds count items", 20, feed.mItems.size());
        BackendServer.Call first = last("/api/584/stream");
        assertEquals("13", first.param("category"));
        assertNull(first.param("max_behot_time"));

        // pull to refresh: asks for items newer than the top one, and the new item comes first
        addVideo(6100000000000090100L, 1765800100L, "Breaking clip");
        feed.refreshList();
        FeedTestSupport.waitFor("the refreshed item", () -> showsTitle(feed, "Breaking clip"));
        BackendServer.Call refresh = last("/api/584/stream");
        assertEquals(1765799900.0, Double.parseDouble(refresh.param("min_behot_time")), 0.001);
        assertEquals("Breaking clip", feed.mItems.get(0).article.mTitle);

        // scrolling to the end: the next page, older than the last item
        int before = BackendServer.get().calls("GET", "/api/584/stream").size();
        feed.mRecyclerView.scrollToPosition(feed.mAdapter.getItemCount() - 1);
        feed.mRecyclerView.scrollBy(0, 400);
        FeedTestSupport.waitFor("the next page", () -> showsTitle(feed, "Older clip 19"));
        BackendServer.Call more = last("/api/584/stream");
        assertTrue(BackendServer.get().calls("GET", "/api/584/stream").size() > before);
        assertNotNull(more.param("max_behot_time"));
        // the seed's four videos and its topic's card, the 20 older clips and the breaking one
        assertFalse(showsTitle(feed, "Kite festival on the beach") && feed.mItems.size() != 26);
        assertEquals(26, feed.mItems.size());
    }

    private static BackendServer.Call last(String path) {
        List<BackendServer.Call> calls = BackendServer.get().calls("GET", path);
        return calls.get(calls.size() - 1);
    }
}
