package com.ss.android.application.article.video.page;

import static com.ss.android.article.pagenewark.AppSteps.assertWhole;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.tapAt;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.CommentsTest;
import com.ss.android.application.article.detail.NewVideoDetailActivity;
import com.ss.android.application.article.detail.newdetail.AbsDetailFragment;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * From the start, a video card (not the first) opens the video's page, which asks the
 * server for the video's info (its related videos) and plays the clip at one tap, showing its length; the
 * seek bar keeps pace, and Back leaves full screen before it closes the page; so does the clip's end. A clip that the
 * decoder fails on shows Retry, whose tap plays it again. The bar under the page shows its counts; a
 * comment posted from the bar's box stays on the page once that panel closes, one posted from the
 * page's box joins its comments, which stay as one tap plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDetailTest {
    public static final String CLIP = "https://i.apphost.example/media/clip.mp4";

    /** The media players that the app creates; the host's decoder knows the clip is 2 s long. */
    public static List<MediaPlayer> players() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        return players;
    }

    /** Whether a media player was given the clip and plays it (or played it to its end). */
    public static boolean played(List<MediaPlayer> players) {
        for (MediaPlayer created : players) {
            ShadowMediaPlayer shadow = shadowOf(created);
            if (DataSource.toDataSource(CLIP).equals(shadow.getDataSource())
                    && (shadow.getState() == ShadowMediaPlayer.State.STARTED
                    || shadow.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
                return true;
            }
        }
        return false;
    }

    /** The feed's list that the screen shows (a pager's other pages lie outside the window), or null. */
    public static RecyclerView shownList(View root) {
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof ArticleListAdapter
                && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The card of the first wanted cell of the feed list that the screen shows, once it shows whole;
     * until then the list is swiped up as a person does (so call it while waiting); or null.
     */
    public static View card(Activity screen, Predicate<CellRef> wanted) {
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        ArticleListAdapter adapter = list == null ? null : (ArticleListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCellCount(); i++) {
            if (adapter.getCell(i) instanceof CellRef && wanted.test((CellRef) adapter.getCell(i))) {
                return AppSteps.rowWhole(list, i + adapter.getHeaderCount());
            }
        }
        return null;
    }

    /** The cell that a card of a feed list shows. */
    public static CellRef cellOf(View card) {
        RecyclerView list = (RecyclerView) card.getParent();
        ArticleListAdapter adapter = (ArticleListAdapter) list.getAdapter();
        return (CellRef) adapter.getCell(list.getChildAdapterPosition(card) - adapter.getHeaderCount());
    }

    /** The card (a list's row) that shows the view. */
    public static View cardOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static boolean isVideo(CellRef cell) {
        return cell.article != null && cell.article.mVideo.isVideo();
    }

    @Test
    public void videoCardOpensItsPageWhichPlaysAndBackLeavesFullScreenFirst() throws Exception {
        List<MediaPlayer> players = players();
        // the player's stand-in plays the clip for a minute: a person's taps take longer than its 2 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(60000, 0));
        BottomTabMainActivity main = AppSteps.start();
        View[] card = new View[1];
        waitFor("the second video's card", () -> (card[0] = card(main,
                cell -> isVideo(cell) && "Street band plays the old town".equals(cell.article.mTitle))) != null);
        CellRef shown = cellOf(card[0]);
        // a tap on the cover (its title band too) plays the video in the feed; a tap on the info
        // line under it, the author's name, opens its page
        tap(card[0].findViewById(R.id.author_layout));

        NewVideoDetailActivity detail = AppSteps.next(main, NewVideoDetailActivity.class);
        awaitText(detail.getWindow().getDecorView(), shown.article.mTitle);
        assertEquals(String.valueOf(shown.article.mGroupId),
                AppSteps.awaitCalls("GET", "/api/584/article/info", 1).get(0).param("group_id"));
        // one tap on the cover plays
        tap(detail.findViewById(R.id.large_image));
        waitFor("the clip to play", () -> played(players));
        assertEquals(shown.article.mGroupId, VideoPlayerController2.getInstance().getArticle().mGroupId);
        View player = VideoPlayerController2.getInstance().getPlayerView().getView();
        TextView length = (TextView) player.findViewById(R.id.video_time_txt);
        waitFor("the clip's length", () -> "01:00".equals(String.valueOf(length.getText())));
        assertWhole(length);
        AppSteps.picture(detail, "video-page");

        // at 00:02 of the minute, a tap beside the pause button shows the controls: the seek bar's
        // thumb near the start, and the full-screen button clear of the length
        waitFor("00:02 of the clip", () -> VideoPlayerController2.getInstance().getCurrentPosition() >= 2000);
        tapAt(player, 0.25f);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.video_seekbar);
        waitFor("the controls", seekBar::isShown);
        assertTrue("the thumb near the start: " + seekBar.getProgress() + " of " + seekBar.getMax(),
                seekBar.getProgress() > 0 && seekBar.getProgress() * 10 < seekBar.getMax());
        View fullScreen = player.findViewById(R.id.fullscreen_btn);
        assertFalse("the length lies clear of the full-screen button", Rect.intersects(onScreen(length), onScreen(fullScreen)));
        AppSteps.picture(detail, "video-controls");
        tap(fullScreen);
        assertTrue(VideoPlayerController2.getInstance().isFullscreen());
        AppSteps.picture(detail, "video-full-screen");

        AppSteps.back(detail);
        assertFalse("Back leaves full screen", VideoPlayerController2.getInstance().isFullscreen());
        assertFalse("the page stays", detail.isFinishing());
        awaitText(detail.getWindow().getDecorView(), shown.article.mTitle);
        AppSteps.picture(detail, "video-page-after-back");
        AppSteps.back(detail);
        waitFor("a second Back to close the page", detail::isFinishing);
    }

    @Test
    public void aClipPlayedToItsEndLeavesFullScreen() throws Exception {
        List<MediaPlayer> players = players();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(10000, 0));
        NewVideoDetailActivity detail = CommentsTest.openVideoPage(AppSteps.start());
        tap(detail.findViewById(R.id.large_image));
        waitFor("the clip to play", () -> played(players));
        View player = VideoPlayerController2.getInstance().getPlayerView().getView();
        tapAt(player, 0.25f);
        View fullScreen = player.findViewById(R.id.fullscreen_btn);
        waitFor("the controls", fullScreen::isShown);
        tap(fullScreen);
        assertTrue(VideoPlayerController2.getInstance().isFullscreen());
        waitFor("the clip's end", () -> shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        assertFalse("the clip's end leaves full screen", VideoPlayerController2.getInstance().isFullscreen());
        AppSteps.picture(detail, "video-ended");
    }

    @Test
    public void aClipThatFailsShowsRetryWhoseTapPlaysItAgain() throws Exception {
        List<MediaPlayer> players = players();
        // the host's decoder fails on the clip half a second in
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 0);
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), broken);
        NewVideoDetailActivity detail = CommentsTest.openVideoPage(AppSteps.start());
        tap(detail.findViewById(R.id.large_image));
        View retry = VideoPlayerController2.getInstance().getPlayerView().getView().findViewById(R.id.error_retry);
        waitFor("Retry", retry::isShown);
        assertWhole(retry);
        AppSteps.picture(detail, "video-retry");
        // the decoder takes the clip now
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(60000, 0));
        tap(retry);
        waitFor("the clip to play again", () -> played(players));
        AppSteps.picture(detail, "video-retried");
    }

    @Test
    public void aCommentPostedFromThePageStaysListedAndOneTapPlays() throws Exception {
        List<MediaPlayer> players = players();
        BottomTabMainActivity main = AppSteps.start();
        // signed in on the Me tab, which hands the session to the comment host (AppSteps.signIn)
        AppSteps.signIn(main);
        AppSteps.openTab(main, 0);
        NewVideoDetailActivity detail = CommentsTest.openVideoPage(main);
        View page = detail.getWindow().getDecorView();
        awaitText(page, "What a calm morning on the water.");
        // the bar under the page shows the video's counts from the start: its two comments, no like yet
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.tool_bar);
        TextView count = (TextView) bar.getChildAt(1);
        waitFor("the bar's comment count", () -> "2".contentEquals(count.getText()));
        assertEquals("Like", ((TextView) bar.getChildAt(2)).getText().toString());
        AppSteps.picture(detail, "video-bar");
        // a comment written from the bar's box, in the panel over the page, stays on the page once the panel closes
        tap(bar.getChildAt(0));
        CommentsTest.write(detail, "Posted from the bar", "video-bar-comment-posting");
        AppSteps.awaitCall("POST", "/api/584/comment/post_comment");
        awaitText(page, "Posted from the bar");
        // Back closes the panel; the page stays, the comment listed and counted
        AppSteps.back(detail);
        waitFor("the panel to close", () -> detail.getSupportFragmentManager().findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG) == null);
        assertFalse("the page stays", detail.isFinishing());
        awaitText(page, "Posted from the bar");
        assertEquals("3", count.getText().toString());
        AppSteps.picture(detail, "video-bar-comment-posted");
        // then one from the page's own box, which the bar counts too
        tap(detail.findViewById(R.id.add_comment_bar));
        CommentsTest.write(detail, "Lovely light on the harbour", "video-comment-posting");
        AppSteps.awaitCalls("POST", "/api/584/comment/post_comment", 2);
        awaitText(page, "Lovely light on the harbour");
        assertEquals("4", count.getText().toString());
        AppSteps.picture(detail, "video-comment-posted");
        // one tap on the cover plays; the comments stay, the posted one among them
        tap(detail.findViewById(R.id.large_image));
        waitFor("the clip to play", () -> played(players));
        AppSteps.assertOnScreen(AppSteps.shownText(page, "Lovely light on the harbour"));
        AppSteps.assertOnScreen(AppSteps.shownText(page, "Posted from the bar"));
        AppSteps.picture(detail, "video-comment-posted-plays");
    }

    private static Rect onScreen(View view) {
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        return seen;
    }
}
