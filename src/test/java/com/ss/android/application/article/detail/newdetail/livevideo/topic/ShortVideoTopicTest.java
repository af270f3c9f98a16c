package com.ss.android.application.article.detail.newdetail.livevideo.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ss.android.application.article.video.page.VideoDetailTest.laidOut;
import static com.ss.android.application.article.video.page.VideoDetailTest.started;
import static com.ss.android.application.article.video.page.VideoDetailTest.waitFor;
import static com.ss.android.application.article.video.page.VideoDetailTest.played;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.detail.newdetail.livevideo.DoubleListVideoActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoDetailActivity;
import com.ss.android.application.article.feed.FeedItemCard;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Job 16: a short-video topic, opened through the app's scheme, lists the forum's videos from the
 * server; tapping the second opens it in the live video detail, which plays its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTopicTest {
    static final String CLIP = "https://i.apphost.example/media/clip.mp4";

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The n-th video cell (from 0) that the list shows, or null. */
    static View videoCell(RecyclerView list, int n) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof FeedItemCard.FeedItemViewHolder && n-- == 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void topicOpensTheTappedVideoAndPlaysIt() throws Exception {
        com.ss.android.application.article.video.page.VideoDetailTest.reopenClickGate();
        // the host knows the clip's length, as a device's decoder would
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomTabMainActivity main = Robolectric.buildActivity(BottomTabMainActivity.class,
                started(splash, BottomTabMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SchemeRouter.getInstance().openUri(main, "sslocal://short_video_topic?forum_id=7001", null);
        ShortVideoTopicDetailActivity topic = Robolectric.buildActivity(ShortVideoTopicDetailActivity.class,
                started(main, ShortVideoTopicDetailActivity.class)).setup().get();
        BackendServer server = BackendServer.get();
        waitFor("the forum's videos", () -> !server.calls("GET", "/api/584/stream/short_video").isEmpty());
        RecyclerView list = (RecyclerView) topic.findViewById(R.id.article_list);
        waitFor("three video cells", () -> laidOut(topic) != null && videoCell(list, 2) != null);

        while (shadowOf(topic).getNextStartedActivity() != null) {
            // what was started before the tap
        }
        videoCell(list, 1).performClick();
        waitFor("the detail", () -> shadowOf(topic).peekNextStartedActivity() != null);
        Intent detailIntent = shadowOf(topic).getNextStartedActivity();
        if (DoubleListVideoActivity.class.getName().equals(detailIntent.getComponent().getClassName())) {
            // with the two-column list on (the server's settings), it shows first, at the tapped video
            DoubleListVideoActivity twoColumns = Robolectric.buildActivity(DoubleListVideoActivity.class, detailIntent).setup().get();
            laidOut(twoColumns);
            RecyclerView columns = firstList(laidOut(twoColumns));
            int tapped = AppCore.getInstance().getFeedState(13, "7001").position;
            columns.findViewHolderForAdapterPosition(tapped).itemView.findViewById(R.id.action_view_container).performClick();
            detailIntent = shadowOf(twoColumns).getNextStartedActivity();
        }
        assertEquals(LiveVideoDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        LiveVideoDetailActivity detail = Robolectric.buildActivity(LiveVideoDetailActivity.class, detailIntent).setup().get();
        laidOut(detail);
        VideoPlayerController2 player = VideoPlayerController2.getInstance();
        waitFor("the media player to play the clip", () -> played(players, CLIP));
        // the forum lists 6100000000000000203, then ...204: the second is the one playing
        assertEquals(6100000000000000204L, player.getArticle().mGroupId);
    }
}
