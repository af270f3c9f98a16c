package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.newdetail.AbsDetailFragment;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.page.VideoDetailTest;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * Comments (job 11): the toolbar's comment count opens the panel over the article with its
 * comments from the server, the end of the list loads the next page, a signed-in reader's comment
 * goes to the server and tops the list and the toolbar's count, a comment's digg reaches the
 * server, and a tapped comment opens the box to reply to it. On the video page a tapped comment
 * opens its detail over the comments, and the player's action bar in full screen opens the video's
 * comment page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest {
    static int comments(ListView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof CommentItem ? 1 : 0;
        }
        return n;
    }

    /** The comment box that a tap opened: the text typed, then published. */
    static void write(String text) {
        AppSteps.waitFor("the comment box", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.ss_share_text)).setText(text);
        AppSteps.tap(box.findViewById(R.id.publish_btn));
    }

    /** Time passes after each test, so the app's click gate (a static flag) reopens for the next. */
    @After
    public void clickGateReopens() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void panelListsPagesPostsDiggsAndReplies() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        NewDetailActivity detail = ArticleDetailTest.openCard(main, 3);
        TextView count = (TextView) ((ViewGroup) detail.findViewById(R.id.tool_bar)).getChildAt(1);
        AppSteps.waitFor("the comment count", () -> "25".contentEquals(count.getText()));
        AppSteps.tap(count);
        AppSteps.waitFor("the panel", () -> detail.getSupportFragmentManager()
                .findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG) != null);
        View panel = detail.getSupportFragmentManager().findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG).getView();
        ListView list = (ListView) panel.findViewById(R.id.list_view);
        AppSteps.awaitText(list, "Comment 25 on the storm report");
        AppSteps.picture(detail, "comments");
        assertEquals("the first page", 20, comments(list));

        AppSteps.waitFor("the next page at the end of the list", () -> {
            list.scrollListBy(list.getHeight() / 2);
            return comments(list) == 25;
        });
        List<BackendServer.Call> pages = BackendServer.get().calls("GET", "/api/584/comment/comments");
        assertEquals("20", pages.get(pages.size() - 1).param("offset"));

        AppSteps.tap(panel.findViewById(R.id.add_comment_bar));
        write("My view on the storm");
        AppSteps.awaitCall("POST", "/api/584/comment/post_comment");
        AppSteps.waitFor("the new comment on top", () -> {
            list.setSelection(0);
            return AppSteps.shownText(list, "My view on the storm") != null;
        });
        assertEquals("and counted in the toolbar", "26", count.getText().toString());

        View second = AppSteps.shownText(list, "Comment 25 on the storm report");
        while (second.getParent() != list) {
            second = (View) second.getParent();
        }
        long secondId = ((CommentItem) list.getItemAtPosition(list.getPositionForView(second))).mId;
        AppSteps.tap(second.findViewById(R.id.dig_view));
        AppSteps.waitFor("the comment's digg on the server", () -> BackendServer.get().state.array("actions")
                .toString().contains(String.valueOf(secondId)));

        AppSteps.tap(second);
        write("A reply on the storm");
        AppSteps.awaitCalls("POST", "/api/584/comment/post_comment", 2);
        List<BackendServer.Call> posts = BackendServer.get().calls("POST", "/api/584/comment/post_comment");
        assertEquals("the reply names the tapped comment", secondId,
                posts.get(1).json().get("reply_to_comment_id").getAsLong());
        assertOnScreen(AppSteps.awaitText(list, "A reply on the storm"));
        assertTrue(comments(list) > 25);
    }

    /** The first tab's card of the seed's first video, tapped: the video page. */
    static NewVideoDetailActivity openVideoPage(BottomTabMainActivity main) {
        View[] card = new View[1];
        AppSteps.waitFor("the video card", () -> (card[0] = VideoDetailTest.card(main,
                cell -> "Sunrise over the harbour".equals(cell.article.mTitle))) != null);
        AppSteps.tap(card[0].findViewById(R.id.root));
        return AppSteps.next(main, NewVideoDetailActivity.class);
    }

    /** A person's single tap: after a person's pause, a touch down and up halfway down the view, at across its width. */
    static void touch(Activity screen, View view, float across) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertOnScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * across;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        assertTrue(window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        assertTrue(window.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0)));
    }

    @Test
    public void videoPageCommentOpensItsDetailOverTheComments() throws Exception {
        NewVideoDetailActivity detail = openVideoPage(AppSteps.start());
        View text = AppSteps.awaitText(detail.getWindow().getDecorView(), "What a calm morning on the water.");
        AppSteps.picture(detail, "video-comments");
        View section = text;
        while (section.findViewById(R.id.comment_detail_container) == null) {
            section = (View) section.getParent();
        }
        touch(detail, text, 0.5f);
        View container = section.findViewById(R.id.comment_detail_container);
        assertOnScreen(AppSteps.awaitText(container, "Cleo: What a calm morning on the water."));
        AppSteps.picture(detail, "video-comment-detail");
    }

    @Test
    public void fullScreenPlayersCommentOpensTheVideosCommentPage() throws Exception {
        List<MediaPlayer> players = VideoDetailTest.players();
        // the player's stand-in plays the clip for a minute: a person's taps take longer than its 2 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VideoDetailTest.CLIP), new ShadowMediaPlayer.MediaInfo(60000, 0));
        NewVideoDetailActivity detail = openVideoPage(AppSteps.start());
        View screen = detail.getWindow().getDecorView();
        AppSteps.tap(detail.findViewById(R.id.large_image));
        AppSteps.waitFor("the clip to play", () -> VideoDetailTest.played(players));
        // the player's taps go beside the pause button in its centre
        View player = VideoPlayerController2.getInstance().getPlayerView().getView();
        touch(detail, player, 0.25f);
        AppSteps.waitFor("the first tap to close the comments",
                () -> AppSteps.shownText(screen, "What a calm morning on the water.") == null);
        touch(detail, player, 0.25f);
        View controls = player.findViewById(R.id.bottom_bar);
        AppSteps.waitFor("the player's controls after the double-tap timeout", controls::isShown);
        AppSteps.picture(detail, "player-controls");
        // the pause button pauses the clip and plays it on
        AppSteps.tap(player.findViewById(R.id.pause_video));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
        AppSteps.tap(player.findViewById(R.id.pause_video));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        AppSteps.tap(player.findViewById(R.id.fullscreen_btn));
        AppSteps.picture(detail, "player-full-screen");
        AppSteps.tap(player.findViewById(R.id.video_list_comment));
        AppSteps.waitFor("the comment page", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppSteps.awaitText(page, "What a calm morning on the water.");
        AppSteps.awaitText(page, "The light at the end is lovely.");
        AppSteps.picture(page, "video-comment-page");

        // back closes the comment page, then the full screen
        ShadowDialog.getLatestDialog().onBackPressed();
        detail.onBackPressed();
        assertFalse(VideoPlayerController2.getInstance().isFullscreen());
    }
}
