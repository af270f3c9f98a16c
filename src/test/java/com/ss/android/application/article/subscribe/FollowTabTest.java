package com.ss.android.application.article.subscribe;

import static com.ss.android.application.social.SocialSteps.openTab;
import static com.ss.android.application.social.SocialSteps.shownText;
import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.started;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Job 21: the Follow tab lists the server's groups, categories and sources; a category opens its
 * sources; following a source and starting to read shows that source's items in the followed feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTabTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void followTabListsSourcesAndFollowingFillsTheFeed() throws Exception {
        BottomTabMainActivity main = startMain();
        openTab(main, 1);
        View root = main.getWindow().getDecorView();
        waitFor("the server's groups and sources", () -> shownText(root, "Popular") != null
                && shownText(root, "City Desk") != null && shownText(root, "Sports") != null
                && shownText(root, "Technology") != null);

        ((View) shownText(root, "Sports").getParent()).performClick();
        Intent category = started(main, SubscribeSourceListActivity.class);
        SubscribeSourceListActivity sources =
                Robolectric.buildActivity(SubscribeSourceListActivity.class, category).setup().get();
        waitFor("the category's sources", () -> shownText(sources.getWindow().getDecorView(), "Harbour Sports") != null);

        // City Desk's follow flag sits beside its title in the top group
        View cityDesk = shownText(root, "City Desk");
        View flag = ((View) cityDesk.getParent()).findViewById(R.id.subscribe_source_follow_status);
        assertNotNull(flag);
        flag.performClick();
        waitFor("the follow", () -> !BackendServer.get().calls("POST", "/api/584/action/push").isEmpty());
        main.findViewById(R.id.subscribe_list_start_reading).performClick();
        waitFor("City Desk's items in the followed feed",
                () -> shownText(root, "City council opens the new riverside park") != null);
    }
}
