package com.ss.android.application.article.feed;

import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import java.util.List;

/** Job 6: the stream's tip after a refresh, and the periodic tip asked of the server. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTipTest {
    @Test
    public void refreshShowsTheStreamsTipAndThePeriodicTipAsksTheServer() throws Exception {
        BackendServer.start();
        // the server's settings ask for the tip check every 2 seconds (the app counts it by the wall clock)
        BackendServer.get().state.object("core").getAsJsonObject("settings").addProperty("category_tip_interval", 2);
        BottomTabMainActivity main = AppSteps.start();
        View feed = (View) main.findViewById(R.id.article_list_refresh_layout).getParent();
        awaitText(feed, "Sunrise over the harbour");

        ArticleFeedTest.addVideo(6100000000000091001L, 1765800200L, "Harbour lights");
        AppSteps.openTab(main, 0);
        awaitText(feed, "1 new stories");

        // later, two more items reach the server; the periodic check asks how much is new
        ArticleFeedTest.addVideo(6100000000000091002L, 1765800300L, "Evening ferry");
        ArticleFeedTest.addVideo(6100000000000091003L, 1765800400L, "Night market");
        int before = BackendServer.get().calls("GET", "/api/584/stream/refresh_tip").size();
        waitFor("the tip check", () -> BackendServer.get().calls("GET", "/api/584/stream/refresh_tip").size() > before);
        List<BackendServer.Call> asked = BackendServer.get().calls("GET", "/api/584/stream/refresh_tip");
        BackendServer.Call tip = asked.get(asked.size() - 1);
        assertEquals("13", tip.param("category"));
        assertEquals(1765800200.0, Double.parseDouble(tip.param("min_behot_time")), 0.001);
        awaitText(main.getWindow().getDecorView(), "2 new stories");
    }
}
