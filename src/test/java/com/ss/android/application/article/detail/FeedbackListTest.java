/*
 * Opens the Feedback row through FavouritesHistoryLikedTest.openRow and checks the thread the test
 * server returns for the signed-in reader. The checks cover four items in ascending time, the
 * absence of another reader's message, and a message's picture opening at full width.
 */
package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.feedback.FeedbackActivity;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback: the signed-in reader's Feedback row lists the reader's own thread from the
 * server, oldest to newest, each message with its time; a message's picture opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackListTest {
    @Test
    public void feedbackListsTheReadersThreadOldestFirstAndAPictureFillsTheScreen() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        FeedbackActivity feedback = FavouritesHistoryLikedTest.openRow(main, R.string.bottom_tab_me_feedback,
                FeedbackActivity.class);
        RecyclerView list = (RecyclerView) feedback.findViewById(R.id.feedback_list);
        // The test waits until the adapter holds exactly four items, the whole thread, before it
        // reads any rows.
        AppSteps.waitFor("the thread", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        AppSteps.picture(feedback, "feedback");
        List<String> texts = new ArrayList<>();
        // Times are compared as strings, and each row's must sort strictly after the one before.
        // The empty starting value lets the first row pass.
        String time = "";
        // Only the rows laid out as children are checked, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.text)).getText().toString());
            String shown = ((TextView) assertOnScreen(row.findViewById(R.id.time))).getText().toString();
            assertTrue(time + " then " + shown, shown.compareTo(time) > 0);
            time = shown;
        }
        assertEquals("the first on screen is the oldest", "The font is too small on my phone.", texts.get(0));
        // The reply must come after the message it answers.
        assertTrue(texts.toString(), texts.indexOf("Videos stop when I switch apps.") < texts.indexOf("We are looking into it."));
        assertNull("another reader's message", AppSteps.shownText(list, "Another reader's own message."));

        // The picture is a sibling of the message's text inside the same parent.
        View picture = ((View) AppSteps.shownText(list, "Videos stop when I switch apps.").getParent())
                .findViewById(R.id.image);
        AppSteps.tap(picture);
        View window = feedback.getWindow().getDecorView();
        // The wait covers three things in turn: the view exists, it is shown, and its image has
        // loaded.
        AppSteps.waitFor("the picture full size", () -> window.findViewById(R.id.full_image) != null
                && window.findViewById(R.id.full_image).isShown()
                && ((ImageView) window.findViewById(R.id.full_image)).getDrawable() != null);
        View full = assertOnScreen(window.findViewById(R.id.full_image));
        // 480 px is the full width of the test screen.
        assertEquals("it fills the screen's width", 480, full.getWidth());
        AppSteps.picture(feedback, "feedback-picture");
    }
}
