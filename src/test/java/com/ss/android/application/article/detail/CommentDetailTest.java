package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * A comment's own page: a comment_detail link opens the comment as the server has it, who likes it
 * and its replies, the liked one first; a reply written in its box reaches the server, shows on the
 * page and goes back to the opener under its comment; an unknown comment says it can't be shown.
 * Reply on a video page's comment (which has no reply yet: the box opens at once) and on a
 * gallery's opens the page, and after Back the reply posted there stands under its comment and the
 * page's bar counts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentDetailTest {
    private static CommentDetailActivity openLink(String commentId) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1193://comment_detail?group_id=6100000000000000101"
                + "&item_id=6100000000000000101&comment_id=" + commentId));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity router = Robolectric.buildActivity(AdsAppActivity.class, link).setup().get();
        return AppSteps.next(router, CommentDetailActivity.class);
    }

    @After
    public void clickGateReopens() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aLinkOpensTheCommentWithItsRepliesAndAReplyGoesBackUnderIt() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        // Harbour Photos likes Cleo's comment on the gallery, which Dara and Eli answered
        JsonObject digg = new JsonObject();
        digg.addProperty("action_type", "digg");
        digg.addProperty("target_type", "comment");
        digg.addProperty("comment_id", 5132);
        digg.addProperty("actor", "user:1101");
        synchronized (BackendServer.get().state) {
            BackendServer.get().state.array("actions").add(digg);
        }

        CommentDetailActivity page = openLink("5132");
        View screen = page.getWindow().getDecorView();
        View comment = awaitText(screen, "Comment 2");
        assertOnScreen(AppSteps.shownText(screen, "Harbour Photos", true));
        // the liked reply first, both under the comment
        View liked = awaitText(screen, "Eli: I went on Sunday, it was busy.");
        View other = awaitText(screen, "Dara: The flower stalls were the best part.");
        assertTrue(top(comment) < top(liked));
        assertTrue(top(liked) < top(other));
        AppSteps.picture(page, "comment-link");

        AppSteps.tap(assertOnScreen(page.findViewById(R.id.edit_comment_view)));
        CommentsTest.write(page, "Busy but lovely", "comment-link-box");
        AppSteps.waitFor("the reply on the server", () -> AppSteps.serverHolds("detail", "Busy but lovely"));
        List<BackendServer.Call> posts = BackendServer.get().calls("POST", "/api/584/comment/post_comment");
        assertEquals(5132, posts.get(posts.size() - 1).json().get("reply_to_comment_id").getAsLong());
        View mine = awaitText(screen, ": Busy but lovely");
        assertTrue(top(other) < top(mine));
        AppSteps.picture(page, "comment-link-replied");

        // Back (the page's close control) hands the reply to the opener, under its comment
        AppSteps.tap(assertOnScreen(page.findViewById(R.id.btn_close)));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        List<CommentItem> added = shadowOf(page).getResultIntent().getParcelableArrayListExtra("ext_comments");
        assertEquals("Busy but lovely", added.get(0).mContent);
        assertEquals(5132, added.get(0).mReplyId);

        // a comment that the server does not hold
        CommentDetailActivity unknown = openLink("4999");
        awaitText(unknown.getWindow().getDecorView(), "This comment can't be shown");
        AppSteps.picture(unknown, "comment-link-unknown");
    }

    @Test
    public void replyOnTheVideoPageAndTheGalleryOpensTheCommentsPageAndTheReplyGoesUnderIt() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        AppSteps.openTab(main, 0);
        NewVideoDetailActivity video = CommentsTest.openVideoPage(main);
        // Cleo's comment has no reply yet: its page opens with the box
        View row = row(awaitText(video.getWindow().getDecorView(), "What a calm morning on the water."));
        AppSteps.tap(row.findViewById(R.id.comment_count));
        CommentsTest.write(video, "So calm", "video-reply-box");
        View section = (View) row.getParent();
        awaitText(container(section), "Ada Reader: So calm");
        AppSteps.picture(video, "video-reply-page");
        AppSteps.back(video);
        View reply = row(awaitText(section, "Ada Reader: So calm"));
        assertEquals(row(AppSteps.shownText(section, "What a calm morning on the water.")).getBottom()
                + ((ListView) section).getDividerHeight(), reply.getTop());
        assertEquals("the bar counts it as the server does: two comments and the reply", "3",
                ((TextView) ((ViewGroup) video.findViewById(R.id.tool_bar)).getChildAt(1)).getText().toString());
        AppSteps.picture(video, "video-reply-back");

        // the gallery's own bar's comment count opens its comments
        NewDetailActivity gallery = GalleryTest.openGallery();
        View bar = ((View) gallery.findViewById(R.id.recycler_pager).getParent()).findViewById(R.id.tool_bar);
        AppSteps.tap(((ViewGroup) bar).getChildAt(1));
        View comment = row(awaitText(gallery.getWindow().getDecorView(), "Comment 2"));
        AppSteps.tap(comment.findViewById(R.id.comment_count));
        View page = container(comment);
        awaitText(page, "Eli: I went on Sunday, it was busy.");
        AppSteps.picture(gallery, "gallery-reply-page");
        AppSteps.tap(page.findViewById(R.id.edit_comment_view));
        CommentsTest.write(gallery, "Lovely stalls", "gallery-reply-box");
        awaitText(page, "Ada Reader: Lovely stalls");
        AppSteps.back(gallery);
        AppSteps.waitFor("the page to close", () -> AppSteps.shownText(page, "Ada Reader: Lovely stalls") == null);
        assertTrue(top(comment) < top(awaitText((View) comment.getParent(), "Ada Reader: Lovely stalls")));
        AppSteps.picture(gallery, "gallery-reply-back");
        assertEquals("two comments, two replies and mine", "5", ((TextView) ((ViewGroup) bar).getChildAt(1)).getText().toString());
    }

    /** The comment page's place over the list that holds this view. */
    private static View container(View view) {
        while (view.findViewById(R.id.comment_detail_container) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.comment_detail_container);
    }

    /** The list's row that shows this view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }
}
