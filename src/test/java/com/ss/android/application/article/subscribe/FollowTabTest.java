package com.ss.android.application.article.subscribe;

import static com.ss.android.article.pagenewark.AppSteps.awaitCalls;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.back;
import static com.ss.android.article.pagenewark.AppSteps.comeBack;
import static com.ss.android.article.pagenewark.AppSteps.leave;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.openTab;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.swipeUp;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;

import android.view.View;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Follow tab lists the server's groups, categories and sources; following a source and
 * starting to read shows its items in the followed feed; a source followed later through the
 * feed's "+" (a category's sources) brings its items into the feed when the tab shows again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowTabTest {
    /** The row under root that shows the source's name, from its name up to the view holding id. */
    private static View inRow(View root, String source, int id) {
        View row = shownText(root, source);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    @Test
    public void sourcesFollowedWhileTheFeedShowsBringTheirItems() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        openTab(main, 1);
        View root = main.getWindow().getDecorView();
        waitFor("the server's groups and sources", () -> shownText(root, "Popular") != null
                && shownText(root, "City Desk") != null && shownText(root, "Sports") != null
                && shownText(root, "Technology") != null);

        tap(inRow(root, "City Desk", R.id.subscribe_source_follow_status));
        awaitCalls("POST", "/api/584/action/push", 1);
        AppSteps.picture(main, "follow-tab-list");
        tap(main.findViewById(R.id.subscribe_list_start_reading));
        View feed = main.findViewById(R.id.follow_fragment_container).findViewById(R.id.article_list);
        awaitText(feed, "City council opens the new riverside park");

        // the feed's "+": the categories, Technology's sources, Gadget Bench followed, back twice
        tap(main.findViewById(R.id.top_right_btn));
        SubscribeCategoryListActivity categories = next(main, SubscribeCategoryListActivity.class);
        leave(main);
        View categoriesRoot = categories.getWindow().getDecorView();
        tap((View) awaitText(categoriesRoot, "Technology").getParent());
        SubscribeSourceListActivity sources = next(categories, SubscribeSourceListActivity.class);
        leave(categories);
        View sourcesRoot = sources.getWindow().getDecorView();
        awaitText(sourcesRoot, "Gadget Bench");
        tap(inRow(sourcesRoot, "Gadget Bench", R.id.follow_btn));
        awaitCalls("POST", "/api/584/action/push", 2);
        AppSteps.picture(sources, "follow-technology-sources");
        back(sources);
        comeBack(categories);
        back(categories);
        comeBack(main);

        // the followed feed now holds Gadget Bench's item too, under City Desk's newer ones
        waitFor("Gadget Bench's item in the followed feed", () -> {
            if (shownText(feed, "Hands on with the new folding phone") == null) {
                swipeUp(feed);
                return false;
            }
            return true;
        });
        AppSteps.picture(main, "follow-feed-two-sources");
    }
}
