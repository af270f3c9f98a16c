package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

import java.time.Duration;

/**
 * Article detail: from the launcher, the third card of the main screen's followed feed
 * (the Follow tab, City Desk's stories) opens that article with the server's content, the bottom
 * toolbar once it is loaded, and the related news of article/info, whose first title is on screen
 * once the page is scrolled to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleDetailTest {
    /**
     * The main screen's Follow tab, where a new reader follows City Desk and starts reading its
     * feed; its nth card (from 1), scrolled to the top of the list as a person would, tapped; the
     * page that it opens.
     */
    static NewDetailActivity openCard(BottomTabMainActivity main, int nth) throws Exception {
        AppSteps.openTab(main, 1);
        View tab = main.getWindow().getDecorView();
        AppSteps.waitFor("the Follow tab", () -> shownList(tab) != null || AppSteps.shownText(tab, "City Desk") != null);
        if (shownList(tab) == null) {
            AppSteps.tap(((View) AppSteps.shownText(tab, "City Desk").getParent())
                    .findViewById(R.id.subscribe_source_follow_status));
            AppSteps.tap(tab.findViewById(R.id.subscribe_list_start_reading));
        }
        RecyclerView[] shown = new RecyclerView[1];
        AppSteps.waitFor("City Desk's feed", () -> (shown[0] = shownList(main.getWindow().getDecorView())) != null);
        RecyclerView list = shown[0];
        View[] card = new View[1];
        AppSteps.waitFor("card " + nth + " whole on screen", () -> (card[0] = AppSteps.rowWhole(list,
                ((ArticleListAdapter) list.getAdapter()).getHeaderCount() + nth - 1)) != null);
        AppSteps.tap(card[0]);
        NewDetailActivity detail = AppSteps.next(main, NewDetailActivity.class);
        assertNotNull("the card shows the page's title",
                AppSteps.shownText(card[0], detail.getCurrentArticle().mTitle));
        return detail;
    }

    /** The shown feed list under view, or null. */
    static RecyclerView shownList(View view) {
        if (view.getId() == R.id.article_list && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The nth related card (from 0) of the page once article/info has answered, swiped onto the screen. */
    static View related(View page, int nth) {
        AppSteps.awaitCall("GET", "/api/584/article/info");
        ViewGroup[] related = new ViewGroup[1];
        AppSteps.waitFor("related news", () -> (related[0] = (ViewGroup) shown(page, R.id.related_news)) != null
                && related[0].getChildCount() > nth);
        View card = related[0].getChildAt(nth);
        View scroller = card;
        while (!(scroller instanceof ScrollView)) {
            scroller = (View) scroller.getParent();
        }
        View scrolling = scroller;
        AppSteps.waitFor("the card whole on screen", () -> {
            if (AppSteps.showsWhole(card)) {
                return true;
            }
            AppSteps.swipeUp(scrolling);
            return false;
        });
        return card;
    }

    /** The shown view of this id under root (a pager's other pages lie outside the window), or null. */
    static View shown(View root, int id) {
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A finger's swipe from right to left across the middle of a pager, through its window: the
     * next page comes in.
     */
    private static void swipeLeft(View pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppSteps.assertOnScreen(pager);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        float from = at[0] + pager.getWidth() * 0.9f;
        View window = pager.getRootView();
        long now = SystemClock.uptimeMillis();
        // down, ten moves of 8% of its width to the left, up
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = from - pager.getWidth() * 0.08f * Math.min(step, 10);
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 30, action, x, y, 0));
        }
        // the pager scrolls on as the screen draws its frames, which Robolectric does not draw: a
        // second of frames is drawn here, as the screen would
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(frame);
        }
    }

    /** The web view of the shown page (it has no size under Robolectric; a pager's other pages lie outside the window). */
    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && v.getGlobalVisibleRect(new Rect()) && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theThirdCardOpensItsArticleWithContentToolbarAndRelatedNews() throws Exception {
        NewDetailActivity detail = openCard(AppSteps.start(), 3);
        String group = String.valueOf(detail.getCurrentArticle().mGroupId);
        View page = detail.getWindow().getDecorView();
        AppSteps.waitFor("the content", () -> webView(page) != null
                && shadowOf(webView(page)).getLastLoadDataWithBaseURL() != null);
        assertEquals("the page shows the server's content",
                BackendServer.get().state.article(group).get("content").getAsString(),
                shadowOf(webView(page)).getLastLoadDataWithBaseURL().data);
        assertOnScreen(detail.findViewById(R.id.tool_bar_layout));

        View first = related(page, 0);
        TextView title = (TextView) first.findViewById(R.id.title);
        assertNotEquals(detail.getCurrentArticle().mTitle, title.getText().toString());
        ImageView picture = (ImageView) first.findViewById(R.id.right_image);
        AppSteps.waitFor("the related card's picture", () -> picture.getDrawable() != null);
        AppSteps.picture(detail, "article-related");
        assertOnScreen(title);
        assertOnScreen(picture);

        // a swipe to the side shows the first related article on a page of its own, with its own
        // comment count in the toolbar
        String next = title.getText().toString();
        String nextComments = ((TextView) first.findViewById(R.id.right_comment_count)).getText().toString();
        TextView comments = (TextView) ((ViewGroup) detail.findViewById(R.id.tool_bar)).getChildAt(1);
        assertEquals(String.valueOf(detail.getCurrentArticle().mCommentCount), comments.getText().toString());
        swipeLeft(detail.findViewById(R.id.article_detail_viewpager));
        // Robolectric's WebView renders nothing: the shown page's loaded content is checked
        AppSteps.waitFor("the next article's content", () -> webView(page) != null
                && shadowOf(webView(page)).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView(page)).getLastLoadDataWithBaseURL().data.contains(next));
        assertEquals(nextComments, comments.getText().toString());
        View nextFirst = related(page, 0);
        AppSteps.picture(detail, "article-swiped");
        assertOnScreen(nextFirst.findViewById(R.id.title));
        assertNull("its related news are its own", AppSteps.shownText(shown(page, R.id.related_news), next));
    }
}
