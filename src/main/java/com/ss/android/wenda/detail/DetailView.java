/*
 * Contract for the answer detail page that lets other code push answer updates and bar visibility,
 * read back the detail data, bars and page state, mark an answer deleted, and route back presses.
 */
package com.ss.android.wenda.detail;

import android.view.View;

import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.DetailToolbarView;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.detail.AnswerDetailData;

public interface DetailView {
    void updateAnswer(Answer answer);

    void setToolbarVisible(boolean visible);

    void refreshView();

    AnswerDetailData getDetailData();

    /**
     * Closes the page, e.g. when there is no answer to show.
     */
    void closePage();

    boolean isInteractive();

    DetailTitlebarView getTitlebar();

    View getBottomBar();

    boolean isClosed();

    boolean isCommentLayerShown();

    void onContentLoaded();

    void setAnswerDeleted(boolean deleted);

    void showAnswerDeleted();

    boolean handleBackPressed();
}
