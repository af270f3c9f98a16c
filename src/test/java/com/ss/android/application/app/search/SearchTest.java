package com.ss.android.application.app.search;

import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.SearchTipView;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.retrofit.RetrofitApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 7: search from the feed's search box: the tab's hot words, a tapped word's results, the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    @Test
    public void tappedHotWordShowsItsResultsAndStaysInTheHistory() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        awaitText(main.findViewById(R.id.article_list), "Search news");
        tap(find(main.findViewById(R.id.article_list), SearchTipView.class));
        SearchActivity search = next(main, SearchActivity.class);
        View page = search.getWindow().getDecorView();
        EditText input = find(page, EditText.class);
        View word = awaitText(page, "kite festival");
        picture(search, "search-hot-words");
        assertEquals("Search news", String.valueOf(input.getHint()));
        assertNull("the video tab's hot words alone", shownText(page, "riverside park"));

        tap((View) word.getParent());
        WebView results = find(page, WebView.class);
        // (Robolectric's WebView draws nothing and keeps no size: the page is the one it loads)
        assertTrue("the results page shows", results.isShown());
        String url = shadowOf(results).getLastLoadedUrl();
        assertEquals("kite festival", Uri.parse(url).getQueryParameter("keyword"));
        String shown = RetrofitApiClient.getInstance().resolveStaticDns(url);
        assertTrue(shown, shown.contains("Kite festival on the beach") && !shown.contains("Storm"));

        // the next search shows the word among the past searches
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, search.getIntent()).setup().get();
        waitFor("the past search", () -> again.findViewById(R.id.text) != null);
        assertEquals("kite festival", String.valueOf(((TextView) again.findViewById(R.id.text)).getText()));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
