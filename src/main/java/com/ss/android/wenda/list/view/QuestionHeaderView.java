/*
 * Builds its five text rows in code, with the status and no-answer rows hidden until asked for.
 * The six-argument bindQuestion stores the fragment manager, tracking JSON and status link, sets
 * the fold and the notice, and hands the article to the share helper. It then fills the rows
 * through the one-argument bindQuestion. setWDShareHelper must be called before bindQuestion for
 * the article to reach the helper.
 */
package com.ss.android.wenda.list.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.utils.ArticleActionHelper;

/**
 * The head of a question page: the question's title and text (folded to a number of lines), its
 * answer and follower counts, a status notice with a link, and a notice when nobody answered.
 */
public class QuestionHeaderView extends LinearLayout {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView countView;
    private final TextView statusView;
    private final TextView noAnswerView;
    private ArticleActionHelper shareHelper;
    private FragmentManager fragmentManager;
    private String gdExtJson;
    private String statusUrl;

    public QuestionHeaderView(Context context) {
        this(context, null);
    }

    public QuestionHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        contentView = new TextView(context);
        countView = new TextView(context);
        statusView = new TextView(context);
        noAnswerView = new TextView(context);
        addView(titleView);
        addView(contentView);
        addView(countView);
        addView(statusView);
        addView(noAnswerView);
        // Both rows start hidden: bindQuestion shows the status row only for non-empty tips, and
        // setNoAnswerViewVisibility controls the other.
        statusView.setVisibility(View.GONE);
        noAnswerView.setVisibility(View.GONE);
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing link makes a tap on the status row do nothing, even when its
                // text is shown.
                if (!TextUtils.isEmpty(statusUrl)) {
                    Bundle extras = new Bundle();
                    extras.putString("gd_ext_json", gdExtJson);
                    SchemeRouter.getInstance().openUriWithExtras(getContext(), statusUrl, extras, null);
                }
            }
        });
    }

    public void setWDShareHelper(ArticleActionHelper helper) {
        this.shareHelper = helper;
    }

    /**
     * Binds the question of article; its text shows at most foldMaxLines lines (0 or less: all).
     */
    public void bindQuestion(Article article, int foldMaxLines, FragmentManager fragmentManager,
                             String gdExtJson, String statusUrl, String statusTips) {
        this.fragmentManager = fragmentManager;
        this.gdExtJson = gdExtJson;
        this.statusUrl = statusUrl;
        contentView.setMaxLines(foldMaxLines > 0 ? foldMaxLines : Integer.MAX_VALUE);
        if (TextUtils.isEmpty(statusTips)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(statusTips);
            statusView.setVisibility(View.VISIBLE);
        }
        // The helper gets the article only if it was set beforehand and the article is non-null.
        if (shareHelper != null && article != null) {
            shareHelper.setArticle(article);
        }
        bindQuestion(article == null ? null : article.mQuestion);
    }

    public void bindQuestion(Question question) {
        // With no question, the rows keep what they showed before and the view's visibility stays
        // as it is.
        if (question == null) {
            return;
        }
        setVisibility(View.VISIBLE);
        titleView.setText(question.title);
        String text = question.content == null ? null : question.content.text;
        contentView.setText(text);
        // The content row collapses when the question's text is missing or empty.
        contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The count adds nice and normal answers: 3 nice and 4 normal with 10 followers shows "7 ·
        // 10".
        countView.setText((question.nice_ans_count + question.normal_ans_count) + " · " + question.follow_count);
    }

    public void setNoAnswerViewVisibility(boolean visible) {
        noAnswerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
