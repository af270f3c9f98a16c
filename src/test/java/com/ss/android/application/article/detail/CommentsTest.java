package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.newdetail.AbsDetailFragment;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

/**
 * Comments (job 11): the toolbar's comment count opens the panel with the article's comments from
 * the server, the end of the list loads the next page, a signed-in reader's comment goes to the
 * server and shows at the top of the list and in the toolbar's count, a comment's digg counts, and a
 * tapped comment opens the box to reply to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    static int comments(ListAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            n += adapter.getItem(i) instanceof CommentItem ? 1 : 0;
        }
        return n;
    }

    @Test
    public void panelListsPagesPostsAndDiggs() throws Exception {
        SignIn.asReader();
        String g = ArticleDetailTest.GROUP;
        NewDetailActivity detail = ArticleDetailTest.openFromAppLink("group_id=" + g + "&item_id=" + g
                + "&aggr_type=1&detail_type=0");
        ArticleDetailTest.idleUntil(() -> detail.getDefaultFragment() != null
                && detail.getDefaultFragment().getView() != null);
        ViewGroup toolbar = (ViewGroup) detail.findViewById(R.id.tool_bar);
        TextView count = (TextView) toolbar.getChildAt(1);
        assertEquals("the toolbar shows the article's comment count", "25", count.getText().toString());

        count.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = detail.getSupportFragmentManager().findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG).getView();
        assertNotNull("the comment panel opens", panel);
        ListView list = (ListView) panel.findViewById(R.id.list_view);
        ArticleDetailTest.idleUntil(() -> comments(list.getAdapter()) > 0);
        assertEquals("the first page", 20, comments(list.getAdapter()));
        assertEquals("newest first", "Comment 25 on the storm report",
                ((CommentItem) list.getAdapter().getItem(0)).mContent);

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, 480, 800);
        ArticleDetailTest.idleUntil(() -> comments(list.getAdapter()) == 25);
        assertEquals("the end of the list loads the rest", 25, comments(list.getAdapter()));
        List<BackendServer.Call> pages = BackendServer.get().calls("GET", "/api/584/comment/comments");
        assertEquals("20", pages.get(pages.size() - 1).param("offset"));

        panel.findViewById(R.id.add_comment_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog box = ShadowDialog.getLatestDialog();
        assertNotNull("the comment box opens", box);
        ((EditText) box.findViewById(R.id.ss_share_text)).setText("My view on the storm");
        box.findViewById(R.id.publish_btn).performClick();
        assertFalse(BackendServer.get().await("POST", "/api/584/comment/post_comment", 10000).isEmpty());
        ArticleDetailTest.idleUntil(() -> comments(list.getAdapter()) == 26);
        assertEquals("the new comment tops the list", "My view on the storm",
                ((CommentItem) list.getAdapter().getItem(0)).mContent);
        assertEquals("and counts in the toolbar", "26", count.getText().toString());

        CommentItem second = (CommentItem) list.getAdapter().getItem(1);
        int diggs = second.mDiggCount;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.setSelection(0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(1);
        row.findViewById(R.id.dig_view).performClick();
        assertEquals("the digg counts at once", diggs + 1, second.mDiggCount);
        assertFalse(BackendServer.get().await("POST", "/api/584/action/push", 10000).isEmpty());
        System.out.println("comments: pushed " + BackendServer.get().state.array("actions"));

        panel.findViewById(R.id.btn_close).performClick();
        ArticleDetailTest.idleUntil(() -> detail.getSupportFragmentManager()
                .findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG) == null);
        count.performClick();
        ArticleDetailTest.idleUntil(() -> detail.getSupportFragmentManager()
                .findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG) != null);
        ListView again = (ListView) detail.getSupportFragmentManager()
                .findFragmentByTag(AbsDetailFragment.COMMENT_SECTION_TAG).getView().findViewById(R.id.list_view);
        ArticleDetailTest.idleUntil(() -> comments(again.getAdapter()) > 0);
        CommentItem reloaded = (CommentItem) again.getAdapter().getItem(1);
        assertEquals("the server keeps the digg", second.mId, reloaded.mId);
        assertEquals(diggs + 1, reloaded.mDiggCount);
        assertTrue(reloaded.mUserDigg);

        int posted = BackendServer.get().calls("POST", "/api/584/comment/post_comment").size();
        again.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        again.layout(0, 0, 480, 800);
        again.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog replyBox = ShadowDialog.getLatestDialog();
        assertTrue("a tapped comment opens the reply box", replyBox != box && replyBox.isShowing());
        ((EditText) replyBox.findViewById(R.id.ss_share_text)).setText("A reply on the storm");
        replyBox.findViewById(R.id.publish_btn).performClick();
        ArticleDetailTest.idleUntil(() -> BackendServer.get().calls("POST", "/api/584/comment/post_comment").size() > posted);
        List<BackendServer.Call> posts = BackendServer.get().calls("POST", "/api/584/comment/post_comment");
        assertEquals("the reply names the tapped comment", reloaded.mId,
                posts.get(posts.size() - 1).json().get("reply_to_comment_id").getAsLong());
        ArticleDetailTest.idleUntil(() -> "A reply on the storm".equals(((CommentItem) again.getAdapter().getItem(0)).mContent));
        assertEquals("and shows in the list", reloaded.mId, ((CommentItem) again.getAdapter().getItem(0)).mReplyId);
    }
}
