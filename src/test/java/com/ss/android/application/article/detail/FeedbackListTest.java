package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.application.app.feedback.FeedbackActivity;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.FeedTestSupport;
import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/**
 * Feedback (job 13): the Me tab's Feedback row lists the server's feedback thread, and a message's
 * picture opens full size.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void feedbackListsTheServersMessagesAndAPictureOpensFullSize() throws Exception {
        BottomTabMainActivity main = SignIn.launchOnMeTab();
        Activity feedback = FavouritesHistoryLikedTest.openRow(main, main.getString(R.string.bottom_tab_me_feedback));
        assertTrue(feedback instanceof FeedbackActivity);
        RecyclerView list = (RecyclerView) feedback.findViewById(R.id.feedback_list);
        ArticleDetailTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> shown = FeedTestSupport.texts(list);
        System.out.println("feedback: " + shown);
        assertTrue(shown.toString(), shown.contains("The font is too small on my phone."));
        assertTrue(shown.toString(), shown.contains("We are looking into it."));

        View picture = null;
        for (int i = 0; i < list.getChildCount() && picture == null; i++) {
            View image = list.getChildAt(i).findViewById(com.facebook.ads.R.id.image);
            if (image != null && image.getVisibility() == View.VISIBLE && image.hasOnClickListeners()) {
                picture = image;
            }
        }
        assertNotNull("a message shows its picture", picture);
        ShareAndReportTest.tap(picture);
        Fragment full = null;
        for (Fragment f : ((FragmentActivity) feedback).getSupportFragmentManager().getFragments()) {
            if (f instanceof FullImageFragment) {
                full = f;
            }
        }
        assertNotNull("the picture opens full size", full);
    }
}
