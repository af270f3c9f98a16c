package com.ss.android.application.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.FeedTestSupport;
import com.ss.android.application.article.feed.view.SearchTipView;
import com.ss.android.framework.retrofit.RetrofitApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.util.List;

/** Job 7: search from the feed's search box: hot words, history, the results page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchShowsHotWordsKeepsHistoryAndLoadsResults() throws Exception {
        BottomTabMainActivity main = FeedTestSupport.startMain();
        FeedTestSupport.waitFor("the feed's search box", () -> {
            ArticleFeedFragment feed = FeedTestSupport.currentFeed(main);
            return feed != null && feed.getView() != null && find(feed.getView(), SearchTipView.class) != null;
        });
        find(FeedTestSupport.currentFeed(main).getView(), SearchTipView.class).performClick();
        Intent open = FeedTestSupport.started(main, SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        BackendServer.get().await("GET", "/api/584/search/hot_words", 10000);
        FeedTestSupport.waitFor("the hot words", () -> FeedTestSupport.texts(search.getWindow().getDecorView()).contains("riverside park"));

        EditText input = find(search.getWindow().getDecorView(), EditText.class);
        input.setText("storm");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String url = shadowOf(find(search.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals("storm", Uri.parse(url).getQueryParameter("keyword"));
        String page = RetrofitApiClient.getInstance().resolveStaticDns(url);
        assertTrue(page, page.contains("Storm expected along the coast this weekend"));

        // the history keeps the word for the next search
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        FeedTestSupport.waitFor("the history", () -> FeedTestSupport.texts(again.getWindow().getDecorView()).contains("storm"));
    }
}
