package com.ss.android.application.article.video.page;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.NewVideoDetailActivity;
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
 * Job 15: from the start, a video card opens the video's page, which asks the server for the
 * video's info (its related videos) and plays the clip, showing its length.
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

    /** The card of the first wanted cell of the feed list that the screen shows, scrolled to as a person would; or null. */
    public static View card(Activity screen, Predicate<CellRef> wanted) {
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        ArticleListAdapter adapter = list == null ? null : (ArticleListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCellCount(); i++) {
            if (adapter.getCell(i) instanceof CellRef && wanted.test((CellRef) adapter.getCell(i))) {
                list.scrollToPosition(i + adapter.getHeaderCount());
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i + adapter.getHeaderCount());
                return holder == null ? null : holder.itemView;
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
    public void videoCardOpensThePageThatPlaysTheClipAndShowsItsLength() throws Exception {
        List<MediaPlayer> players = players();
        BottomTabMainActivity main = AppSteps.start();
        View[] card = new View[1];
        waitFor("a video card", () -> (card[0] = card(main, VideoDetailTest::isVideo)) != null);
        CellRef shown = cellOf(card[0]);
        tap(card[0].findViewById(R.id.root));

        NewVideoDetailActivity detail = AppSteps.next(main, NewVideoDetailActivity.class);
        awaitText(detail.getWindow().getDecorView(), shown.article.mTitle);
        assertEquals(String.valueOf(shown.article.mGroupId),
                AppSteps.awaitCalls("GET", "/api/584/article/info", 1).get(0).param("group_id"));
        tap(detail.findViewById(R.id.large_image));
        waitFor("the clip to play", () -> played(players));
        assertEquals(shown.article.mGroupId, VideoPlayerController2.getInstance().getArticle().mGroupId);
        TextView length = (TextView) detail.findViewById(R.id.video_time_txt);
        waitFor("the clip's length", () -> "00:02".equals(String.valueOf(length.getText())));
        assertOnScreen(length);
        AppSteps.picture(detail, "video-page");
    }
}
