package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Favourites, history and liked (job 14): a signed-in reader reads an article, diggs it and saves
 * it from the action dialog; the Me tab's Saved stories, Liked and History rows then list it from
 * the server; in edit mode a ticked story is deleted from Saved stories and from History, on the
 * server too.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesHistoryLikedTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /** The Me tab's row whose text reads text, clicked; the screen it opens, started. */
    static Activity openRow(BottomTabMainActivity main, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        View row = findRow(main.getCurrentTabFragment().getView(), text);
        if (row == null) {
            System.out.println("favourites: me tab " + com.ss.android.application.article.feed.FeedTestSupport.texts(root));
        }
        assertNotNull("the Me tab has " + text, row);
        row.performClick();
        ArticleDetailTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return ArticleDetailTest.open(shadowOf(main).getNextStartedActivity());
    }

    static View findRow(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View row = v;
            while (row.getParent() instanceof View && !row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findRow(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static ArticleListFragment list(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleListFragment) {
                return (ArticleListFragment) f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<String> titles(Activity activity) throws Exception {
        List<String> titles = new ArrayList<>();
        ArticleListFragment fragment = list(activity);
        if (fragment != null) {
            for (CellRef cell : (List<CellRef>) ArticleDetailTest.field(fragment, "mItems")) {
                if (cell.article != null) {
                    titles.add(cell.article.mTitle);
                }
            }
        }
        return titles;
    }

    @Test
    public void readDiggedAndSavedArticleIsListedInHistoryLikedAndSavedStories() throws Exception {
        BottomTabMainActivity main = SignIn.asReader();
        String g = "6100000000000000004";
        String title = BackendServer.get().state.article(g).get("title").getAsString();
        NewDetailActivity detail = ArticleDetailTest.openFromAppLink("group_id=" + g + "&item_id=" + g
                + "&aggr_type=1&detail_type=0");
        ArticleDetailTest.idleUntil(() -> ArticleDetailTest.page(detail) != null);
        assertFalse(BackendServer.get().await("GET", "/api/584/article/info", 10000).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // digg from the toolbar
        ((ViewGroup) detail.findViewById(R.id.tool_bar)).getChildAt(2).performClick();
        // save from the action dialog
        Dialog actions = ShareAndReportTest.openActions(detail);
        ShareAndReportTest.tap(ShareAndReportTest.cell(actions, detail.getString(R.string.action_forall_save)));
        ArticleDetailTest.idleUntil(() -> BackendServer.get().state.array("actions").toString().contains("\"favorite\""));
        String actions2 = BackendServer.get().state.array("actions").toString();
        System.out.println("favourites: actions " + actions2);
        assertTrue(actions2.contains("\"digg\""));
        assertTrue(actions2.contains("\"favorite\""));

        Activity saved = openRow(main, main.getString(R.string.bottom_tab_me_saved_stories));
        ArticleDetailTest.idleUntil(() -> titles(saved).contains(title));
        assertEquals("Saved stories lists it", title, titles(saved).get(0));

        Activity liked = openRow(main, main.getString(R.string.bottom_tab_me_liked));
        ArticleDetailTest.idleUntil(() -> titles(liked).contains(title));
        assertTrue("Liked lists it", titles(liked).contains(title));

        Activity history = openRow(main, main.getString(R.string.bottom_tab_me_history));
        ArticleDetailTest.idleUntil(() -> titles(history).contains(title));
        assertTrue("History lists it", titles(history).contains(title));
    }

    @Test
    public void savedStoriesPage() throws Exception {
        BottomTabMainActivity main = SignIn.asReader();
        // the reader has saved 24 stories on the server
        BackendServer server = BackendServer.get();
        JsonObject seedArticle = server.state.article("6100000000000000005");
        for (int i = 0; i < 24; i++) {
            JsonObject a = seedArticle.deepCopy();
            long id = 6100000000000070000L + i;
            a.addProperty("group_id", id);
            a.addProperty("item_id", id);
            a.addProperty("title", "Saved story " + i);
            server.state.array("articles").add(a);
            JsonObject save = new JsonObject();
            save.addProperty("time", 1765000000L + i * 60);
            save.addProperty("action_type", "favorite");
            save.addProperty("target_type", "article");
            save.addProperty("group_id", id);
            save.addProperty("item_id", id);
            save.addProperty("aggr_type", 1);
            save.addProperty("actor", "user:1001");
            server.state.array("actions").add(save);
        }
        Activity saved = openRow(main, main.getString(R.string.bottom_tab_me_saved_stories));
        ArticleDetailTest.idleUntil(() -> titles(saved).size() >= 20);
        assertEquals("the first page", 20, titles(saved).size());
        assertEquals("newest first", "Saved story 23", titles(saved).get(0));

        android.support.v7.widget.RecyclerView recycler =
                (android.support.v7.widget.RecyclerView) ArticleDetailTest.field(list(saved), "mRecyclerView");
        // the whole first page on screen: its end shows
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 40000);
        list(saved).onScrollStateChangedExternal(recycler, android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE);
        ArticleDetailTest.idleUntil(() -> titles(saved).size() == 24);
        assertEquals("the end of the list loads the next page", 24, titles(saved).size());
        List<BackendServer.Call> pages = server.calls("GET", "/api/584/favorites");
        assertNotNull(pages.get(pages.size() - 1).param("max_repin_time"));

    }

    /** In edit mode a tapped card is ticked; the bottom delete takes the ticked articles out. */
    static void deleteInEditMode(Activity activity, String title) throws Exception {
        View root = activity.getWindow().getDecorView();
        View edit = findRow(root, activity.getString(com.ss.android.ad.R.string.favorite_btn_edit));
        assertNotNull("the title bar has Edit", edit);
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.support.v7.widget.RecyclerView rv =
                (android.support.v7.widget.RecyclerView) ArticleDetailTest.field(list(activity), "mRecyclerView");
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2400);
        View card = findRow(rv, title);
        assertNotNull("the list shows " + title, card);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        root.findViewById(R.id.bottom_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void deletingTakesTheArticleOutOfSavedStoriesAndHistory() throws Exception {
        BottomTabMainActivity main = SignIn.asReader();
        String g = "6100000000000000006";
        String title = BackendServer.get().state.article(g).get("title").getAsString();
        NewDetailActivity detail = ArticleDetailTest.openFromAppLink("group_id=" + g + "&item_id=" + g
                + "&aggr_type=1&detail_type=0");
        ArticleDetailTest.idleUntil(() -> ArticleDetailTest.page(detail) != null);
        assertFalse(BackendServer.get().await("GET", "/api/584/article/info", 10000).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Dialog actions = ShareAndReportTest.openActions(detail);
        ShareAndReportTest.tap(ShareAndReportTest.cell(actions, detail.getString(R.string.action_forall_save)));
        ArticleDetailTest.idleUntil(() -> BackendServer.get().state.array("actions").toString().contains("\"favorite\""));

        Activity saved = openRow(main, main.getString(R.string.bottom_tab_me_saved_stories));
        ArticleDetailTest.idleUntil(() -> titles(saved).contains(title));
        deleteInEditMode(saved, title);
        ArticleDetailTest.idleUntil(() -> BackendServer.get().state.array("actions").toString().contains("\"unfavorite\""));
        assertFalse("Saved stories no longer shows it", titles(saved).contains(title));
        assertFalse("nor once opened again", reopened(main, R.string.bottom_tab_me_saved_stories, "/api/584/favorites")
                .contains(title));

        Activity history = openRow(main, main.getString(R.string.bottom_tab_me_history));
        ArticleDetailTest.idleUntil(() -> titles(history).contains(title));
        deleteInEditMode(history, title);
        assertFalse(BackendServer.get().await("POST", "/api/584/history/delete", 10000).isEmpty());
        assertFalse("History no longer shows it", titles(history).contains(title));
        assertFalse("nor once opened again", reopened(main, R.string.bottom_tab_me_history, "/api/584/history")
                .contains(title));
    }

    /** The titles that the Me tab's row lists once opened again and loaded from path. */
    static List<String> reopened(BottomTabMainActivity main, int row, String path) throws Exception {
        int loads = BackendServer.get().calls("GET", path).size();
        Activity page = openRow(main, main.getString(row));
        ArticleDetailTest.idleUntil(() -> BackendServer.get().calls("GET", path).size() > loads);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return titles(page);
    }
}
