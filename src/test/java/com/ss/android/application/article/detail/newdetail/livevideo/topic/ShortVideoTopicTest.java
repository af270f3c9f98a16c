package com.ss.android.application.article.detail.newdetail.livevideo.topic;

import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;
import android.view.View;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.DoubleListVideoActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoDetailActivity;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.page.VideoDetailTest;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.BackendServer;

/**
 * Job 16: the feed's topic card opens the short-video topic, which lists the forum's videos from
 * the server; its second video opens in the two-column list and then in the live video detail,
 * which plays it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortVideoTopicTest {
    @Test
    public void topicCardOpensTheTopicWhoseVideoPlays() throws Exception {
        List<MediaPlayer> players = VideoDetailTest.players();
        BottomTabMainActivity main = AppSteps.start();
        View[] card = new View[1];
        waitFor("the topic's card", () -> VideoDetailTest.shownList(main.getWindow().getDecorView()) != null
                && (card[0] = VideoDetailTest.card(VideoDetailTest.shownList(main.getWindow().getDecorView()),
                cell -> cell.forumData != null)) != null);
        AppSteps.picture(main, "topic-card");
        tap(card[0]);

        ShortVideoTopicDetailActivity topic = AppSteps.next(main, ShortVideoTopicDetailActivity.class);
        AppSteps.awaitCall("GET", "/api/584/forum/home/head");
        assertEquals("7001", AppSteps.awaitCall("GET", "/api/584/stream/short_video").param("forum_id"));
        // the forum lists 6100000000000000203, then ...204: the second is "Night train through the hills"
        String title = "Night train through the hills";
        View second = VideoDetailTest.cardOf(awaitText(topic.getWindow().getDecorView(), title));
        AppSteps.picture(topic, "topic");
        tap(second);

        // the server's settings leave the two-column list on: it shows first, at the tapped video
        DoubleListVideoActivity columns = AppSteps.next(topic, DoubleListVideoActivity.class);
        tap(VideoDetailTest.cardOf(awaitText(columns.getWindow().getDecorView(), title))
                .findViewById(R.id.action_view_container));
        LiveVideoDetailActivity detail = AppSteps.next(columns, LiveVideoDetailActivity.class);
        waitFor("the clip to play", () -> VideoDetailTest.played(players));
        assertEquals(6100000000000000204L, VideoPlayerController2.getInstance().getArticle().mGroupId);
        AppSteps.picture(detail, "topic-video");
    }
}
