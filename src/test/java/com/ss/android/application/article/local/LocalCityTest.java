package com.ss.android.application.article.local;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The "My city" page lists the server's cities; a picked city's feed shows, also on the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalCityTest {
    @Test
    public void pickedCityShowsItsFeedAndStaysPicked() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        tap(awaitText(main.findViewById(R.id.category_strip), "My city"));
        View screen = main.getWindow().getDecorView();
        awaitText(screen, "Harbourview");
        picture(main, "city-list");
        tap(awaitText(screen, "Riverton"));

        // the city joins the bar and its page shows the city's articles alone
        awaitText(main.findViewById(R.id.category_strip), "Riverton");
        View card = awaitText(screen, "City council opens the new riverside park");
        picture(main, "city-feed");
        // its info line: the source, the comments kept by the server, the item's own time
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        assertEquals("City Desk", shownText(card, "City Desk").getText().toString());
        assertEquals("2", ((TextView) assertOnScreen(card.findViewById(R.id.right_comment_count))).getText().toString());
        assertOnScreen(card.findViewById(R.id.right_comment_icon));
        assertEquals("25-12-15 12:00", ((TextView) assertOnScreen(card.findViewById(R.id.right_time))).getText().toString());
        assertNull("another city's article", shownText(screen, "New library hours start on Monday"));
        BackendServer.Call stream = AppSteps.awaitCall("GET", "/api/584/stream");
        assertEquals("3101", stream.param("category"));
        assertEquals("riverton", stream.param("category_parameter"));

        // the next start still has the city in the bar, with its feed
        BottomTabMainActivity again = AppSteps.start();
        tap(awaitText(again.findViewById(R.id.category_strip), "Riverton"));
        awaitText(again.getWindow().getDecorView(), "Trains run on a holiday timetable");
    }
}
