package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

/**
 * Article detail (job 9): from the launcher, the third card of the main screen's followed feed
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
        AppSteps.waitFor("card " + nth + " at the top of the list", () -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(
                    ((ArticleListAdapter) list.getAdapter()).getHeaderCount() + nth - 1);
            card[0] = holder == null ? null : holder.itemView;
            if (card[0] == null || card[0].getTop() < 0 || card[0].getTop() > list.getHeight() / 2) {
                list.scrollBy(0, card[0] == null ? list.getHeight() / 2 : card[0].getTop());
                return false;
            }
            return true;
        });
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

    /** The nth related card (from 0) of the page once article/info has answered, scrolled onto the screen. */
    static View related(View page, int nth) {
        AppSteps.awaitCall("GET", "/api/584/article/info");
        ViewGroup related = (ViewGroup) page.findViewById(R.id.related_news);
        AppSteps.waitFor("related news", () -> related.getChildCount() > nth);
        View card = related.getChildAt(nth);
        card.requestRectangleOnScreen(new Rect(0, 0, card.getWidth(), card.getHeight()), true);
        AppSteps.waitFor("the page to scroll", () -> !card.isLayoutRequested());
        return card;
    }

    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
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
        AppSteps.picture(detail, "article-related");
        assertOnScreen(title);
    }
}
