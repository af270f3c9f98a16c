package com.ss.android.application.app.search;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.find;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Search from the feed's search box: the tab's hot words, a tapped word's results, the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    @Test
    public void tappedHotWordShowsItsResultsAndStaysInTheHistory() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        awaitText(main.findViewById(R.id.article_list), "Search news");
        // the first page's tip lies over the top of the feed (the search box) a moment, as the feed shows its tips
        View tip = main.findViewById(R.id.notify_view_text);
        waitFor("the feed's tip to go", () -> !tip.isShown());
        picture(main, "search-box");
        tap(find(main.findViewById(R.id.article_list), SearchTipView.class));
        SearchActivity search = next(main, SearchActivity.class);
        View page = search.getWindow().getDecorView();
        EditText input = find(page, EditText.class);
        View word = awaitText(page, "kite festival");
        picture(search, "search-hot-words");
        assertEquals("Search news", String.valueOf(input.getHint()));
        assertNull("the video tab's hot words alone", shownText(page, "riverside park"));

        tap(word);
        WebView results = find(page, WebView.class);
        // (Robolectric's WebView draws nothing and keeps no size: the page is the one it loads)
        assertTrue("the results page shows", results.isShown());
        String url = shadowOf(results).getLastLoadedUrl();
        assertEquals("kite festival", Uri.parse(url).getQueryParameter("keyword"));
        String shown = RetrofitApiClient.getInstance().resolveStaticDns(url);
        assertTrue(shown, shown.contains("Kite festival on the beach") && !shown.contains("Storm"));

        // Back leaves the results for the past searches, the word among them; Back again the search;
        // the next search shows the word too
        AppSteps.back(search);
        assertFalse(results.isShown());
        assertEquals("kite festival", String.valueOf(((TextView) assertOnScreen(search.findViewById(R.id.text))).getText()));
        picture(search, "search-back-history");
        AppSteps.back(search);
        assertTrue("Back closes the search", search.isFinishing());
        tap(find(main.findViewById(R.id.article_list), SearchTipView.class));
        SearchActivity again = next(main, SearchActivity.class);
        waitFor("the past search", () -> again.findViewById(R.id.text) != null);
        assertEquals("kite festival", String.valueOf(((TextView) assertOnScreen(again.findViewById(R.id.text))).getText()));
        picture(again, "search-history");
    }
}
