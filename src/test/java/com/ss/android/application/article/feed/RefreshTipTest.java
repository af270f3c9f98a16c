package com.ss.android.application.article.feed;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

import java.util.List;

/**
 * The stream's tip in the feed after a refresh; the periodic check asks the server how much is
 * newer than the top item, the feed shows its tip and the Refresh tab's badge its count.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshTipTest {
    private static final String CHECK = "/api/584/stream/refresh_tip";

    /**
     * The first tip check, from now on, that counts from this top item's time (one asked before a
     * refresh may still be on its way), once the app has had its answer a moment.
     */
    private static void awaitCheckFrom(double top) {
        int before = BackendServer.get().calls("GET", CHECK).size();
        waitFor("a tip check from " + top, () -> {
            List<BackendServer.Call> calls = BackendServer.get().calls("GET", CHECK);
            for (BackendServer.Call call : calls.subList(before, calls.size())) {
                if (call.param("min_behot_time") != null && Math.abs(Double.parseDouble(call.param("min_behot_time")) - top) < 0.001) {
                    return true;
                }
            }
            return false;
        });
        long answered = System.currentTimeMillis();
        waitFor("the answer to reach the screen", () -> System.currentTimeMillis() - answered > 500);
    }

    @Test
    public void feedShowsTheTipsAndTheRefreshTabCountsNewerStories() throws Exception {
        BackendServer.start();
        // the server's settings ask for the tip check every 2 seconds (the app counts it by the wall clock)
        BackendServer.get().state.object("core").getAsJsonObject("settings").addProperty("category_tip_interval", 2);
        BottomTabMainActivity main = AppSteps.start();
        View feed = (View) main.findViewById(R.id.article_list_refresh_layout).getParent();
        awaitText(feed, "Sunrise over the harbour");
        TextView badge = ((FeedTabLayout) main.findViewById(R.id.bottom_tab)).getTab(0).getItemView().badge;

        // the first check counts from the top item: nothing newer, no badge
        BackendServer.Call first = awaitCall("GET", CHECK);
        assertEquals("13", first.param("category"));
        assertNotNull("the first check goes with the top item's time", first.param("min_behot_time"));
        assertEquals(1765799900.0, Double.parseDouble(first.param("min_behot_time")), 0.001);
        awaitCheckFrom(1765799900);
        assertFalse("no badge after the first page", badge.isShown());

        // the Refresh tab: the stream's tip in the feed
        ArticleFeedTest.addVideo(6100000000000091001L, 1765800200L, "Harbour lights");
        AppSteps.openTab(main, 0);
        assertEquals(main.findViewById(R.id.notify_view_text), awaitText(feed, "1 new stories"));
        assertFalse(badge.isShown());

        // two more items reach the server; the next check counts them from the new top item
        ArticleFeedTest.addVideo(6100000000000091002L, 1765800300L, "Evening ferry");
        ArticleFeedTest.addVideo(6100000000000091003L, 1765800400L, "Night market");
        awaitCheckFrom(1765800200);
        assertEquals(main.findViewById(R.id.refresh_tip_view), awaitText(feed, "2 new stories"));
        AppSteps.assertWhole(badge);
        assertEquals("2", badge.getText().toString());
        picture(main, "refresh-tab-badge");

        // a refresh brings them: the badge goes and stays gone at the next check
        AppSteps.openTab(main, 0);
        awaitText(feed, "Night market");
        assertFalse("no badge after the refresh", badge.isShown());
        awaitCheckFrom(1765800400);
        assertFalse("nothing newer: no badge", badge.isShown());
    }
}
