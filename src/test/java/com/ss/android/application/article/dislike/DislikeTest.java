/*
 * Robolectric test of disliking a feed card. It adds a copy of article 6100000000000000004 to the
 * backend's articles, with its own ids, title, source and times, before the app starts. It then
 * opens My city and Harbourview and climbs from the title to the card row. It opens the dislike
 * dialog from the card's pop icon, ticks reason 1 and taps OK. It checks the push calls, then that
 * a refresh and a fresh start both leave the card out. drawn counts a view's drawn and bluish
 * pixels to tell the check mark from the other marks.
 */
package com.ss.android.application.article.dislike;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.dislike.negfeedback.SplashUpDislikeDialog;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** A card's pop icon, a reason and OK: the card leaves, the server hears it, and it stays out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DislikeTest {
    private static final String DISLIKED = "Ferry times change";

    @Test
    public void dislikedCardLeavesReachesTheServerAndStaysOut() throws Exception {
        // The backend starts before its state is edited, so the added story is there when the app
        // first asks for the feed.
        BackendServer.start();
        // a Harbourview story whose info line is long: source, comments and time fill it
        JsonObject story = BackendServer.get().state.article("6100000000000000004").deepCopy();
        story.addProperty("group_id", 6100000000000000105L);
        story.addProperty("item_id", 6100000000000000105L);
        story.addProperty("title", DISLIKED);
        story.addProperty("source", "Harbour Notes Desk");
        story.addProperty("comment_count", 2);
        story.addProperty("behot_time", 1765879380L);
        story.addProperty("publish_time", 1765879380L);
        BackendServer.get().state.array("articles").add(story);
        BottomTabMainActivity main = AppSteps.start();
        View screen = main.getWindow().getDecorView();
        tap(awaitText(main.findViewById(R.id.category_strip), "My city"));
        tap(awaitText(screen, "Harbourview"));
        View card = awaitText(screen, DISLIKED);
        // The loop climbs from the title's label to the direct child of the RecyclerView, which is
        // the whole card row, so later lookups search the card and not just the label.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        RecyclerView list = (RecyclerView) card.getParent();

        // the card's pop icon, whole at the end of its info line, opens the dislike dialog; a reason is ticked, then OK
        picture(main, "dislike-long-info-line");
        tap(card.findViewById(R.id.right_popicon));
        // The dialog is read right after the tap, with no wait, so the assertion below fails if
        // the tap did not show it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof SplashUpDislikeDialog && dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        // the dialog's page: the reasons, then its OK button
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView reasons = (RecyclerView) content.getChildAt(0);
        // More than one row must be bound, because row 1 is the one ticked.
        waitFor("the reasons", () -> reasons.getChildCount() > 1);
        picture(window, "dislike-dialog");
        tap(reasons.getChildAt(1));
        assertTrue("a tick opens no other dialog", ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
        // the ticked reason shows its check (the style's blue ✓), the others their own mark and no check
        picture(window, "dislike-dialog-ticked");
        // Rows without a check_icon are skipped. In every other row the mark must draw some
        // pixels, and only row 1 may have bluish ones: a pixel with red 30 and blue 230 counts as
        // bluish, since 230 - 30 = 200 > 100.
        for (int i = 0; i < reasons.getChildCount(); i++) {
            View mark = reasons.getChildAt(i).findViewById(R.id.check_icon);
            if (mark != null) {
                int[] drawn = drawn(mark);
                assertTrue("reason " + i + " shows a mark", drawn[0] > 0);
                assertEquals("reason " + i + " shows the check", i == 1, drawn[1] > 0);
            }
        }
        tap((Button) content.getChildAt(1));

        // This push call is kept so that its actor can be compared with the stream call's actor
        // after the refresh.
        BackendServer.Call push = awaitCall("POST", "/api/584/action/push");
        waitFor("the card to leave", () -> shownText(list, DISLIKED) == null);
        boolean report = false;
        boolean dislike = false;
        // All push calls are scanned, and the flags are OR-ed, so a dislike for group
        // 6100000000000000105 in any action of any call is enough, and a report in any of them
        // fails.
        for (BackendServer.Call call : BackendServer.get().calls("POST", "/api/584/action/push")) {
            for (JsonElement e : call.json().getAsJsonArray("actions")) {
                JsonObject action = e.getAsJsonObject();
                dislike |= "dislike".equals(action.get("action_type").getAsString())
                        && 6100000000000000105L == action.get("group_id").getAsLong();
                report |= "report".equals(action.get("action_type").getAsString());
            }
        }
        assertTrue("the dislike reaches the server", dislike);
        assertFalse("no report is sent", report);

        // a refresh (the Refresh tab) and the next start leave it out
        int streams = BackendServer.get().calls("GET", "/api/584/stream").size();
        // streams is counted before the tab is tapped, so the wait below holds for a new stream
        // call and not an earlier one.
        AppSteps.openTab(main, 0);
        AppSteps.awaitCalls("GET", "/api/584/stream", streams + 1);
        // A known story must show first, so the list has been filled again before the absence of
        // the disliked title is asserted.
        awaitText(list, "New library hours start on Monday");
        assertNull(shownText(list, DISLIKED));
        assertEquals(push.actor(), awaitCall("GET", "/api/584/stream").actor());
        // A second start checks that the dislike outlasts the first activity: Harbourview is now
        // in the strip and is picked directly.
        BottomTabMainActivity again = AppSteps.start();
        tap(awaitText(again.findViewById(R.id.category_strip), "Harbourview"));
        awaitText(again.getWindow().getDecorView(), "New library hours start on Monday");
        assertNull(shownText(again.getWindow().getDecorView(), DISLIKED));
    }

    /** The pixels that a view draws: all of them, and those of the check's blue. */
    private static int[] drawn(View view) {
        // The bitmap has the view's laid-out size; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] drawn = new int[2];
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                drawn[0] += Color.alpha(p) > 0 ? 1 : 0;
                // A pixel counts as the check's blue only if it is drawn and its blue channel
                // beats its red channel by more than 100.
                drawn[1] += Color.alpha(p) > 0 && Color.blue(p) - Color.red(p) > 100 ? 1 : 0;
            }
        }
        return drawn;
    }
}
