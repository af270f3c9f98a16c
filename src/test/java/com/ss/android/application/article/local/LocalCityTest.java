package com.ss.android.application.article.local;

import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** Job 4: the "My city" page lists the server's cities; a picked city's feed shows, also on the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalCityTest {
    /** Taps the row or tab that shows this text (the text sits in the view that takes the tap). */
    private static void tapText(View root, String text) {
        View row = awaitText(root, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tap(row);
    }

    @Test
    public void pickedCityShowsItsFeedAndStaysPicked() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        tapText(main.findViewById(R.id.category_strip), "My city");
        View screen = main.getWindow().getDecorView();
        awaitText(screen, "Harbourview");
        picture(main, "city-list");
        tapText(screen, "Riverton");

        // the city joins the bar and its page shows the city's articles alone
        awaitText(main.findViewById(R.id.category_strip), "Riverton");
        awaitText(screen, "City council opens the new riverside park");
        picture(main, "city-feed");
        assertNull("another city's article", shownText(screen, "New library hours start on Monday"));
        BackendServer.Call stream = AppSteps.awaitCall("GET", "/api/584/stream");
        assertEquals("3101", stream.param("category"));
        assertEquals("riverton", stream.param("category_parameter"));

        // the next start still has the city in the bar, with its feed
        BottomTabMainActivity again = AppSteps.start();
        tapText(again.findViewById(R.id.category_strip), "Riverton");
        awaitText(again.getWindow().getDecorView(), "Trains run on a holiday timetable");
    }
}
