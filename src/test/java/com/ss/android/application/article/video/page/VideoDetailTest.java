package com.ss.android.application.article.video.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.NewVideoDetailActivity;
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
 * Job 15: on the video tab, a tap on a video card's picture plays it in the list; the second video
 * card opens that video's detail, whose cover plays the video's URL through the media player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    static final String CLIP = "https://i.apphost.example/media/clip.mp4";

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    /** The next activity started (from any screen) of the wanted class; the others started before it are passed over. */
    static Intent started(Activity from, Class<?> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(wanted.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && wanted.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The activity's window, measured and laid out as a 480x800 screen would. */
    static View laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** The shown list of cards under view, or null. */
    static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The n-th video card (from 0) of the main screen's list, scrolled to as a person would. */
    static FeedItemCard videoCard(Activity activity, int n) {
        RecyclerView list = shownList(laidOut(activity));
        for (int position = 0; list != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            laidOut(activity);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder instanceof FeedItemCard.FeedItemViewHolder
                    && ((FeedItemCard.FeedItemViewHolder) holder).getOwner().article.article.mVideo.isVideo()
                    && n-- == 0) {
                return ((FeedItemCard.FeedItemViewHolder) holder).getOwner();
            }
        }
        return null;
    }

    /** Whether a media player was given the URL and has played it (it is playing or played to its end). */
    static boolean played(List<MediaPlayer> players, String url) {
        for (MediaPlayer created : players) {
            ShadowMediaPlayer shadow = shadowOf(created);
            if (DataSource.toDataSource(url).equals(shadow.getDataSource())
                    && (shadow.getState() == ShadowMediaPlayer.State.STARTED
                    || shadow.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void videoCardsPlayInlineAndOpenTheirDetail() throws Exception {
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
        BackendServer server = BackendServer.get();
        waitFor("the stream", () -> !server.calls("GET", "/api/584/stream").isEmpty());
        // inline: a tap on the first card's picture plays its video in the list
        waitFor("a video card", () -> videoCard(main, 0) != null);
        FeedItemCard first = videoCard(main, 0);
        first.getHolder().itemView.findViewById(R.id.large_image).performClick();
        waitFor("the media player to play the first card's clip", () -> played(players, CLIP));
        assertEquals(first.article.article.mGroupId, VideoPlayerController2.getInstance().getArticle().mGroupId);
        players.clear();

        waitFor("a second video card", () -> videoCard(main, 1) != null);
        FeedItemCard second = videoCard(main, 1);
        String title = second.article.article.mTitle;
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started before the tap
        }

        ((View) second.getHolder().itemView).performClick();
        Intent detailIntent = started(main, NewVideoDetailActivity.class);
        NewVideoDetailActivity detail = Robolectric.buildActivity(NewVideoDetailActivity.class, detailIntent).setup().get();
        waitFor("the video's page", () -> laidOut(detail).findViewById(R.id.immersive_title_top) != null);
        assertEquals(title, String.valueOf(((TextView) detail.findViewById(R.id.immersive_title_top)).getText()));

        detail.findViewById(R.id.large_image).performClick();
        waitFor("the media player to play the clip", () -> played(players, CLIP));
        assertEquals(second.article.article.mGroupId, VideoPlayerController2.getInstance().getArticle().mGroupId);
    }
}
