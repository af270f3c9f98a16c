/*
 * Drives the app from its start into the "Clips" channel, then into the immersive list and its
 * detail. Each step is checked three ways: against the calls the test server records, against the
 * media players the app creates, and against what the screen shows. `VideoDetailTest`'s helpers
 * are shared here: `players()` collects every created player, `card()` swipes the feed until a
 * wanted card shows whole, and `cellOf`/`cardOf` map between rows and cells. The cell chosen in
 * the feed carries the group id and title that every later screen is checked against.
 */
package com.ss.android.application.article.video.page;

import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.view.VideoUserActionView;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import backend.BackendServer;

/**
 * The server's "Clips" channel is immersive: a card there opens the immersive list on the
 * tapped video (the list asks the server for the related videos) and plays it; its comment action
 * opens the immersive detail, which goes on with the same video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImmersiveVideoTest {
    @Test
    public void clipsCardOpensTheImmersiveListWhichPlaysIt() throws Exception {
        // Called before the app starts, so every player it creates lands in this list.
        List<MediaPlayer> players = VideoDetailTest.players();
        // the clip lasts a minute: at its end the list would go on to the next video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VideoDetailTest.CLIP), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The media info above is registered after `players()`, so the minute rather than the 2 s
        // is what the decoder reports for the clip.
        BottomTabMainActivity main = AppSteps.start();
        View screen = main.getWindow().getDecorView();
        View clips = awaitText(screen, "Clips");
        // The "Clips" text itself need not take taps; the loop climbs to the first ancestor that
        // has a click listener.
        while (!clips.hasOnClickListeners()) {
            clips = (View) clips.getParent();
        }
        tap(clips);
        // A stream request with category "video" shows that the channel has switched.
        waitFor("the Clips stream", () -> BackendServer.get().calls("GET", "/api/584/stream").stream()
                .anyMatch(call -> "video".equals(call.param("category"))));
        // A one-element array lets the lambda store the card it found, since captured locals must
        // be effectively final.
        View[] card = new View[1];
        waitFor("a Clips card", () -> (card[0] = VideoDetailTest.card(main,
                cell -> "video".equals(cell.category) && VideoDetailTest.isVideo(cell))) != null);
        CellRef chosen = VideoDetailTest.cellOf(card[0]);
        // the cover plays in the list; the card's info line opens the video
        tap(card[0].findViewById(R.id.author_layout));

        ImmersiveVideoActivity immersive = AppSteps.next(main, ImmersiveVideoActivity.class);
        // Server params are strings, so the group id is compared as text; the mode
        // "video_immersive" tells this request apart from other article info calls.
        waitFor("the related videos", () -> BackendServer.get().calls("GET", "/api/584/article/info").stream()
                .anyMatch(call -> "video_immersive".equals(call.param("mode"))
                        && String.valueOf(chosen.article.mGroupId).equals(call.param("group_id"))));
        // `cardOf` climbs from the title to the row that sits directly in the RecyclerView, so the
        // row's parent is that list.
        View row = VideoDetailTest.cardOf(awaitText(immersive.getWindow().getDecorView(), chosen.article.mTitle));
        RecyclerView rows = (RecyclerView) row.getParent();
        // Position 0 means the tapped video heads the list, ahead of any related ones.
        assertEquals("the list opens on the tapped video", 0, rows.getChildAdapterPosition(row));
        waitFor("the immersive list to play the clip", () -> VideoDetailTest.played(players));
        assertEquals(chosen.article.mGroupId, VideoPlayerController2.getInstance().getArticle().mGroupId);
        AppSteps.picture(immersive, "immersive-list");

        tap(((VideoUserActionView) row.findViewById(R.id.bottom_bar_layout)).commentView);
        ImmersiveVideoDetailActivity detail = AppSteps.next(immersive, ImmersiveVideoDetailActivity.class);
        awaitText(detail.getWindow().getDecorView(), chosen.article.mTitle);
        // Checked at once, with no wait and no tap, so the playback begun in the list must still
        // be running.
        assertTrue("the detail goes on with the list's player", VideoDetailTest.played(players));
        assertEquals(chosen.article.mGroupId, VideoPlayerController2.getInstance().getArticle().mGroupId);
        AppSteps.picture(detail, "immersive-detail");
    }
}
