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
 * The feed's topic card opens the short-video topic, which lists the forum's videos from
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
        waitFor("the topic's card", () -> (card[0] = VideoDetailTest.card(main, cell -> cell.forumData != null)) != null);
        AppSteps.picture(main, "topic-card");
        tap(card[0]);

        ShortVideoTopicDetailActivity topic = AppSteps.next(main, ShortVideoTopicDetailActivity.class);
        AppSteps.awaitCall("GET", "/api/584/forum/home/head");
        assertEquals("7001", AppSteps.awaitCall("GET", "/api/584/stream/short_video").param("forum_id"));
        // the forum lists 6100000000000000203, then ...204 ("Night train through the hills")
        View[] second = new View[1];
        waitFor("the topic's second video", () -> (second[0] = VideoDetailTest.card(topic,
                cell -> cell.article.mGroupId == 6100000000000000204L)) != null);
        AppSteps.picture(topic, "topic");
        tap(second[0].findViewById(R.id.root));

        // the server's settings leave the video list on: it shows first, at the tapped video
        DoubleListVideoActivity columns = AppSteps.next(topic, DoubleListVideoActivity.class);
        tap(VideoDetailTest.cardOf(awaitText(columns.getWindow().getDecorView(), "Night train through the hills"))
                .findViewById(R.id.action_view_container));
        LiveVideoDetailActivity detail = AppSteps.next(columns, LiveVideoDetailActivity.class);
        waitFor("the clip to play", () -> VideoDetailTest.played(players));
        assertEquals(6100000000000000204L, VideoPlayerController2.getInstance().getArticle().mGroupId);
        AppSteps.picture(detail, "topic-video");
    }
}
