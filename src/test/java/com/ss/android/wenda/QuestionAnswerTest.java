package com.ss.android.wenda;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.signIn;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.ask.activity.AskActivity;
import com.ss.android.wenda.detail.NewAnswerDetailActivity;
import com.ss.android.wenda.editor.ui.AnswerEditorActivity;
import com.ss.android.wenda.list.activity.AnswerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 23: the answer list opens from its scheme with the server's question and answers; an answer
 * opens from the list and shows the answer and its comments; a new comment appears; a new question
 * and a new answer to it are posted and shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionAnswerTest {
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
        BottomTabMainActivity main = AppSteps.start();
        signIn(main);
        SchemeRouter.getInstance().openUri(main, "sslocal://answer_list?qid=700001", null);
        AnswerListActivity list = next(main, AnswerListActivity.class);
        View listRoot = list.getWindow().getDecorView();
        waitFor("the question and its newest answer", () -> shownText(listRoot, "Which park is best for a morning run?") != null
                && shownText(listRoot, "Try the hill park early, before the crowds.") != null);

        // a tap on the answer opens it
        tap((View) shownText(listRoot, "Try the hill park early, before the crowds.").getParent());
        NewAnswerDetailActivity detail = next(list, NewAnswerDetailActivity.class);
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
        tap(shownText(detailRoot, detail.getString(R.string.write_comment)));
        waitFor("the comment box", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.ss_share_text)).setText("Thanks, I will try it tomorrow.");
        tap(box.findViewById(R.id.publish_btn));
        awaitCall("POST", "/buzzqa/v1/commit/postcomment/");
        waitFor("the new comment", () -> shownText(detailRoot, "Thanks, I will try it tomorrow.") != null);
    }

    @Test
    public void newQuestionAndNewAnswerPostAndShow() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        awaitCall("GET", "/api/584/service/settings");
        signIn(main);
        SchemeRouter.getInstance().openUri(main, "sslocal://answer_list?qid=700001", null);
        AnswerListActivity list = next(main, AnswerListActivity.class);
        View listRoot = list.getWindow().getDecorView();
        waitFor("the answer list", () -> shownText(listRoot, list.getString(R.string.anonymously_ask_text)) != null);

        // ask: the list's toolbar opens the question editor
        tap(shownText(listRoot, list.getString(R.string.anonymously_ask_text)));
        AskActivity ask = next(list, AskActivity.class);
        ((EditText) ask.findViewById(R.id.question_input_edittext)).setText("Where can I swim outdoors in the city?");
        AppSteps.picture(ask, "ask-question");
        tap(ask.findViewById(R.id.post_view));
        waitFor("the question to post", ask::isFinishing);
        AnswerListActivity asked = next(ask, AnswerListActivity.class);
        View askedRoot = asked.getWindow().getDecorView();
        waitFor("the new question", () -> shownText(askedRoot, "Where can I swim outdoors in the city?") != null);

        // answer it: the toolbar's write-answer opens the answer editor (the server's settings pick
        // the plain text editor)
        tap(shownText(askedRoot, asked.getString(R.string.if_write_answer)));
        AnswerEditorActivity editor = next(asked, AnswerEditorActivity.class);
        ((EditText) editor.findViewById(R.id.editor_textview)).setText("The lido by the harbour opens at seven.");
        AppSteps.picture(editor, "write-answer");
        tap(editor.findViewById(R.id.post_view));
        waitFor("the answer to post", editor::isFinishing);
        NewAnswerDetailActivity detail = next(editor, NewAnswerDetailActivity.class);
        View detailRoot = detail.getWindow().getDecorView();
        waitFor("the new answer", () -> webView(detailRoot) != null && shadowOf(webView(detailRoot)).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView(detailRoot)).getLastLoadDataWithBaseURL().data.contains("The lido by the harbour opens at seven."));
    }
}
