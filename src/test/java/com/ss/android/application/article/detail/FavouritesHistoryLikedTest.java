/*
 * Drives the app under Robolectric against the test backend to check that liked, saved and opened
 * stories reach the Me tab's lists and leave them when deleted. The helpers build on each other:
 * save goes through the detail page's action dialog and waits until the server's "actions" state
 * records a favourite; openRow scrolls a Me-tab row wholly into view and returns the activity its
 * tap starts; card waits for a title in a screen's article_list and climbs to the list's direct
 * child; delete uses card both before and after switching on edit mode. Each test starts the app
 * and signs in first, and the @After step idles the main looper between tests.
 */
package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.adapter.DetailPagerAdapter;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.history.HistoryActivity;
import com.ss.android.application.article.liked.LikedActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * Favourites, history and liked: a signed-in reader likes a story and saves two from the
 * action dialog; the Me tab's Saved stories, Liked and History rows then list them from the
 * server; Saved stories pages on; in edit mode a ticked story leaves Saved stories and History, on
 * the server too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesHistoryLikedTest {
    /** The Me tab's row that reads the text, brought onto the screen and tapped; the screen it opens. */
    static <T extends Activity> T openRow(BottomTabMainActivity main, int text, Class<T> screen) {
        AppSteps.openTab(main, -1);
        View row = AppSteps.shownText(main.getCurrentTabFragment().getView(), main.getString(text));
        assertNotNull("the Me tab has " + main.getString(text), row);
        // The matched view is the row's text; the climb stops at the first ancestor that takes
        // clicks, so the tap below reaches the row's own handler.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        // Finds the nearest scrolling ancestor of any of the three kinds, so the wait below has
        // something to swipe; each poll that finds the row not wholly shown swipes once more.
        View scroller = row;
        while (!(scroller instanceof ScrollView || scroller instanceof NestedScrollView || scroller instanceof RecyclerView)) {
            scroller = (View) scroller.getParent();
        }
        // Lambdas capture only effectively final locals, and row and scroller are reassigned by
        // the loops above, so they are copied first.
        View shown = row;
        View scrolling = scroller;
        AppSteps.waitFor(main.getString(text) + " whole on screen", () -> {
            if (AppSteps.showsWhole(shown)) {
                return true;
            }
            AppSteps.swipeUp(scrolling);
            return false;
        });
        AppSteps.tap(row);
        // The class passed in fixes T, so callers get, for example, a FavoriteActivity without a
        // cast.
        return AppSteps.next(main, screen);
    }

    /** The card of the screen's list that shows the title, once the list shows it. */
    static View card(Activity screen, String title) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.article_list);
        // A one-element array lets the lambda store the view it found. The climb below turns that
        // text view into the list's direct child, which is the whole card.
        View[] card = new View[1];
        AppSteps.waitFor(title + " in the list", () -> (card[0] = AppSteps.shownText(list, title)) != null);
        while (card[0].getParent() != list) {
            card[0] = (View) card[0].getParent();
        }
        return card[0];
    }

    /** Saves the story from the page's action dialog and leaves the page. */
    static String save(NewDetailActivity detail) {
        // The title is read before Back leaves the page, because callers need it to find the card
        // later.
        String title = detail.getCurrentArticle().mTitle;
        ShareAndReportTest.tapCell(ShareAndReportTest.openActions(detail), detail.getString(R.string.action_forall_save));
        // The quotes are part of the match, so an "unfavorite" action does not satisfy this wait.
        AppSteps.waitFor("the favourite", () -> AppSteps.serverHolds("actions", "\"favorite\""));
        AppSteps.back(detail);
        return title;
    }

    /** Time passes after each test, so the app's click gate, which a tap shuts for a moment, opens again. */
    @After
    public void aMomentLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void likedAndSavedStoriesAreListedInSavedStoriesLikedAndHistory() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        NewDetailActivity first = ArticleDetailTest.openCard(main, 1);
        // the pager builds the next page to the side, which nobody opens
        ViewPager pager = (ViewPager) first.findViewById(R.id.article_detail_viewpager);
        // More than one pager child means the neighbouring page has been built. Its title is kept
        // so the test can show that History lists only pages that were actually opened.
        AppSteps.waitFor("the next page to the side", () -> pager.getChildCount() > 1);
        String unopened = ((DetailPagerAdapter) pager.getAdapter()).getArticleAt(1).mTitle;
        // The toolbar's third child is tapped, and the wait then checks that the server recorded a
        // digg. After save, this story is therefore both liked and saved, while the second one is
        // only saved.
        AppSteps.tap(((ViewGroup) first.findViewById(R.id.tool_bar)).getChildAt(2));
        AppSteps.waitFor("the digg", () -> AppSteps.serverHolds("actions", "\"digg\""));
        String liked = save(first);
        String second = save(ArticleDetailTest.openCard(main, 2));

        FavoriteActivity saved = openRow(main, R.string.bottom_tab_me_saved_stories, FavoriteActivity.class);
        View top = card(saved, second);
        SSImageView picture = AppSteps.find(top, SSImageView.class);
        // The picture loads after the card appears, so the wait keeps the screenshot and the
        // assertions below from seeing an empty image.
        AppSteps.waitFor("the card's picture", () -> picture.getDrawable() != null);
        AppSteps.picture(saved, "saved-stories");
        // The 400 px limit is checked against the card's laid-out height on the test screen.
        assertTrue("a card of a normal height", assertOnScreen(top).getHeight() < 400);
        assertOnScreen(picture);
        assertOnScreen(card(saved, liked));
        AppSteps.back(saved);
        assertOnScreen(card(openRow(main, R.string.bottom_tab_me_liked, LikedActivity.class), liked));
        HistoryActivity history = openRow(main, R.string.bottom_tab_me_history, HistoryActivity.class);
        card(history, liked);
        card(history, second);
        RecyclerView historyList = (RecyclerView) history.findViewById(R.id.article_list);
        // Once no layout is pending, the list has laid out its loaded rows, so the footer's
        // visibility reflects the finished load.
        AppSteps.waitFor("the list", () -> !historyList.isLayoutRequested());
        assertFalse("the footer's loading indicator is gone once the list arrived", historyList.findViewById(R.id.ss_loading).isShown());
        AppSteps.picture(history, "history");
        assertNull("nor the page built to the side", AppSteps.shownText(history.getWindow().getDecorView(), unopened));
    }

    @Test
    public void savedStoriesLoadTheirNextPageAtTheEnd() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        // the reader has saved 24 stories on the server
        BackendServer server = BackendServer.get();
        // The state is changed while holding its monitor, so no code synchronized on it reads the
        // list half built.
        synchronized (server.state) {
            for (int i = 0; i < 24; i++) {
                // Each copy of a seed article gets ids 6100000000000070000 to 6100000000000070023
                // and titles "Saved story 0" to "Saved story 23".
                JsonObject story = server.state.article("6100000000000000005").deepCopy();
                long id = 6100000000000070000L + i;
                story.addProperty("group_id", id);
                story.addProperty("item_id", id);
                story.addProperty("title", "Saved story " + i);
                server.state.array("articles").add(story);
                JsonObject save = new JsonObject();
                // Saves are 60 s apart: story 0 at 1765000000 and story 23 at 1765001380, so story
                // 23 is the newest.
                save.addProperty("time", 1765000000L + i * 60);
                save.addProperty("action_type", "favorite");
                save.addProperty("group_id", id);
                save.addProperty("item_id", id);
                save.addProperty("actor", "user:1001");
                server.state.array("actions").add(save);
            }
        }
        FavoriteActivity saved = openRow(main, R.string.bottom_tab_me_saved_stories, FavoriteActivity.class);
        assertOnScreen(card(saved, "Saved story 23"));
        RecyclerView list = (RecyclerView) saved.findViewById(R.id.article_list);
        // Story 0, the oldest, is reached only by swiping to the end of the list; each poll swipes
        // once.
        AppSteps.waitFor("the end of the list", () -> {
            AppSteps.swipeUp(list);
            return AppSteps.shownText(list, "Saved story 0") != null;
        });
        // The last favorites request must carry max_repin_time, which shows it asked for a page
        // after the first.
        List<BackendServer.Call> pages = server.calls("GET", "/api/584/favorites");
        assertNotNull("the next page starts after the first", pages.get(pages.size() - 1).param("max_repin_time"));
    }

    /** Once the list shows the story: Edit, a tap on the story's card, then delete. */
    static void delete(Activity screen, String title) {
        // Finding the card first makes the Edit tap wait until the list has loaded.
        card(screen, title);
        AppSteps.tap(AppSteps.shownText(screen.getWindow().getDecorView(), screen.getString(R.string.favorite_btn_edit)));
        // In edit mode a tap on the card ticks it instead of opening it.
        AppSteps.tap(card(screen, title));
        AppSteps.tap(screen.findViewById(R.id.bottom_delete));
    }

    @Test
    public void deletingTakesTheStoryOutOfSavedStoriesAndHistory() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        String title = save(ArticleDetailTest.openCard(main, 4));

        FavoriteActivity saved = openRow(main, R.string.bottom_tab_me_saved_stories, FavoriteActivity.class);
        delete(saved, title);
        AppSteps.waitFor("the unfavourite", () -> AppSteps.serverHolds("actions", "\"unfavorite\""));
        assertNull("Saved stories no longer shows it", AppSteps.shownText(saved.getWindow().getDecorView(), title));
        AppSteps.back(saved);
        // The count is taken before reopening, so awaitCalls waits for the new screen's own load
        // rather than an earlier one.
        int loads = BackendServer.get().calls("GET", "/api/584/favorites").size();
        FavoriteActivity again = openRow(main, R.string.bottom_tab_me_saved_stories, FavoriteActivity.class);
        AppSteps.awaitCalls("GET", "/api/584/favorites", loads + 1);
        AppSteps.waitFor("the list", () -> !again.findViewById(R.id.article_list).isLayoutRequested());
        assertNull("nor once opened again", AppSteps.shownText(again.getWindow().getDecorView(), title));

        // Deleting from Saved stories leaves the History entry in place, so it is deleted here
        // separately and checked against the history delete call.
        HistoryActivity history = openRow(main, R.string.bottom_tab_me_history, HistoryActivity.class);
        delete(history, title);
        AppSteps.awaitCall("POST", "/api/584/history/delete");
        assertNull("History no longer shows it", AppSteps.shownText(history.getWindow().getDecorView(), title));
    }
}
