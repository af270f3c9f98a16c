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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.feed.FeedItemCard;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.view.VideoUserActionView;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Job 16: the video tab's immersive channel opens the tapped video in the immersive list (which
 * asks the server for related videos) and plays it; its comment action opens the immersive detail
 * on the same video, which goes on playing it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveVideoTest {
    static final String CLIP = VideoDetailTest.CLIP;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /** The server's category item (of the video tab) with the id. */
    static JsonObject videoTabCategory(String id) {
        for (JsonElement e : BackendServer.get().state.object("feed").getAsJsonObject("categories")
                .getAsJsonObject("video").getAsJsonArray("category_list")) {
            if (id.equals(e.getAsJsonObject().get("category").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The view showing the text, or its nearest ancestor that answers a tap. */
    static View tappable(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The n-th video card (from 0) of the category's list on screen, scrolled to as a person would. */
    static FeedItemCard card(Activity activity, String category, int n) {
        List<RecyclerView> lists = new ArrayList<>();
        all(VideoDetailTest.laidOut(activity), RecyclerView.class, lists);
        for (RecyclerView list : lists) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            for (int position = 0; at[0] == 0 && list.isShown() && position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                VideoDetailTest.laidOut(activity);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                if (holder instanceof FeedItemCard.FeedItemViewHolder) {
                    FeedItemCard card = ((FeedItemCard.FeedItemViewHolder) holder).getOwner();
                    if (category.equals(card.article.category) && card.article.article.mVideo.isVideo() && n-- == 0) {
                        return card;
                    }
                }
            }
        }
        return null;
    }

    static <T extends View> void all(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, into);
        }
    }

    /** The immersive list's rows, laid out. */
    static RecyclerView rows(Activity activity) {
        List<RecyclerView> lists = new ArrayList<>();
        all(VideoDetailTest.laidOut(activity), RecyclerView.class, lists);
        for (RecyclerView list : lists) {
            if (list.getAdapter() instanceof ImmersiveVideoAdapter) {
                return list;
            }
        }
        return null;
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void immersiveListAndDetailOpenOnTheTappedVideoAndPlayIt() throws Exception {
        // the server marks the video tab's "Clips" channel immersive
        JsonObject clips = videoTabCategory("video");
        clips.addProperty("video_player_mode", "immersive");
        try {
            VideoDetailTest.reopenClickGate();
            // an earlier test of this JVM may have left the app's category list (a static) with the
            // server's older answer; this start asks for it anew
            java.lang.reflect.Field categories = CategoryManager.class.getDeclaredField("instance");
            categories.setAccessible(true);
            categories.set(null, null);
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
                    VideoDetailTest.started(splash, BottomTabMainActivity.class)).setup().get();
            BackendServer server = BackendServer.get();
            VideoDetailTest.waitFor("the stream", () -> !server.calls("GET", "/api/584/stream").isEmpty());
            VideoDetailTest.waitFor("the Clips channel", () -> tappable(VideoDetailTest.laidOut(main), "Clips") != null);
            tappable(VideoDetailTest.laidOut(main), "Clips").performClick();
            VideoDetailTest.waitFor("the Clips stream", () -> server.calls("GET", "/api/584/stream").stream()
                    .anyMatch(call -> "video".equals(call.param("category"))));
            VideoDetailTest.waitFor("a second Clips card", () -> card(main, "video", 1) != null);
            FeedItemCard second = card(main, "video", 1);
            long chosen = second.article.article.mGroupId;
            while (shadowOf(main).getNextStartedActivity() != null) {
                // what the main screen started before the tap
            }

            second.getHolder().itemView.performClick();
            ImmersiveVideoActivity list = Robolectric.buildActivity(ImmersiveVideoActivity.class,
                    VideoDetailTest.started(main, ImmersiveVideoActivity.class)).setup().get();
            VideoDetailTest.waitFor("the related videos", () -> server.calls("GET", "/api/584/article/info").stream()
                    .anyMatch(call -> "video_immersive".equals(call.param("mode"))));
            // the list opens on the tapped video, as its first row
            VideoDetailTest.waitFor("the list's first row", () -> rows(list) != null && rows(list).getChildCount() > 0);
            RecyclerView rows = rows(list);
            assertEquals(chosen, ((ImmersiveVideoAdapter) rows.getAdapter()).getItem(0).article.mGroupId);
            // a tap on its picture plays it (a device also starts it on its own once the list is laid out)
            if (!VideoDetailTest.played(players, CLIP)) {
                rows.getChildAt(0).findViewById(R.id.large_image).performClick();
            }
            VideoDetailTest.waitFor("the immersive list to play the clip", () -> VideoDetailTest.played(players, CLIP));
            assertEquals(chosen, VideoPlayerController2.getInstance().getArticle().mGroupId);

            first(rows.getChildAt(0), VideoUserActionView.class).commentView.performClick();
            ImmersiveVideoDetailActivity detail = Robolectric.buildActivity(ImmersiveVideoDetailActivity.class,
                    VideoDetailTest.started(list, ImmersiveVideoDetailActivity.class)).setup().get();
            VideoDetailTest.waitFor("the detail's title", () -> VideoDetailTest.laidOut(detail).findViewById(R.id.immersive_title_top) != null);
            assertEquals(second.article.article.mTitle,
                    String.valueOf(((TextView) detail.findViewById(R.id.immersive_title_top)).getText()));
            // the detail goes on with the list's player, on the same video
            VideoDetailTest.laidOut(detail);
            assertTrue(VideoDetailTest.played(players, CLIP));
            assertEquals(chosen, VideoPlayerController2.getInstance().getArticle().mGroupId);
        } finally {
            clips.remove("video_player_mode");
        }
    }
}
