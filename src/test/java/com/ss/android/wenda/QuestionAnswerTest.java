package com.ss.android.wenda;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.find;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.openTab;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.signIn;
import static com.ss.android.article.pagenewark.AppSteps.swipeUp;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.type;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.ask.activity.AskActivity;
import com.ss.android.wenda.detail.NewAnswerDetailActivity;
import com.ss.android.wenda.editor.ui.AnswerEditorActivity;
import com.ss.android.wenda.list.activity.AnswerListActivity;
import com.ss.android.wenda.list.activity.FoldAnswerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Q&A cell in the first tab's feed opens its question with the server's answers; an
 * answer opens from the list and shows the answer and, under it, its comments; a new comment
 * appears; a new question and a new answer to it are posted and shown, the answer among its question's folded ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionAnswerTest {
    static final String QUESTION = "Which park is best for a morning run?";

    static WebView webView(View root) {
        return find(root, WebView.class);
    }

    /** The first tab's feed, swiped up until its Q&A cell shows whole; a tap on the cell opens the question. */
    static AnswerListActivity openQuestion(BottomTabMainActivity main) throws Exception {
        openTab(main, 0);
        View feed = main.findViewById(R.id.article_list);
        awaitText(feed, "Sunrise over the harbour");
        for (int i = 0; i < 10 && !AppSteps.showsWhole(shownText(feed, QUESTION)); i++) {
            swipeUp(feed);
        }
        AppSteps.picture(main, "feed-qa-cell");
        tap(shownText(feed, QUESTION));
        AnswerListActivity list = next(main, AnswerListActivity.class);
        awaitText(list.getWindow().getDecorView(), QUESTION);
        return list;
    }

    @Test
    public void answerListAndDetailShowTheServersAnswers() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        signIn(main);
        AnswerListActivity list = openQuestion(main);
        View listRoot = list.getWindow().getDecorView();
        awaitText(listRoot, "Try the hill park early, before the crowds.");
        AppSteps.picture(list, "answer-list");

        // a tap on the answer opens it
        tap((View) shownText(listRoot, "Try the hill park early, before the crowds.").getParent());
        NewAnswerDetailActivity detail = next(list, NewAnswerDetailActivity.class);
        View detailRoot = detail.getWindow().getDecorView();
        // Robolectric's WebView renders nothing: the answer is the page that it was given
        waitFor("the answer", () -> webView(detailRoot) != null && shadowOf(webView(detailRoot)).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView(detailRoot)).getLastLoadDataWithBaseURL().data.contains("Try the hill park early"));
        // its comments are listed under the answer, below the answer's like and share row: swiped up to
        ListView comments = find(detailRoot, ListView.class);
        waitFor("its comment under the answer", () -> {
            if (!AppSteps.showsWhole(shownText(comments, "Agreed, the hill is quiet at dawn."))) {
                swipeUp(comments);
                return false;
            }
            return true;
        });
        AppSteps.picture(detail, "answer-comments");

        // a new comment from the toolbar's "write comment"
        tap(shownText(detailRoot, detail.getString(R.string.write_comment)));
        waitFor("the comment box", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        type((EditText) box.findViewById(R.id.ss_share_text), "Thanks, I will try it tomorrow.");
        tap(box.findViewById(R.id.publish_btn));
        awaitCall("POST", "/buzzqa/v1/commit/postcomment/");
        awaitText(detailRoot, "Thanks, I will try it tomorrow.");
    }

    @Test
    public void newQuestionAndNewAnswerPostAndShow() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        awaitCall("GET", "/api/584/service/settings");
        signIn(main);
        AnswerListActivity list = openQuestion(main);
        View listRoot = list.getWindow().getDecorView();

        // ask: the list's toolbar opens the question editor
        tap(awaitText(listRoot, list.getString(R.string.anonymously_ask_text)));
        AskActivity ask = next(list, AskActivity.class);
        type((EditText) ask.findViewById(R.id.question_input_edittext), "Where can I swim outdoors in the city?");
        AppSteps.picture(ask, "ask-question");
        tap(ask.findViewById(R.id.post_view));
        waitFor("the question to post", ask::isFinishing);
        AnswerListActivity asked = next(ask, AnswerListActivity.class);
        View askedRoot = asked.getWindow().getDecorView();
        awaitText(askedRoot, "Where can I swim outdoors in the city?");

        // answer it: the toolbar's write-answer opens the answer editor (the server's settings pick
        // the plain text editor)
        tap(shownText(askedRoot, asked.getString(R.string.if_write_answer)));
        AnswerEditorActivity editor = next(asked, AnswerEditorActivity.class);
        type((EditText) editor.findViewById(R.id.editor_textview), "The lido by the harbour opens at seven.");
        AppSteps.picture(editor, "write-answer");
        tap(editor.findViewById(R.id.post_view));
        waitFor("the answer to post", editor::isFinishing);
        NewAnswerDetailActivity detail = next(editor, NewAnswerDetailActivity.class);
        View detailRoot = detail.getWindow().getDecorView();
        // Robolectric's WebView renders nothing: the answer is the page that it was given
        waitFor("the new answer", () -> webView(detailRoot) != null && shadowOf(webView(detailRoot)).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView(detailRoot)).getLastLoadDataWithBaseURL().data.contains("The lido by the harbour opens at seven."));

        // back on the question's page, the new answer is counted among its folded answers, which list it
        AppSteps.back(detail);
        tap(awaitText(askedRoot, asked.getString(R.string.fold_answer_count, 1)));
        AppSteps.picture(asked, "answer-list-new-answer");
        FoldAnswerListActivity folded = next(asked, FoldAnswerListActivity.class);
        awaitText(folded.getWindow().getDecorView(), "The lido by the harbour opens at seven.");
        AppSteps.picture(folded, "folded-answers");
    }
}
