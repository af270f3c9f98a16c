package com.ss.android.wenda;

import static com.ss.android.application.social.SocialSteps.shownText;
import static com.ss.android.application.social.SocialSteps.signIn;
import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.started;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.detail.NewAnswerDetailActivity;
import com.ss.android.wenda.list.activity.AnswerListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Job 23: the answer list opens from its scheme with the server's question and answers; an answer
 * opens from the list and shows the answer and its comments; a new comment appears.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionAnswerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    static WebView webView(View root) {
        return find(root, WebView.class);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void answerListAndDetailShowTheServersAnswers() throws Exception {
        BottomTabMainActivity main = startMain();
        signIn(main);
        SchemeRouter.getInstance().openUri(main, "sslocal://answer_list?qid=700001", null);
        Intent listIntent = started(main, AnswerListActivity.class);
        AnswerListActivity list = Robolectric.buildActivity(AnswerListActivity.class, listIntent).setup().get();
        View listRoot = list.getWindow().getDecorView();
        waitFor("the question and its newest answer", () -> shownText(listRoot, "Which park is best for a morning run?") != null
                && shownText(listRoot, "Try the hill park early, before the crowds.") != null);

        // a tap on the answer opens it
        ((View) shownText(listRoot, "Try the hill park early, before the crowds.").getParent()).performClick();
        Intent detailIntent = started(list, NewAnswerDetailActivity.class);
        NewAnswerDetailActivity detail = Robolectric.buildActivity(NewAnswerDetailActivity.class, detailIntent).setup().get();
        View detailRoot = detail.getWindow().getDecorView();
        waitFor("the answer", () -> webView(detailRoot) != null && shadowOf(webView(detailRoot)).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView(detailRoot)).getLastLoadDataWithBaseURL().data.contains("Try the hill park early"));
        // the comments are under the answer: scroll to them
        waitFor("its comment", () -> {
            ListView comments = find(detailRoot, ListView.class);
            comments.setSelection(comments.getHeaderViewsCount());
            comments.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            comments.layout(0, 0, 480, 800);
            return shownText(detailRoot, "Agreed, the hill is quiet at dawn.") != null;
        });

        // a new comment from the toolbar's "write comment"
        shownText(detailRoot, detail.getString(R.string.write_comment)).performClick();
        waitFor("the comment box", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.ss_share_text)).setText("Thanks, I will try it tomorrow.");
        box.findViewById(R.id.publish_btn).performClick();
        waitFor("the new comment", () -> !BackendServer.get().calls("POST", "/buzzqa/v1/commit/postcomment/").isEmpty()
                && shownText(detailRoot, "Thanks, I will try it tomorrow.") != null);
    }
}
