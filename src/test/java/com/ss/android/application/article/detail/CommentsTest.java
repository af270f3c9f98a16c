package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ss.android.application.app.core.ExtendedApiPaths;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.newdetail.AbsDetailFragment;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.page.VideoDetailTest;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.retrofit.RetrofitApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.State;

/**
 * Comments: the toolbar's comment count opens the panel over the article with its
 * comments from the server, each row reading name, text, time, likes and Reply; a signed-in
 * reader's comment, typed into the box's field at the bottom, goes to the server and tops the list
 * and the toolbar's count, a comment's digg reaches the server, a tapped comment opens the box to
 * reply to it, and the end of the list loads the next page. On the video page a tapped comment
 * opens its detail over the comments, which Back closes, the page's bar opens the box, after whose
 * Back the comments stay and one tap plays, and the player's action bar in full screen opens the
 * video's comment page. A reader's own comment, deleted after its confirm, leaves the list and the
 * server.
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

    /**
     * The comment box that a tap opened over the screen: the text typed into its field, which shows
     * it, then Publish beside it tapped.
     */
    public static void write(Activity screen, String text, String picture) throws Exception {
        AppSteps.waitFor("the comment box", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        View bar = box.getWindow().getDecorView();
        EditText field = (EditText) box.findViewById(R.id.ss_share_text);
        AppSteps.type(field, text);
        assertEquals(field, AppSteps.shownText(bar, text));
        AppSteps.assertWhole(field);
        View publish = AppSteps.assertWhole(box.findViewById(R.id.publish_btn));
        // Robolectric puts each window at the top of the screen; the system puts the box's by its
        // gravity: a bar at the bottom, as wide as the screen
        WindowManager.LayoutParams window = box.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(480, bar.getWidth());
        assertTrue("a bar, " + bar.getHeight() + " px high", bar.getHeight() < 200);
        onScreen(screen, bar, picture);
        AppSteps.tap(publish);
    }

    /** The screen with the box's window at the bottom, where the system puts it, to target/NAME.png. */
    private static void onScreen(Activity screen, View bar, String name) throws Exception {
        View window = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        canvas.translate(0, 800 - bar.getHeight());
        bar.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    /** Where the row's view of this id shows on screen. */
    private static int[] at(View row, int id) {
        int[] at = new int[2];
        assertOnScreen(row.findViewById(id)).getLocationOnScreen(at);
        return at;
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

        AppSteps.tap(panel.findViewById(R.id.add_comment_bar));
        write(detail, "My view on the storm", "comment-box");
        AppSteps.awaitCall("POST", "/api/584/comment/post_comment");
        AppSteps.awaitText(list, "My view on the storm");
        assertEquals("and counted in the toolbar", "26", count.getText().toString());

        View second = AppSteps.shownText(list, "Comment 25 on the storm report");
        while (second.getParent() != list) {
            second = (View) second.getParent();
        }
        long secondId = ((CommentItem) list.getItemAtPosition(list.getPositionForView(second))).mId;
        // the row reads the name, the text, then the time, the likes and Reply in a line
        int[] name = at(second, R.id.ss_user);
        int[] said = at(second, R.id.ss_content);
        int[] time = at(second, R.id.ss_time);
        int[] likes = at(second, R.id.dig_view);
        int[] reply = at(second, R.id.comment_count);
        assertTrue(name[1] < said[1] && said[1] < time[1]);
        assertTrue(time[0] < likes[0] && likes[0] < reply[0]);
        AppSteps.tap(second.findViewById(R.id.dig_view));
        AppSteps.waitFor("the comment's digg on the server", () -> AppSteps.serverHolds("actions",
                String.valueOf(secondId)));

        AppSteps.tap(second);
        write(detail, "A reply on the storm", "reply-box");
        AppSteps.awaitCalls("POST", "/api/584/comment/post_comment", 2);
        List<BackendServer.Call> posts = BackendServer.get().calls("POST", "/api/584/comment/post_comment");
        assertEquals("the reply names the tapped comment", secondId,
                posts.get(1).json().get("reply_to_comment_id").getAsLong());
        // the reply reads "Name: text" in one line, in the row right under the comment it answers
        TextView replyText = AppSteps.awaitText(list, ": A reply on the storm");
        View replied = AppSteps.shownText(list, "Comment 25 on the storm report");
        View row = replyText;
        while (replied.getParent() != list || row.getParent() != list) {
            replied = replied.getParent() != list ? (View) replied.getParent() : replied;
            row = row.getParent() != list ? (View) row.getParent() : row;
        }
        assertEquals(replied.getBottom() + list.getDividerHeight(), row.getTop());
        assertEquals(1, replyText.getLineCount());
        AppSteps.picture(detail, "comment-reply");
        AppSteps.waitFor("the next page at the end of the list", () -> {
            AppSteps.swipeUp(list);
            return AppSteps.shownText(list, "Comment 1 on the storm report") != null;
        });
        List<BackendServer.Call> pages = BackendServer.get().calls("GET", "/api/584/comment/comments");
        assertEquals("20", pages.get(pages.size() - 1).param("offset"));

    }

    @Test
    public void ownCommentsDeleteAsksThenLeavesTheServerAndTheList() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        // the reader's own comment on the video, on the server
        synchronized (BackendServer.get().state) {
            JsonArray held = BackendServer.get().state.object("detail").getAsJsonArray("comments");
            JsonObject own = State.find(held, "id", "5201").deepCopy();
            own.addProperty("id", 5299);
            own.addProperty("user_id", 1001);
            own.addProperty("text", "Mine to delete");
            held.add(own);
        }
        AppSteps.openTab(main, 0);
        NewVideoDetailActivity video = openVideoPage(main);
        View mine = AppSteps.awaitText(video.getWindow().getDecorView(), "Mine to delete");
        while (!(mine.getParent() instanceof ListView)) {
            mine = (View) mine.getParent();
        }
        AppSteps.tap(mine.findViewById(R.id.delete));
        AppSteps.waitFor("the confirm", () -> AppSteps.shownText(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), "Delete this comment?") != null);
        AppSteps.tap(AppSteps.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm"));
        AppSteps.waitFor("the comment to leave the list and the server", () -> AppSteps.shownText(video.getWindow()
                .getDecorView(), "Mine to delete") == null && !AppSteps.serverHolds("detail", "Mine to delete"));
        // someone else's comment stays
        assertTrue(RetrofitApiClient.getInstance().post(ExtendedApiPaths.COMMENT_DELETE, "{\"comment_id\":5201}")
                .contains("error") && AppSteps.serverHolds("detail", "What a calm morning"));
        AppSteps.back(video);
        View page = openVideoPage(main).getWindow().getDecorView();
        AppSteps.awaitText(page, "What a calm morning on the water.");
        assertNull(AppSteps.shownText(page, "Mine to delete"));
    }

    /**
     * The first tab's card of the seed's first video, tapped below its cover (a tap on the cover,
     * title band included, plays the video in the list): the video page.
     */
    public static NewVideoDetailActivity openVideoPage(BottomTabMainActivity main) {
        View title = AppSteps.awaitText(main.getWindow().getDecorView(), "Sunrise over the harbour");
        View card = title;
        while (card.getId() != R.id.root) {
            card = (View) card.getParent();
        }
        AppSteps.tap(card.findViewById(R.id.video_author_name));
        return AppSteps.next(main, NewVideoDetailActivity.class);
    }

    @Test
    public void videoPageCommentOpensItsDetailOverTheComments() throws Exception {
        List<MediaPlayer> players = VideoDetailTest.players();
        NewVideoDetailActivity detail = openVideoPage(AppSteps.start());
        View text = AppSteps.awaitText(detail.getWindow().getDecorView(), "What a calm morning on the water.");
        AppSteps.picture(detail, "video-comments");
        View section = text;
        while (section.findViewById(R.id.comment_detail_container) == null) {
            section = (View) section.getParent();
        }
        AppSteps.tap(text);
        View container = section.findViewById(R.id.comment_detail_container);
        assertOnScreen(AppSteps.awaitText(container, "What a calm morning on the water."));
        AppSteps.picture(detail, "video-comment-detail");
        // Back closes the comment's detail; the page stays
        AppSteps.back(detail);
        AppSteps.waitFor("the detail to close", () -> AppSteps.shownText(container, "What a calm morning on the water.") == null);
        assertFalse("the page stays", detail.isFinishing());
        AppSteps.picture(detail, "video-comment-detail-back");

        // the page's grey bar opens the comment box
        AppSteps.tap(detail.findViewById(R.id.add_comment_bar));
        AppSteps.waitFor("the comment box", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        AppSteps.assertWhole(box.findViewById(R.id.ss_share_text));
        onScreen(detail, box.getWindow().getDecorView(), "video-comment-box");
        // Back closes the box; the comments stay listed, and one tap on the cover plays
        AppSteps.back(box.getWindow().getDecorView());
        assertFalse(box.isShowing());
        AppSteps.picture(detail, "video-comment-box-closed");
        AppSteps.tap(detail.findViewById(R.id.large_image));
        AppSteps.waitFor("the clip to play", () -> VideoDetailTest.played(players));
        assertOnScreen(AppSteps.shownText(section, "What a calm morning on the water."));
        AppSteps.picture(detail, "video-comment-box-closed-plays");
    }

    @Test
    public void fullScreenPlayersCommentOpensTheVideosCommentPage() throws Exception {
        List<MediaPlayer> players = VideoDetailTest.players();
        // the player's stand-in plays the clip for a minute: a person's taps take longer than its 2 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VideoDetailTest.CLIP), new ShadowMediaPlayer.MediaInfo(60000, 0));
        NewVideoDetailActivity detail = openVideoPage(AppSteps.start());
        // one tap on the cover plays the clip
        AppSteps.tap(detail.findViewById(R.id.large_image));
        AppSteps.waitFor("the clip to play", () -> VideoDetailTest.played(players));
        // the player's taps go beside the pause button in its centre
        View player = VideoPlayerController2.getInstance().getPlayerView().getView();
        AppSteps.tapAt(player, 0.25f);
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

        // Back closes the comment page over the full-screen player (Back in full screen itself is VideoDetailTest's)
        Dialog comments = ShadowDialog.getLatestDialog();
        AppSteps.back(page);
        assertFalse(comments.isShowing());
        assertTrue(VideoPlayerController2.getInstance().isFullscreen());
    }
}
