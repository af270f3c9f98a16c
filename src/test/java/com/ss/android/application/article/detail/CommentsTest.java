package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.newdetail.AbsDetailFragment;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

/**
 * Comments (job 11): the toolbar's comment count opens the panel over the article with its
 * comments from the server, the end of the list loads the next page, a signed-in reader's comment
 * goes to the server and tops the list and the toolbar's count, a comment's digg reaches the
 * server, and a tapped comment opens the box to reply to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest {
    static int comments(ListView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof CommentItem ? 1 : 0;
        }
        return n;
    }

    /** The comment box that a tap opened: the text typed, then published. */
    static void write(String text) {
        AppSteps.waitFor("the comment box", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.ss_share_text)).setText(text);
        AppSteps.tap(box.findViewById(R.id.publish_btn));
    }

    @Test
    public void panelListsPagesPostsDiggsAndReplies() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        NewDetailActivity detail = ArticleDetailTest.openCard(main, 3);
        TextView count = (TextView) ((ViewGroup) detail.findViewById(R.id.tool_bar)).getChildAt(1);
        AppSteps.waitFor("the comment count", () -> "25".contentEquals(count.getText()));
        AppSteps.tap(count);
        AppSteps.waitFor("the panel", () -> detail.getSupportFragmentManager()
                .findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG) != null);
        View panel = detail.getSupportFragmentManager().findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG).getView();
        ListView list = (ListView) panel.findViewById(R.id.list_view);
        AppSteps.awaitText(list, "Comment 25 on the storm report");
        AppSteps.picture(detail, "comments");
        assertEquals("the first page", 20, comments(list));

        AppSteps.waitFor("the next page at the end of the list", () -> {
            list.scrollListBy(list.getHeight() / 2);
            return comments(list) == 25;
        });
        List<BackendServer.Call> pages = BackendServer.get().calls("GET", "/api/584/comment/comments");
        assertEquals("20", pages.get(pages.size() - 1).param("offset"));

        AppSteps.tap(panel.findViewById(R.id.add_comment_bar));
        write("My view on the storm");
        AppSteps.awaitCall("POST", "/api/584/comment/post_comment");
        AppSteps.waitFor("the new comment on top", () -> {
            list.setSelection(0);
            return AppSteps.shownText(list, "My view on the storm") != null;
        });
        assertEquals("and counted in the toolbar", "26", count.getText().toString());

        View second = AppSteps.shownText(list, "Comment 25 on the storm report");
        while (second.getParent() != list) {
            second = (View) second.getParent();
        }
        long secondId = ((CommentItem) list.getItemAtPosition(list.getPositionForView(second))).mId;
        AppSteps.tap(second.findViewById(R.id.dig_view));
        AppSteps.waitFor("the comment's digg on the server", () -> BackendServer.get().state.array("actions")
                .toString().contains(String.valueOf(secondId)));

        AppSteps.tap(second);
        write("A reply on the storm");
        AppSteps.awaitCalls("POST", "/api/584/comment/post_comment", 2);
        List<BackendServer.Call> posts = BackendServer.get().calls("POST", "/api/584/comment/post_comment");
        assertEquals("the reply names the tapped comment", secondId,
                posts.get(1).json().get("reply_to_comment_id").getAsLong());
        assertOnScreen(AppSteps.awaitText(list, "A reply on the storm"));
        assertTrue(comments(list) > 25);
    }
}
