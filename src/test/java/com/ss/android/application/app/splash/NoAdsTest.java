package com.ss.android.application.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.FeedTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import java.time.Duration;
import java.util.List;

/** Job 8: the splash asks the ad server, which has no ad; the start and the feed go on without one. */
@RunWith(RobolectricTestRunner.class)
public class NoAdsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void splashAdCallIsAnsweredAndTheFeedGoesOnWithNoAd() throws Exception {
        BottomTabMainActivity main = FeedTestSupport.startMain();
        FeedTestSupport.waitFor("the feed", () -> {
            ArticleFeedFragment feed = FeedTestSupport.currentFeed(main);
            return feed != null && feed.getView() != null && FeedTestSupport.texts(feed.getView()).contains("Sunrise over the harbour");
        });
        // the feed's first frame is drawn: the splash then asks the ad server for the next start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<BackendServer.Call> asked = BackendServer.get().await("GET", "/api/ad/splash/v14/", 10000);
        assertFalse("the splash asks the ad server", asked.isEmpty());
        assertEquals("i.splash-api.example", asked.get(asked.size() - 1).host);
        for (CellRef cell : FeedTestSupport.cells(FeedTestSupport.currentFeed(main))) {
            assertNull("no ad cell", cell.adData);
        }
    }
}
