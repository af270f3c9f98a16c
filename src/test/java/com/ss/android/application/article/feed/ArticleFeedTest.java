/*
 * Robolectric tests of the first tab's feed. addVideo copies seed video 6100000000000000201 with a
 * new id, time and title into the backend's articles. at asserts that a view is on screen and
 * returns its global visible rectangle. The first test seeds twenty older clips and checks the
 * first stream call. It then compares the rectangles of a video card's parts, checks that a
 * refresh asks from the top item's time, and swipes until the last clip loads. The second test
 * signs in, reloads the feed from the Refresh tab and opens a card's own page.
 */
package com.ss.android.application.article.feed;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.awaitCalls;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.NewVideoDetailActivity;
import com.ss.android.application.article.video.page.VideoDetailTest;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The first tab's feed from the server, its video cards, refresh (the Refresh tab) and load more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleFeedTest {
    /** A video item like the seed's, added to the server's articles. */
    static void addVideo(long id, long behotTime, String title) {
        // The copy and the add both happen under the lock on the backend's state object, so any
        // other code locking that object never sees half the work.
        synchronized (BackendServer.get().state) {
            JsonObject a = BackendServer.get().state.article("6100000000000000201").deepCopy();
            a.addProperty("group_id", id);
            a.addProperty("item_id", id);
            a.addProperty("behot_time", behotTime);
            a.addProperty("publish_time", behotTime);
            a.addProperty("title", title);
            BackendServer.get().state.array("articles").add(a);
        }
    }

    private static Rect at(View view) {
        Rect rect = new Rect();
        assertOnScreen(view).getGlobalVisibleRect(rect);
        return rect;
    }

    @Test
    public void firstTabShowsVideoCardsRefreshesAndLoadsMore() throws Exception {
        BackendServer.start();
        for (int i = 0; i < 20; i++) {
            // The twenty clips get ids 6100000000000090000 to ...019, with times falling by 60
            // each: clip 0 is at 1765700000 and clip 19 at 1765700000 - 19*60 = 1765698860. Clip
            // 19 therefore sorts last.
            addVideo(6100000000000090000L + i, 1765700000L - i * 60, "Older clip " + i);
        }
        BottomTabMainActivity main = AppSteps.start();
        View screen = main.getWindow().getDecorView();
        awaitText(screen, "Sunrise over the harbour");
        BackendServer.Call first = awaitCall("GET", "/api/584/stream");
        // The first page asks for category 13 with no max_behot_time, since there is no earlier
        // page to continue from.
        assertEquals("13", first.param("category"));
        assertNull(first.param("max_behot_time"));

        // a video card reads picture (play button and duration on it, the title at its foot), then its info line
        RecyclerView list = (RecyclerView) main.findViewById(R.id.article_list);
        // findViewById on the list returns the first match in its tree, so all five rectangles
        // come from the same first video card.
        Rect cover = at(list.findViewById(R.id.large_image));
        Rect play = at(list.findViewById(R.id.video_cover_play_icon));
        Rect duration = at(list.findViewById(R.id.video_cover_time_txt));
        Rect title = at(list.findViewById(R.id.video_cover_title));
        Rect info = at(list.findViewById(R.id.video_info_content_layout));
        assertTrue("play, duration and title on the picture", cover.contains(play) && cover.contains(duration)
                && cover.contains(title));
        // Edges are compared with <= so that parts touching each other still pass.
        assertTrue("the title under the play button and the duration", play.bottom <= title.top && duration.bottom <= title.top);
        assertTrue("the info line under the picture", info.top >= cover.bottom);
        assertNotNull(shownText(list, "Video Desk"));
        picture(main, "feed-video-cards");

        // the Refresh tab asks for items newer than the top one, and the new item comes first
        addVideo(6100000000000090100L, 1765800100L, "Breaking clip");
        AppSteps.openTab(main, 0);
        awaitText(list, "Breaking clip");
        BackendServer.Call refresh = awaitCall("GET", "/api/584/stream");
        // The refresh sends the old top item's time, 1765799900, not the new clip's time, because
        // the new clip is not yet in the list.
        assertEquals(1765799900.0, Double.parseDouble(refresh.param("min_behot_time")), 0.001);

        // swiping up to the end asks for the next page, older than the last item
        waitFor("the next page", () -> {
            AppSteps.swipeUp(list);
            return shownText(list, "Older clip 19") != null;
        });
        // The latest stream call must carry max_behot_time, which marks it as a next-page request.
        assertNotNull(awaitCall("GET", "/api/584/stream").param("max_behot_time"));
    }

    @Test
    public void afterSignInATappedCardOpensItsOwnPage() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        awaitText(main.findViewById(R.id.article_list), "Sunrise over the harbour");
        AppSteps.signIn(main);
        // The count is taken after sign-in, so the wait below needs a stream call that comes after
        // it.
        int streams = BackendServer.get().calls("GET", "/api/584/stream").size();
        // back on the Video tab, the feed loads anew for the signed-in reader
        AppSteps.openTab(main, 0);
        awaitCalls("GET", "/api/584/stream", streams + 1);
        View[] card = new View[1];
        // The card is chosen by its article's title, so its position in the reloaded list does not
        // matter.
        waitFor("a video card", () -> (card[0] = VideoDetailTest.card(main,
                cell -> cell.article != null && "Street band plays the old town".equals(cell.article.mTitle))) != null);
        picture(main, "feed-after-sign-in");
        // The tap goes to the card's author_layout, and the next activity must be a
        // NewVideoDetailActivity that shows the same title.
        AppSteps.tap(card[0].findViewById(R.id.author_layout));
        NewVideoDetailActivity detail = AppSteps.next(main, NewVideoDetailActivity.class);
        awaitText(detail.getWindow().getDecorView(), "Street band plays the old town");
        picture(detail, "feed-card-after-sign-in");
    }
}
