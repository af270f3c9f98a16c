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

/** Job 5: a card's pop icon, a reason and OK: the card leaves, the server hears it, and it stays out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DislikeTest {
    private static final String DISLIKED = "Photos: the spring market";

    /** Taps the row or tab that shows this text (the text sits in the view that takes the tap). */
    private static void tapText(View root, String text) {
        View row = awaitText(root, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tap(row);
    }

    @Test
    public void dislikedCardLeavesReachesTheServerAndStaysOut() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        View screen = main.getWindow().getDecorView();
        tapText(main.findViewById(R.id.category_strip), "My city");
        tapText(screen, "Harbourview");
        View card = awaitText(screen, DISLIKED);
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        RecyclerView list = (RecyclerView) card.getParent();

        // the card's pop icon opens the dislike dialog; a reason is ticked, then OK
        tap(card.findViewById(R.id.popicon));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof SplashUpDislikeDialog && dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        // the dialog's page: the reasons, then its OK button
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView reasons = (RecyclerView) content.getChildAt(0);
        waitFor("the reasons", () -> reasons.getChildCount() > 1);
        picture(window, "dislike-dialog");
        tap(reasons.getChildAt(1));
        assertTrue("a tick opens no other dialog", ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
        tap((Button) content.getChildAt(1));

        BackendServer.Call push = awaitCall("POST", "/api/584/action/push");
        waitFor("the card to leave", () -> shownText(list, DISLIKED) == null);
        boolean report = false;
        boolean dislike = false;
        for (BackendServer.Call call : BackendServer.get().calls("POST", "/api/584/action/push")) {
            for (JsonElement e : call.json().getAsJsonArray("actions")) {
                JsonObject action = e.getAsJsonObject();
                dislike |= "dislike".equals(action.get("action_type").getAsString())
                        && 6100000000000000101L == action.get("group_id").getAsLong();
                report |= "report".equals(action.get("action_type").getAsString());
            }
        }
        assertTrue("the dislike reaches the server", dislike);
        assertFalse("no report is sent", report);

        // a refresh (the Refresh tab) and the next start leave it out
        int streams = BackendServer.get().calls("GET", "/api/584/stream").size();
        AppSteps.openTab(main, 0);
        AppSteps.awaitCalls("GET", "/api/584/stream", streams + 1);
        awaitText(list, "New library hours start on Monday");
        assertNull(shownText(list, DISLIKED));
        assertEquals(push.actor(), awaitCall("GET", "/api/584/stream").actor());
        BottomTabMainActivity again = AppSteps.start();
        tapText(again.findViewById(R.id.category_strip), "Harbourview");
        awaitText(again.getWindow().getDecorView(), "New library hours start on Monday");
        assertNull(shownText(again.getWindow().getDecorView(), DISLIKED));
    }
}
