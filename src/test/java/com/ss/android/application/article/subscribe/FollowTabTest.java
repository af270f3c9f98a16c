package com.ss.android.application.article.subscribe;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.openTab;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;

import android.view.View;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 21: the Follow tab lists the server's groups, categories and sources; a category opens its
 * sources; following a source and starting to read shows that source's items in the followed feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTabTest {
    @Test
    public void followTabListsSourcesAndFollowingFillsTheFeed() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        openTab(main, 1);
        View root = main.getWindow().getDecorView();
        waitFor("the server's groups and sources", () -> shownText(root, "Popular") != null
                && shownText(root, "City Desk") != null && shownText(root, "Sports") != null
                && shownText(root, "Technology") != null);

        tap((View) shownText(root, "Sports").getParent());
        SubscribeSourceListActivity sources = next(main, SubscribeSourceListActivity.class);
        waitFor("the category's sources", () -> shownText(sources.getWindow().getDecorView(), "Harbour Sports") != null);

        // City Desk's follow flag sits beside its title in the top group
        View cityDesk = shownText(root, "City Desk");
        tap(((View) cityDesk.getParent()).findViewById(R.id.subscribe_source_follow_status));
        awaitCall("POST", "/api/584/action/push");
        tap(main.findViewById(R.id.subscribe_list_start_reading));
        waitFor("City Desk's items in the followed feed",
                () -> shownText(root, "City council opens the new riverside park") != null);
    }
}
